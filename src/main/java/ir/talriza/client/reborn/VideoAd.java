/*
 * Plain closable video variant of BaseVideoAd. It saves and reads back its last URL and cached
 * file path under keys used only for plain videos, and its cached file is named "video_closable".
 * As in the reward ad, using the sample video clears videoAd after the base sets the sample path.
 */
package ir.talriza.client.reborn;

import android.content.Context;

import ir.talriza.client.Preferences;

public class VideoAd extends BaseVideoAd {
    public VideoAd(String intentFilterId, String serverUrl, boolean useSampleVideo) {
        super(intentFilterId, serverUrl, useSampleVideo);
    }

    @Override
    public void onVideoUrlReady(String url) {
        Preferences.setString("key_last_video_url",url);
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.VIDEO;
    }

    @Override
    public void setVideoPath(String filePath) {
        Preferences.setString("key_last_video_file_path",filePath);
    }

    @Override
    public String getCachedUrl() {
        return Preferences.getString("key_last_video_url", null);
    }

    @Override
    public void setSampleVideoPath(Context context) {
        super.setSampleVideoPath(context);
        this.videoAd = null;
    }

    @Override
    public String getCachedFilePath() {
        return Preferences.getString("key_last_video_file_path", null);
    }

    @Override
    public String getVideoFileName() {
        return "video_closable";
    }
}
