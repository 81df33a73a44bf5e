/*
 * Encodes the TCP keep-alive configuration push as a JCE struct with ten tags, 0 to 9. writeTo
 * always writes the ints and booleans, but writes info, ports and policy only when they are
 * non-null. readFrom reads the tags in the same order, passing each primitive's current value as
 * its default. After each of the three object reads it compares the result with its static
 * template and resets a returned template to null. A hash and ConfInfo read here are the kind of
 * values the CSSharkConf reply carries back.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Push 11101: TCP keep-alive configuration (heartbeat interval, keep after send, ports, daily rules, when to connect, reconnect and network-change delays; seconds).
 * An absent optional field reads as null.
 */
public final class SCSharkConf extends JceStruct {
    public int hash = 0;
    public ConfInfo info = null;
    public int interval = 0;
    public int userKeepAlive = 0;
    public ArrayList<Integer> ports = null;
    public ArrayList<KeepAlivePolicy> policy = null;
    public boolean connIfNotWifi = false;
    public boolean connIfScreenOff = false;
    public int reconnectInterval = 0;
    public int delayOnNetworkChanging = 0;

    /**
     * These three templates are shared by every instance and exist only to tell the reader the
     * types at tags 1, 4 and 5.
     */
    static ConfInfo cache_info = new ConfInfo();
    static ArrayList<Integer> cache_ports = new ArrayList<Integer>();
    static ArrayList<KeepAlivePolicy> cache_policy = new ArrayList<KeepAlivePolicy>();

    static {
        cache_ports.add(Integer.valueOf(0));
        // A blank KeepAlivePolicy is the sample element from which the reader creates each decoded
        // rule.
        cache_policy.add(new KeepAlivePolicy());
    }

    @Override
    public JceStruct newInit() {
        return new SCSharkConf();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The hash is written before anything else, because the tag order must stay ascending.
        _os.write(hash, 0);
        if (info != null) {
            _os.write(info, 1);
        }
        _os.write(interval, 2);
        _os.write(userKeepAlive, 3);
        if (ports != null) {
            _os.write(ports, 4);
        }
        if (policy != null) {
            _os.write(policy, 5);
        }
        _os.write(connIfNotWifi, 6);
        _os.write(connIfScreenOff, 7);
        _os.write(reconnectInterval, 8);
        _os.write(delayOnNetworkChanging, 9);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        hash = _is.read(hash, 0, false);
        info = (ConfInfo) _is.read(cache_info, 1, false);
        if (info == cache_info) {
            info = null;
        }
        interval = _is.read(interval, 2, false);
        userKeepAlive = _is.read(userKeepAlive, 3, false);
        // Ports come back as a list of boxed Integers. A returned template becomes null below, so
        // callers must handle a null list.
        ports = (ArrayList<Integer>) _is.read(cache_ports, 4, false);
        if (ports == cache_ports) {
            ports = null;
        }
        // As with ports, a caller receives either a decoded list of rules or null, never the
        // shared template.
        policy = (ArrayList<KeepAlivePolicy>) _is.read(cache_policy, 5, false);
        if (policy == cache_policy) {
            policy = null;
        }
        connIfNotWifi = _is.read(connIfNotWifi, 6, false);
        connIfScreenOff = _is.read(connIfScreenOff, 7, false);
        reconnectInterval = _is.read(reconnectInterval, 8, false);
        delayOnNetworkChanging = _is.read(delayOnNetworkChanging, 9, false);
    }
}
