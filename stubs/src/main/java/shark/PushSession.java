package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): one app's session on its push connection. */
public class PushSession {
}
