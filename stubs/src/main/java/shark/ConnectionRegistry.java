package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): its push connection and the states it goes through. */
public class ConnectionRegistry {
    public enum ConnectionState {
        unbind, binding, binded
    }

    /** A push connection; that vendor's server is not reachable here, so it never changes state. */
    public static class ConnectionHelper {
        public interface StateListener {
            void onStateChanged(ConnectionState oldState, ConnectionState newState, int reason);
        }
    }
}
