package shark;

/** Stand-in for a phone vendor's analytics SDK (Huawei): the builder of one channel's request options. */
public class RequestOptions {
    public static class Builder {
    }
}
