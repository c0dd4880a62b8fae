/*
 * Reward-video variant of BaseVideoAd. It saves its last video URL and cached file path under keys
 * used only for reward videos and reads them back as its cache. Its cached file is named
 * "video_reward". Because each ad type has its own keys, the types never overwrite each other's
 * cache.
 */
package ir.talriza.client.reborn;

import android.content.Context;

import ir.talriza.client.Preferences;

public class RewardVideoAd extends BaseVideoAd {

    public RewardVideoAd(String intentFilterId, String serverUrl, boolean useSampleVideo) {
        super(intentFilterId, serverUrl, useSampleVideo);
    }

    @Override
    public void onVideoUrlReady(String url) {
        Preferences.setString("key_last_reward_video_url",url);
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.REWARD_VIDEO;
    }

    @Override
    public void setVideoPath(String filePath) {
        Preferences.setString("key_last_reward_video_file_path",filePath);
    }

    @Override
    public String getCachedUrl() {
        return Preferences.getString("key_last_reward_video_url", null);
    }

    /**
     * After the base sets the sample path, videoAd is cleared, so any ad held in that field is
     * dropped whenever the sample video is used.
     */
    @Override
    public void setSampleVideoPath(Context context) {
        super.setSampleVideoPath(context);
        this.videoAd = null;
    }

    @Override
    public String getCachedFilePath() {
        return Preferences.getString("key_last_reward_video_file_path", null);
    }

    @Override
    public String getVideoFileName() {
        return "video_reward";
    }
}
