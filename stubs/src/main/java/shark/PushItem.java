package shark;

/** Stand-in for a phone vendor's push SDK item (OPPO): one alias, account or topic and its answer. */
public class PushItem {
    public String content;
    public String name;

    @Override
    public String toString() {
        return name + "=" + content;
    }
}
