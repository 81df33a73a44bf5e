package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): a client of one of its assembled push channels. */
public interface IPushClient {
    void register();
}
