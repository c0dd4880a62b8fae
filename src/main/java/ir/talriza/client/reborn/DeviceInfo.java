/*
 * Holds one request's device and client parameters and turns them into a URL query string. The
 * nested builder fills most fields from a single AdadUtils.buildRequestParams map. It takes the ad
 * type and digest in its constructor, and the ad id and extras through chainable setters.
 * toQueryString reflects over the fields that carry QueryParam and writes "key=value&" for each.
 * It then appends the extras map the same way and finally strips the last ampersand.
 */
package ir.talriza.client.reborn;

import java.lang.reflect.Field;
import java.util.Map;

public class DeviceInfo {

    @QueryParam(key = "device")
    private final String deviceName;

    @QueryParam(key = "androidid")
    private final String androidId;

    @QueryParam(key = "network")
    private final String networkType;

    @QueryParam(key = "data")
    private final String dataConnection;

    @QueryParam(key= "bazaarversion")
    private final String bazaarVersion;

    @QueryParam(key = "l")
    private final String locale;

    @QueryParam(key = "car")
    private final String carrier;

    @QueryParam(key = "j")
    private final String hash;

    @QueryParam(key = "brand")
    private final String brand;

    @QueryParam(key = "version")
    private final String sdkVersion;

    @QueryParam(key = "lang")
    private final String language;

    @QueryParam(key = "android")
    private final String androidVersion;

    @QueryParam(key = "adadversion")
    private final String clientVersion;

    @QueryParam(key = "uid")
    private final String userId;

    @QueryParam(key = "model")
    private final String model;

    @QueryParam(key = "library")
    private final String library;

    @QueryParam(key = "dpi")
    private final String screenDpi;

    @QueryParam(key = "package")
    private final String packageName;

    @QueryParam(key = "token")
    private final String token;

    @QueryParam(key = "test")
    private final String testFlag;

    @QueryParam(key = "digest")
    private final String digest;

    @QueryParam(key = "deviceid")
    private final String deviceId;

    @QueryParam(key = "time")
    private final String timestamp;

    @QueryParam(key = "orientation")
    private final String orientation;

    @QueryParam(key = "js_version")
    private final String jsVersion;

    @QueryParam(key = "adid")
    private final String adId;

    @QueryParam(key = "adType")
    private final String adType;

    /**
     * Extras carry no QueryParam annotation, so the reflection loop skips this field; they are
     * appended separately after all annotated fields.
     */
    private final Map<String, Object> extras;


    private DeviceInfo(String deviceName, String androidId, String networkType,
                      String dataConnection, String bazaarVersion, String locale,
                      String carrier, String hash, String brand,
                      String sdkVersion, String language, String androidVersion,
                      String clientVersion, String userId, String model,
                      String library, String screenDpi, String packageName,
                      String token, String testFlag, String digest,
                      String deviceId, String timestamp, String orientation,
                      String jsVersion, String adId, String adType, Map<String, Object> extras) {
        this.deviceName = deviceName;
        this.androidId = androidId;
        this.networkType = networkType;
        this.dataConnection = dataConnection;
        this.bazaarVersion = bazaarVersion;
        this.locale = locale;
        this.carrier = carrier;
        this.hash = hash;
        this.brand = brand;
        this.sdkVersion = sdkVersion;
        this.language = language;
        this.androidVersion = androidVersion;
        this.clientVersion = clientVersion;
        this.userId = userId;
        this.model = model;
        this.library = library;
        this.screenDpi = screenDpi;
        this.packageName = packageName;
        this.token = token;
        this.testFlag = testFlag;
        this.digest = digest;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.orientation = orientation;
        this.jsVersion = jsVersion;
        this.adId = adId;
        this.adType = adType;
        this.extras = extras;
    }


