package com.fenvabex.auid.bean;

/**
 * A device id and the source it came from.
 */
public class AuidInfo {

    private final String id;
    private final AuidType type;

    /**
     * Both values are stored as given, without checks.
     */
    public AuidInfo(String id, AuidType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public AuidType getType() {
        return type;
    }
}
