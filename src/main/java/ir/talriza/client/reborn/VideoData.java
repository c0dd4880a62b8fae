/*
 * Immutable Parcelable that pairs a video response with the local path of its file; the video
 * activity reads it back from the "video" extra.
 */
package ir.talriza.client.reborn;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable {
    private final VideoResponseEntity video;

    /**
     * Parcel fields are read as video then videoPath, matching writeToParcel.
     */
    protected VideoData(Parcel in) {
        video = in.readParcelable(VideoResponseEntity.class.getClassLoader());
        videoPath = in.readString();
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public String getVideoPath() {
        return videoPath;
    }

    private final String videoPath;

    public VideoData(VideoResponseEntity video, String videoPath) {
        super();
        this.video = video;
        this.videoPath = videoPath;
    }

    public VideoResponseEntity getVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
            // writeParcelable also records the class, so reading needs VideoResponseEntity's class
            // loader, which the Parcel constructor passes.
            parcel.writeParcelable(this.video,i);
            parcel.writeString(this.videoPath);
    }
}
