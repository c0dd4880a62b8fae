/*
 * Remote log types with the string values "admin" and "user"; fromValue maps a string back to its
 * constant.
 */
package ir.talriza.client.reborn;

public enum RemoteLogType {
    ADMIN("admin"), USER("user");

    private String value;

    RemoteLogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches on the value, not the constant name: "user" gives USER, but "USER" throws. Null and
     * empty input also throw.
     */
    public static RemoteLogType fromValue(String name) {
        if (name == null)
            throw new RuntimeException("String name is null");
        if (!name.isEmpty()) {
            for (RemoteLogType value : values()) {
                if (value.getValue().equals(name))
                    return value;
            }
        }

        throw new RuntimeException("Unknown name for AnetworkRemoteLog.Type");
    }
}
