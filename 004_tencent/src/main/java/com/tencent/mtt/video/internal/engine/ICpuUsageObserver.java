/*
 * Marker type: CpuUsageMonitor only counts registered instances and never calls them.
 */
package com.tencent.mtt.video.internal.engine;

public interface ICpuUsageObserver {

}
