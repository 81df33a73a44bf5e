package shark;

/**
 * Socket地址
 */
public final class SocketAddress {
    //###############################################################################################
    //#region 1. 属性与构造

    public String host;
    public int port;
    public boolean ipv6;

    public SocketAddress(String host, int port, boolean ipv6) {
        this.host = host;
        this.port = port;
        this.ipv6 = ipv6;
    }

    //#endregion
    //
    //###############################################################################################
    //#region 2. 部分方法

    @Override
    public final String toString() {
        return (ipv6 ? "[IPv6]" : "[IPv4]") + host + ":" + port;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        SocketAddress a = (SocketAddress) o;
        // Equality requires both hosts to be non-null and compares host and port only. Two
        // addresses that differ only in the ipv6 flag are therefore equal, which matches hashCode
        // ignoring the flag too.
        return a.host != null && host != null && a.host.equals(host) && a.port == port;
    }

    @Override
    public final int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    //#endregion
}