    /**
     * Values are appended without URL encoding, and a null field or extras value is written as the
     * text "null". An extras key equal to an annotated key produces that key twice.
     */
    public String toQueryString() {
        final String RAIL = "&";
        final String EQ = "=";
        StringBuilder queryBuilder;

        try {
            queryBuilder = new StringBuilder();
            // The order of getDeclaredFields is not specified by the Java language, so parameter
            // order in the string may differ from declaration order.
            for (Field field: this.getClass().getDeclaredFields()) {
                if (field.getAnnotation(QueryParam.class) != null) {
                    queryBuilder
                            .append(field.getAnnotation(QueryParam.class).key())
                            .append(EQ)
                            .append(field.get(this))
                            .append(RAIL);
                }
            }
            if (extras != null) {
                for (String key: extras.keySet()) {
                    queryBuilder
                            .append(key)
                            .append(EQ)
                            .append(extras.get(key))
                            .append(RAIL);
                }
            }
            // Removes the trailing "&". The builder is never empty here, since every instance has
            // annotated fields. For example "device=x&adType=banner&" becomes
            // "device=x&adType=banner".
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);

        } catch (Exception e) {
            // Any reflection failure yields null rather than a partially built string.
            queryBuilder = null;
        }

        return queryBuilder != null ? queryBuilder.toString() : null;
    }


    public static class DeviceInfoBuilder {

        private String deviceName;
        private String androidId;
        private String networkType;
        private String dataConnection;
        private String bazaarVersion;
        private String locale;
        private String carrier;
        private String hash;
        private String brand;
        private String sdkVersion;
        private String language;
        private String androidVersion;
        private String clientVersion;
        private String userId;
        private String model;
        private String library;
        private String screenDpi;
        private String packageName;
        private String token;
        private String testFlag;
        private final String digest;
        private String deviceId;
        private String timestamp;
        private String orientation;
        private String jsVersion;
        private String adId;
        private final String adType;
        private Map<String, Object> extras;

        /**
         * All fields except adType, digest, adId and extras are read from one snapshot of
         * AdadUtils.buildRequestParams. The map keys match the QueryParam keys.
         */
        public DeviceInfoBuilder(String adType, String digest) {
            this.digest = digest;
            // Each field is cast to String, so a map value of another type throws
            // ClassCastException from the constructor. A missing key leaves the field null.
            Map<String, Object> requestParams = AdadUtils.buildRequestParams();
            deviceName = (String) requestParams.get("device");
            androidId = (String) requestParams.get("androidid");
            networkType = (String) requestParams.get("network");
            dataConnection = (String) requestParams.get("data");
            bazaarVersion = (String) requestParams.get("bazaarversion");
            locale = (String) requestParams.get("l");
            carrier = (String) requestParams.get("car");
            hash = (String) requestParams.get("j");
            brand = (String) requestParams.get("brand");
            sdkVersion = (String) requestParams.get("version");
            language = (String) requestParams.get("lang");
            androidVersion = (String) requestParams.get("android");
            clientVersion = (String) requestParams.get("adadversion");
            userId = (String) requestParams.get("uid");
            model = (String) requestParams.get("model");
            library = (String) requestParams.get("library");
            screenDpi = (String) requestParams.get("dpi");
            packageName = (String) requestParams.get("package");
            token = (String) requestParams.get("token");
            testFlag = (String) requestParams.get("test");
            deviceId = (String) requestParams.get("deviceid");
            timestamp = (String) requestParams.get("time");
            orientation = (String) requestParams.get("orientation");
            // Unlike the casts above, String.valueOf accepts any type. It writes a number as its
            // decimal text and a missing key as the text "null".
            jsVersion = String.valueOf(requestParams.get("js_version"));
            // Defaults to empty so the query carries "adid=" unless setAdId is called.
            adId = "";
            this.adType = adType;
            // Null means toQueryString adds no extra pairs.
            this.extras = null;
        }

        public DeviceInfoBuilder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public DeviceInfoBuilder setExtras(Map<String, Object> extras) {
            // The map is stored by reference and passed unchanged to DeviceInfo. Later changes to
            // it therefore show up in toQueryString, and its iteration order sets the extras
            // order.
            this.extras = extras;
            return this;
        }

        /**
         * Every call reuses the same snapshot taken in the constructor; values are not read again
         * from AdadUtils.
         */
        public DeviceInfo build() {
            return new DeviceInfo(
                    this.deviceName, this.androidId, this.networkType,
                    this.dataConnection, this.bazaarVersion, this.locale,
                    this.carrier, this.hash, this.brand,
                    this.sdkVersion, this.language, this.androidVersion,
                    this.clientVersion, this.userId, this.model,
                    this.library, this.screenDpi, this.packageName,
                    this.token, this.testFlag, this.digest,
                    this.deviceId, this.timestamp, this.orientation,
                    this.jsVersion, this.adId, this.adType,
                    this.extras);
        }

    }

}
