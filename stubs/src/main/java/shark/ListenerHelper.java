/* Stand-in for the repackaged download library: listener helpers; Options is the per-listener model handed to infoReady. */
package shark;

public class ListenerHelper {
    public static class Options {
    }
}
