/*
 * Holds the push region, which defaults to China, and four channel switches that all start off.
 * toString prints each one and writes "null" for a missing region.
 */
package shark;

/**
 * 推送通道配置信息：区域及各通道是否开启
 */
public final class PushConfiguration {
    private Region region = Region.China;

    /**
     * 是否允许华为推送
     */
    boolean openHmsPush = false;
    /**
     * 是否允许fcm 推送
     */
    boolean openFcmPush = false;
    /**
     * 是否允许cos 推送
     */
    boolean openCosPush = false;
    /**
     * 是否允许ftos 推送
     */
    boolean openFtosPush = false;

    @Override
    public final String toString() {
        return new StringBuffer("PushConfiguration{")
                .append("Region:")
                .append(region == null ? "null" : region.name())
                .append(",mOpenHmsPush:" + openHmsPush)
                .append(",mOpenFCMPush:" + openFcmPush)
                .append(",mOpenCOSPush:" + openCosPush)
                .append(",mOpenFTOSPush:" + openFtosPush)
                .append('}').toString();
    }
}
