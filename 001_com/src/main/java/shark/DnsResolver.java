package shark;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** Name lookup of the TCP channel, keeping the addresses of the wanted family (A or AAAA). */
public final class DnsResolver {
    public enum ResolveType {
        RESOLVETYPE_A, RESOLVETYPE_AAAA
    }

    private DnsResolver() {
    }

    /** The host's addresses of the wanted family; all its addresses if it has none of that family. */
    public static InetAddress[] resolveSmartly(String host, ResolveType type) throws UnknownHostException {
        InetAddress[] all = InetAddress.getAllByName(host);
        List<InetAddress> wanted = new ArrayList<InetAddress>();
        for (InetAddress address : all) {
            if (type == ResolveType.RESOLVETYPE_AAAA ? address instanceof Inet6Address : address instanceof Inet4Address) {
                wanted.add(address);
            }
        }
        return wanted.isEmpty() ? all : wanted.toArray(new InetAddress[0]);
    }
}
