package com.tencent.tmf.tinyapp.api;

/**
 * App info.
 *
 */
public class AppInfo {
    /**
     * App business id.
     */
    public String businessId;
    /**
     * App name.
     */
    public String name;
    /**
     * App icon.
     */
    public String icon;

    /**
     * Constructor.
     *
     * @param businessId business id
     * @param name name
     * @param icon icon
     */
    public AppInfo(String businessId, String name, String icon) {
        this.businessId = businessId;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "{businessId: " + businessId
                + ", name: " + name
                + ", icon: " + icon
                + "}";
    }
}
