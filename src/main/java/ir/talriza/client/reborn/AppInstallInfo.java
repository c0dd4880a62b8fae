/*
 * Parcelable holder for an app to install, the markets that offer it and a fallback URL. fromJson
 * builds it from a JSON object, and it moves between components through a Parcel. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: app, then the markets
 * list, then the fallback URL. The two must change together.
 */
package ir.talriza.client.reborn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallInfo implements Parcelable {

    private AppLink app;
    private List<AppLink> markets = null;
    private String fallbackUrl;

    public AppInstallInfo() {
    }

    protected AppInstallInfo(Parcel in) {
        app = in.readParcelable(AppLink.class.getClassLoader());
        markets = in.createTypedArrayList(AppLink.CREATOR);
        fallbackUrl = in.readString();
    }

    /**
     * Returns null for a null object and on any JSONException. The "app" value is read as a string
     * and parsed again as an AppLink, and each markets element is turned into a string and
     * reparsed. Example: an object without "markets" makes getJSONArray throw, so the whole result
     * is null, not an info with no markets.
     */
    public static AppInstallInfo fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                AppLink app = AppLink.fromJsonString(jsonObject.getString("app"));
                AppInstallInfo appInstallInfo = new AppInstallInfo().setApp(app);
                // optString gives an empty string, not null, when fallback_url is absent.
                appInstallInfo.setFallbackUrl(jsonObject.optString("fallback_url"));
                JSONArray marketsJson = jsonObject.getJSONArray("markets");
                if (marketsJson != null) {
                    List<AppLink> markets = new ArrayList<>();
                    for (int index = 0; index < marketsJson.length(); index++) {
                        JSONObject marketJsonString = new JSONObject(marketsJson.getString(index));
                        AppLink marketAppLink = AppLink.fromJson(marketJsonString);
                        markets.add(marketAppLink);
                    }
                    appInstallInfo.setMarkets(markets);
                }
                return appInstallInfo;
            } catch (JSONException e) {
                return null;
            }
        } else
            return null;
    }

    public AppLink getApp() {
        return app;
    }

    /**
     * Returns this, so fromJson can chain construction straight after new.
     */
    public AppInstallInfo setApp(AppLink app) {
        this.app = app;
        return this;
    }

    public AppInstallInfo setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
        return this;
    }

    public void setMarkets(List<AppLink> markets) {
        this.markets = markets;
    }

    public List<AppLink> getMarkets() {
        return markets;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public static final Creator<AppInstallInfo> CREATOR = new Creator<AppInstallInfo>() {
        @Override
        public AppInstallInfo createFromParcel(Parcel in) {
            return new AppInstallInfo(in);
        }

        @Override
        public AppInstallInfo[] newArray(int size) {
            return new AppInstallInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList is paired with createTypedArrayList, so a null markets list comes back as
     * null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(app, i);
        parcel.writeTypedList(markets);
        parcel.writeString(fallbackUrl);
    }
}
