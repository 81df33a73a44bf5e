/*
 * Works out which IP families the device can use, and checks whether strings are valid IPv4 or
 * IPv6 addresses. detectIpStack scans the addresses of each interface that is up, ignoring
 * loopback addresses and, for IPv6, any-local and link-local ones. When exactly one family is
 * seen, that decides the result; when both or neither are seen, a UDP send to a fixed IPv4 and a
 * fixed IPv6 address settles it. The result is cached in lastIpStack, and getIpStack returns that
 * cache unless it is 0. isIpv6Address uses isIpv4Address for a dotted tail section.
 */
package shark;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public final class IpStackUtil {
	private static int lastIpStack;

    /** Return IP stack's type
     * 
     * @return 0 = unknown, 1 = IPv4, 2 = IPv6 , 3 = both IPv4 and IPv6 */
    @TargetApi(9)
	public static int detectIpStack() {
    	// Below API 9 the result is IPv4 without scanning. This return skips the lastIpStack
    	// update, so on those devices getIpStack comes back here on every call.
    	if (Build.VERSION.SDK_INT < 9) {
    		return 1;
    	}
        int ipStack = 0;
        long begTime = System.currentTimeMillis();
        try {
            boolean hasIpv4Address = false;
            boolean hasIpv6Address = false;

            Enumeration<NetworkInterface> networkInterfacesEnum = NetworkInterface.getNetworkInterfaces();
            while (networkInterfacesEnum.hasMoreElements()) {
                NetworkInterface ni = networkInterfacesEnum.nextElement();

                if (!ni.isUp()) {
                    continue;
                }

                List<InterfaceAddress> interfaceAddresses = ni.getInterfaceAddresses();
                if (interfaceAddresses == null || interfaceAddresses.size() == 0) {
                    continue;
                }
                SharkLog.i("IPStackUtil", "[shark_ipv6]networkInterfaceDisplayName: " + ni.getDisplayName());
                for (int j = 0; j < interfaceAddresses.size(); j++) {
                    InetAddress inetAddress = interfaceAddresses.get(j).getAddress();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    SharkLog.d("IPStackUtil", "[shark_ipv6] (" + j + ") address: " + inetAddress);
                    if (inetAddress instanceof Inet4Address) {
                        SharkLog.i("IPStackUtil", "[shark_ipv6]** IPv4 address **");
                        hasIpv4Address = true;
                    } else if (inetAddress instanceof Inet6Address) {
                        // These IPv6 addresses leave hasIpv6Address unset, so an interface with an
                        // IPv4 address and only an fe80:: IPv6 address is classed IPv4-only
                        // without probing.
                        if (inetAddress.isAnyLocalAddress() 
                        		|| inetAddress.isLoopbackAddress()
                        		|| inetAddress.isLinkLocalAddress()) {
                            SharkLog.d("IPStackUtil", "[shark_ipv6]special IPv6 address, isAnyLocalAddress : " + inetAddress.isAnyLocalAddress()
                                    + ", isLoopbackAddress : " + inetAddress.isLoopbackAddress() 
                                    + ", isLinkLocalAddress: " + inetAddress.isLinkLocalAddress());
                        } else {
                            SharkLog.i("IPStackUtil", "[shark_ipv6]** normal IPv6 address **");
                            hasIpv6Address = true;
                        }
                    }
                }
            }

            // Both flags or neither is inconclusive and is decided by the probes. For example,
            // IPv4 plus global IPv6 where only the IPv4 send succeeds gives 1.
            if ((hasIpv4Address && hasIpv6Address) || (!hasIpv4Address && !hasIpv6Address)) {
                boolean ipv4ConTest = ipv4ConnectTest();
                boolean ipv6ConTest = ipv6ConnectTest();
                if (ipv4ConTest && ipv6ConTest) {
                    ipStack = 3;

                } else if (ipv4ConTest) {
                    ipStack = 1;
                } else if (ipv6ConTest) {
                    ipStack = 2;
                } else {
                    ipStack = 0;
                }

            } else if (hasIpv4Address) {
                ipStack = 1;
            } else if (hasIpv6Address) {
                ipStack = 2;
            }
        } catch (Throwable e) {
            // If scanning throws, ipStack is still 0. That 0 is cached, so the next getIpStack
            // call detects again.
            SharkLog.f("IPStackUtil", "[shark_ipv6]getLocalIPStack(), e: " + e, e);
        }
        
        lastIpStack = ipStack;

        SharkLog.i("IPStackUtil", "[shark_ipv6_cost]getLocalIPStack(), ipStack: " + ipStack + " cost(ms): "
                + (System.currentTimeMillis() - begTime));
        return ipStack;
    }
    
    /**
     * @return
     *         IP stack(from last getIpStack/detectIpStack invoking, if last
     *         stack is 0, deal as a force detectIpStack);
     *         0 = unknown, 1 = IPv4, 2 = IPv6 , 3 = both IPv4 and IPv6
     */
    public static int getIpStack() {
    	// 0 means either no detection yet or an unknown result, and both cases trigger a fresh
    	// detection.
    	if (lastIpStack != 0) {
    		return lastIpStack;
    	}
    	return detectIpStack();
    }

    /**
     * Sends an empty datagram from an unbound socket and reports whether send returned without
     * throwing. No reply is read, so true shows only that the local stack accepted a packet for
     * that family. The socket is closed on every path.
     */
    private static boolean udpConnectTest2(InetAddress ip, int port) {
        DatagramSocket ds = null;
        try {
            final byte[] sendByteData = new byte[]{};
            ds = new DatagramSocket(null);
            ds.send(new DatagramPacket(sendByteData, sendByteData.length, ip, port));
            SharkLog.i("IPStackUtil", "[shark_ipv6]udpConnectTest(), success: " + ip);
            return true;
        } catch (Throwable e) {
            SharkLog.c("IPStackUtil", "[shark_ipv6]udpConnectTest(), failed: " + ip + ", e: " + e, e);
            return false;
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }

    private static boolean ipv6ConnectTest() {
        boolean ret = false;
        try {
            // The target is a literal, so getByName parses it without a DNS lookup. The port only
            // completes the destination, because nothing is read back.
            ret = udpConnectTest2(InetAddress.getByName("2000::0"), 65535);
        } catch (Throwable e) {
            SharkLog.c("IPStackUtil", "ipv6ConnectTest exception: ", e);
        }
        return ret;
    }

    private static boolean ipv4ConnectTest() {
        boolean ret = false;
        try {
            ret = udpConnectTest2(InetAddress.getByName("8.8.8.8"), 65535);
        } catch (Throwable e) {
            SharkLog.c("IPStackUtil", "ipv4ConnectTest exception: ", e);
        }
        return ret;
    }

    /**
     * Check the ip string is IPV4 address or not
     * 
     * @param ip
     * @return true is IPV4, false is not IPV4
     */
    public static boolean isIpv4Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        try {
            if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
                String[] addrs = ip.split("\\.");
                if (addrs.length >= 4) {
                    return Integer.parseInt(addrs[0]) <= 255 && Integer.parseInt(addrs[1]) <= 255
                            && Integer.parseInt(addrs[2]) <= 255 && Integer.parseInt(addrs[3]) <= 255;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check the ip string is IPV6 address or not
     * 
     * @param ip
     * @return true is IPV6, false is not IPV6
     */
    public static boolean isIpv6Address(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        
        // A '::' replaces one run of zero groups, so only one may appear: '1::2::3' fails.
        boolean omitColon = ip.contains("::");
        if (omitColon) {// "::" in IPv6 (omit : with two)
            if (ip.indexOf("::") != ip.lastIndexOf("::")) { // we can only have one "::"
                return false;
            }
        }
        
        // A single colon at either end is rejected (':1:2', '1:2:'), but a leading or trailing
        // '::' goes on.
        if ((ip.startsWith(":") && !ip.startsWith("::")) || (ip.endsWith(":") && !ip.endsWith("::"))) {//check some special "::"
            return false;
        }
        
        String[] IPArr = ip.split(":");
        
        // split drops trailing empty strings and turns a leading '::' into two. The fix-up leaves
        // exactly one empty section for the '::': '::1' becomes ['', '1'], '1234::' becomes
        // ['1234', ''], and '::' becomes [''].
        if (omitColon) {
            List<String> temp = new ArrayList<String>(Arrays.asList(IPArr));
            if (ip.endsWith("::")) {//split() drops trailing empty sections, add one back for the "::" at the end
                temp.add("");// "1234::" to {"1234",""}
            } else if (ip.startsWith("::") && !temp.isEmpty()) {
                temp.remove(0); //a leading "::" splits into two empty sections, keep only one
            }
            IPArr = temp.toArray(new String[temp.size()]); //copy to String[]
        }
        
        if (IPArr.length > 8) {
            return false;
        }
        
        int num = 0;//number of sections, an embedded IPv4 part counts as two
        int numOfDoubleColon = 0;//consecutive empty sections
        
        for (int i = 0; i < IPArr.length; i++) {
            String s = IPArr[i];
            int len = s.length();
            // The empty section marks the '::' and counts as one group. Two empty sections in a
            // row reject the string.
            if (len == 0) {
                numOfDoubleColon++;
                if (numOfDoubleColon > 1) {
                    return false;
                }
                num++;
                continue;
            } else {
                numOfDoubleColon = 0;//clear zero variable
            }

            if (i == IPArr.length - 1 && s.contains(".")) {
                if (isIpv4Address(s)) {
                    num += 2;
                    continue;
                } else {
                    return false;
                }
            }
            
            if (s.length() > 4) { //every section has at most 4 hex digits
                return false;
            }
            
            int temp;
            try {
                temp = Integer.parseInt(s, 16);
            } catch (NumberFormatException e) {
                return false;
            }
            
            // parseInt accepts a sign, so '-1' parses to -1 and is rejected here.
            if (temp < 0 || temp > 0xFFFF) {
                return false;
            }
            
            num++;
        }
        
        // Without '::', exactly eight groups are needed, so '1:2:3' fails. With '::', any total up
        // to eight passes, as in '1::2'.
        return num <= 8 && (num >= 8 || omitColon);
    }
}
