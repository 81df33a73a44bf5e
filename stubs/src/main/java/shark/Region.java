package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): the region its push servers serve. */
public enum Region {
    China
}
