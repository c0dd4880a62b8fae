/*
 * Holds one video ad as parsed from the server's JSON and lets it travel between components as a
 * Parcelable. fromJson maps snake_case keys onto fields through chainable setters. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The type checks
 * delegate to VideoType.
 */
package ir.talriza.client.reborn;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResponseEntity implements Parcelable {
    
    /**
     * Android requires this to rebuild instances from a Parcel, e.g. when BaseVideoAd reads one
     * with getParcelableExtra.
     */
    public static final Creator<VideoResponseEntity> CREATOR = new Creator<VideoResponseEntity>() {
        public VideoResponseEntity createFromParcel(Parcel source) {
            return new VideoResponseEntity(source);
        }
        
        public VideoResponseEntity[] newArray(int size) {
            return new VideoResponseEntity[size];
        }
    };
    private String height;
    /**
     * 0 when the JSON has no skip_offset, since optInt defaults to 0.
     */
    private int skipOffset;
    private String imageUrl;
    /**
     * Kept as text; ClosableVideoController parses it as a double number of seconds.
     */
    private String videoDuration;
    private String videoUrl;
    /**
     * Passed to setDelaySeconds by BaseVideoAd on both fetch and download.
     */
    private int refreshInterval;
    private String videoCompleteUrl;
    private String contentType;
    private String videoStartUrl;
    private String width;
    /**
     * Deep-link target opened on a banner click.
     */
    private AppInstallInfo target;
    private String videoSkipUrl;
    /**
     * Sent as a decimal string in the query parameters.
     */
    private long adId;
    /**
     * Parcelled as its ordinal, so the writer and the reader must agree on VideoType's constant
     * order; writeToParcel needs it to be non-null.
     */
    private VideoType videoType;
    private String videoClickUrl;
    /**
     * Percent of the duration that counts as a view; 0 when absent from the JSON.
     */
    private int videoViewPercent;
    /**
     * Optional in the JSON, unlike the other tracking URLs.
     */
    private String videoViewUrl;
    
    public VideoResponseEntity() {
    }
    
    /**
     * Must read in the same order writeToParcel writes; a new field has to go in the same position
     * in both.
     */
    protected VideoResponseEntity(Parcel in) {
        this.height = in.readString();
        this.skipOffset = in.readInt();
        this.imageUrl = in.readString();
        this.videoDuration = in.readString();
        this.videoUrl = in.readString();
        this.refreshInterval = in.readInt();
        this.videoCompleteUrl = in.readString();
        this.contentType = in.readString();
        this.videoStartUrl = in.readString();
        this.width = in.readString();
        this.target = in.readParcelable(AppInstallInfo.class.getClassLoader());
        this.videoSkipUrl = in.readString();
        this.adId = in.readLong();
        // Looks the ordinal up as an index into the enum's values; an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        this.videoType = VideoType.values()[in.readInt()];
        this.videoClickUrl = in.readString();
        this.videoViewPercent = in.readInt();
        this.videoViewUrl = in.readString();
    }
    
    /**
     * Returns null for a null object, or when any required key is missing or has the wrong type,
     * because the JSONException is dropped. skip_offset, video_view_percent and video_view_url are
     * optional. An unknown video_type makes VideoType.fromCode throw a RuntimeException, which is
     * not caught here and reaches the caller.
     */
    public static VideoResponseEntity fromJson(JSONObject jsonObject) {
        VideoResponseEntity videoAd = null;
        if (jsonObject != null) {
            try {
                videoAd = new VideoResponseEntity().setAdId(jsonObject.getLong("ad_id"))
                                        .setContentType(jsonObject.getString("content_type"))
                                        .setWidth(jsonObject.getString("width"))
                                        .setHeight(jsonObject.getString("height"))
                                        .setImageUrl(jsonObject.getString("image"))
                                        .setRefreshInterval(jsonObject.getInt("refresh_interval"))
                                        .setSkipOffset(
                                                jsonObject.optInt("skip_offset"))
                                        .setTarget(AppInstallInfo.fromJson(jsonObject.getJSONObject("target")))
                                        .setVideoUrl(jsonObject.getString("video"))
                                        .setVideoCompleteUrl(
                                                jsonObject.getString("video_complete_url"))
                                        .setVideoDuration(jsonObject.getString("video_duration"))
                                        .setVideoSkipUrl(jsonObject.getString("video_skip_url"))
                                        .setVideoStartUrl(jsonObject.getString("video_start_url"))
                                        .setVideoType(VideoType.fromCode(jsonObject.getString("video_type")))
                                        .setVideoClickUrl(jsonObject.getString("video_click_url"))
                                        .setVideoViewPercent(jsonObject.optInt("video_view_percent"))
                                        .setVideoViewUrl(jsonObject.optString("video_view_url"));
            } catch (JSONException ignore) {
            }
        }
        
        return videoAd;
    }
    
    /**
     * Null input or malformed JSON text gives null instead of an exception.
     */
    public static VideoResponseEntity fromJsonString(String json) {
        VideoResponseEntity videoAd = null;
        if (json != null) {
            try {
                videoAd = fromJson(new JSONObject(json));
            } catch (JSONException ignore) {
            }
        }
        
        return videoAd;
    }
    
    /**
     * Every setter returns this so that fromJson can chain them in one expression.
     */
    public VideoResponseEntity setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
        return this;
    }
    
    public VideoResponseEntity setAdId(long adId) {
        this.adId = adId;
        return this;
    }
    
    public VideoResponseEntity setTarget(AppInstallInfo target) {
        this.target = target;
        return this;
    }
    
    public VideoResponseEntity setVideoType(VideoType videoType) {
        this.videoType = videoType;
        return this;
    }
    
    public VideoResponseEntity setHeight(String height) {
        this.height = height;
        return this;
    }
    
    public String getHeight() {
        return height;
    }
    
    public int getSkipOffset() {
        return skipOffset;
    }
    
    public VideoResponseEntity setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public VideoResponseEntity setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        return this;
    }
    
    public VideoResponseEntity setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }
    
    public String getVideoDuration() {
        return videoDuration;
    }
    
    public VideoResponseEntity setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }
    
    public VideoResponseEntity setVideoCompleteUrl(String videoCompleteUrl) {
        this.videoCompleteUrl = videoCompleteUrl;
        return this;
    }
    
    public int getRefreshInterval() {
        return refreshInterval;
    }
    
    public VideoResponseEntity setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
    
    public VideoResponseEntity setVideoStartUrl(String videoStartUrl) {
        this.videoStartUrl = videoStartUrl;
        return this;
    }
    
    public VideoResponseEntity setWidth(String width) {
        this.width = width;
        return this;
    }
    
    public VideoType getVideoType() {
        return videoType;
    }
    
    public VideoResponseEntity setVideoSkipUrl(String videoSkipUrl) {
        this.videoSkipUrl = videoSkipUrl;
        return this;
    }
    
    public String getVideoStartUrl() {
        return videoStartUrl;
    }
    
    public VideoResponseEntity setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
        return this;
    }
    
    public String getWidth() {
        return width;
    }
    
    public VideoResponseEntity setVideoViewPercent(int videoViewPercent) {
        this.videoViewPercent = videoViewPercent;
        return this;
    }
    
    public VideoResponseEntity setVideoViewUrl(String videoViewUrl) {
        this.videoViewUrl = videoViewUrl;
        return this;
    }
    
    public AppInstallInfo getTarget() {
        return target;
    }
    
    public String getVideoSkipUrl() {
        return videoSkipUrl;
    }
    
    public long getAdId() {
        return adId;
    }
    
    public String getVideoClickUrl() {
        return videoClickUrl;
    }
    
    public int getVideoViewPercent() {
        return videoViewPercent;
    }
    
    public String getVideoViewUrl() {
        return videoViewUrl;
    }
    
    /**
     * Like isVideo and isSkippableVideo, this throws NullPointerException if videoType was never
     * set.
     */
    public boolean isRewardVideo() {
        return videoType.isRewardVideo();
    }
    
    public boolean isVideo() {
        return videoType.isVideo();
    }
    
    public boolean isSkippableVideo() {
        return videoType.isSkippableVideo();
    }
    
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getVideoCompleteUrl() {
        return videoCompleteUrl;
    }
    
    /**
     * The field order here is the contract the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.height);
        dest.writeInt(this.skipOffset);
        dest.writeString(this.imageUrl);
        dest.writeString(this.videoDuration);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.refreshInterval);
        dest.writeString(this.videoCompleteUrl);
        dest.writeString(this.contentType);
        dest.writeString(this.videoStartUrl);
        dest.writeString(this.width);
        // writeParcelable records the target's class so the reader can recreate it; a null target
        // is written as null.
        dest.writeParcelable(this.target, flags);
        dest.writeString(this.videoSkipUrl);
        dest.writeLong(this.adId);
        dest.writeInt(this.videoType.ordinal());
        dest.writeString(this.videoClickUrl);
        dest.writeInt(this.videoViewPercent);
        dest.writeString(this.videoViewUrl);
    }
}
