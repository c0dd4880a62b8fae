/*
 * Parcelable pair of a URL and a package name. fromJson or fromJsonString builds it, and
 * AppInstallInfo uses it for both the app and its market entries. The Parcel order is url, then
 * packageName, on both read and write.
 */
package ir.talriza.client.reborn;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLink implements Parcelable {
    private String url;
    private String packageName;

    public AppLink() {
    }

    protected AppLink(Parcel in) {
        url = in.readString();
        packageName = in.readString();
    }

    /**
     * "url" and "package_name" are both required. getString throws JSONException when either is
     * missing, and the exception goes to the caller; in AppInstallInfo.fromJson that becomes a
     * null result.
     */
    public static AppLink fromJson(JSONObject jsonObject) throws JSONException {
            AppLink appLink = new AppLink();
            appLink.setUrl(jsonObject.getString("url"));
            appLink.setPackageName(jsonObject.getString("package_name"));
            return appLink;
    }

    /**
     * Parses the text first, so malformed JSON also surfaces as a JSONException from this method.
     */
    public static AppLink fromJsonString(String jsonString) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);
            return fromJson(jsonObject);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static final Parcelable.Creator<AppLink> CREATOR = new Parcelable.Creator<AppLink>() {
        @Override
        public AppLink createFromParcel(Parcel in) {
            return new AppLink(in);
        }

        @Override
        public AppLink[] newArray(int size) {
            return new AppLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(packageName);
    }
}
