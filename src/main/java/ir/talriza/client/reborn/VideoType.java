/*
 * Ad video kinds with the short codes used on the wire, e.g. "SV" in the video_type query
 * parameter and the JSON field.
 */
package ir.talriza.client.reborn;

public enum VideoType {
    VIDEO("V"),
    REWARD_VIDEO("RV"),
    SKIPPABLE_VIDEO("SV"),
    NO_TYPE("nt");
    
    private String code;
    
    VideoType(String code) {
        this.code = code;
    }
    
    /**
     * Matches codes ignoring case, so "rv" and "RV" both give REWARD_VIDEO; a null, empty or
     * unknown code throws RuntimeException.
     */
    public static VideoType fromCode(String code) {
        if(code == null || code.isEmpty()) {
            throw new RuntimeException("Undefined name for VideoType");
        }
        else {
            for(VideoType type : values()) {
                if (type.getCode().toLowerCase().equals(code.toLowerCase()))
                    return type;
            }
        }
        throw new RuntimeException("Undefined name for VideoType");
    }
    
    public String getCode() {
        return code;
    }
    
    public boolean isRewardVideo() {
        return equals(REWARD_VIDEO);
    }
    
    public boolean isVideo() {
        return equals(VIDEO);
    }
    
    public boolean isSkippableVideo() {
        return equals(SKIPPABLE_VIDEO);
    }
}
