/*
 * Skippable-video variant of BaseVideoAd. It saves and reads back its last video URL and cached
 * file path under keys used only for skippable videos, and names its cached file
 * "video_skippable". Unlike the reward and plain ads, it keeps the base setSampleVideoPath, so
 * videoAd is not cleared when the sample is used.
 */
package ir.talriza.client.reborn;

import ir.talriza.client.Preferences;

public class SkippableVideoAd extends BaseVideoAd {

    public SkippableVideoAd(String intentFilterId, String serverUrl, boolean useSampleVideo) {
        super(intentFilterId, serverUrl, useSampleVideo);
    }

    @Override
    public void onVideoUrlReady(String url) {
        Preferences.setString("key_last_skippable_video_url",url);
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.SKIPPABLE_VIDEO;
    }

    @Override
    public void setVideoPath(String filePath) {
        Preferences.setString("key_last_skippable_video_file_path",filePath);
    }

    @Override
    public String getCachedUrl() {
        return Preferences.getString("key_last_skippable_video_url", null);
    }

    @Override
    public String getCachedFilePath() {
        return Preferences.getString("key_last_skippable_video_file_path", null);
    }

    @Override
    public String getVideoFileName() {
        return "video_skippable";
    }
}
