/* Stand-in for the location SDK's region around a point of interest. */
package com.baidu.location;

public class PoiRegion {
    private final String name;
    private final String tags;
    private final String directionDesc;

    public PoiRegion(String directionDesc, String name, String tags) {
        this.directionDesc = directionDesc;
        this.name = name;
        this.tags = tags;
    }

    public String getDerectionDesc() {
        return directionDesc;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }
}
