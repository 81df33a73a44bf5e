package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): the states of its push connection. */
public class ConnectionRegistry {
    public enum ConnectionState {
        unbind, binding, binded
    }
}
