/*
 * Parses "host:port" strings into SocketAddress entries and appends them to the public addresses
 * list, or appends ready-made entries. Both methods return false and leave the list unchanged for
 * a null or empty input.
 */
package shark;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Socket地址列表
 */
public final class AddressList {
    //###############################################################################################
    //#region 1. 属性

    public List<SocketAddress> addresses = new ArrayList<SocketAddress>(0);

    //#endregion
    //
    //########################################################################
    //#region 2. 部分方法

    /**
     * 解析并添加地址列表；格式为：host:port，非法的地址以null添加
     */
    public final boolean parseAddresses(List<String> socksSplitAddressList, boolean isIPv6) {
        if (socksSplitAddressList == null || socksSplitAddressList.size() == 0) {
            return false;
        }
        for (String address : socksSplitAddressList) {
            SocketAddress sa = null;
            if (!TextUtils.isEmpty(address)) {
                int portSplitIndex = address.lastIndexOf(":");
                if (portSplitIndex == -1 || portSplitIndex == address.length() - 1) {
                    SharkLog.w("SocketAddress", "[shark_w] parseSocketAddress(), invalid: " + address);
                } else {
                    String host = address.substring(0, portSplitIndex);
                    String portStr = address.substring(portSplitIndex + 1);
                    if (TextUtils.isDigitsOnly(portStr)) {
                        sa = new SocketAddress(host, Integer.parseInt(portStr), isIPv6);
                    } else {
                        SharkLog.w("SocketAddress", "[shark_w] parseSocketAddress(), invalid: " + address);
                    }
                }
            }
            // Invalid or empty strings are added as null, so the list keeps one slot per input
            // string. The method still returns true even if every entry was invalid.
            addresses.add(sa);
        }
        return true;
    }

    public final boolean addAddresses(List<SocketAddress> socketAddresses) {
        if (socketAddresses == null || socketAddresses.size() == 0) {
            return false;
        }
        addresses.addAll(socketAddresses);
        return true;
    }

    //#endregion
}
