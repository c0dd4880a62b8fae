package ir.talriza.client.reborn;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable {
    private final VideoAd2 video;

    /**
     * Parcel fields are read as video then controllerId, matching writeToParcel.
     */
    protected VideoData(Parcel in) {
        video = in.readParcelable(VideoAd2.class.getClassLoader());
        controllerId = in.readString();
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

    public String getControllerId() {
        return controllerId;
    }

    private final String controllerId;

    public VideoData(VideoAd2 video, String controllerId) {
        super();
        this.video = video;
        this.controllerId = controllerId;
    }

    public VideoAd2 getVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(this.video,i);
            parcel.writeString(this.controllerId);
    }
}
