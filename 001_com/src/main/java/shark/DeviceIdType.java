/*
 * Lists the device identifier kinds IMEI, UDID and SN, plus EMPTY.
 */
package shark;

public enum DeviceIdType {
    IMEI,
    UDID,
    SN,
    EMPTY;
}
