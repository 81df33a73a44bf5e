/*
 * Captures two strings and, when run, passes them to PushClient.handleCommand with the shared app
 * context and a null last argument.
 */
package shark;

final class DeferredCall implements Runnable {
    final String first;
    final String second;

    DeferredCall(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        PushClient.handleCommand(PushClient.appContext, first, second, null);
    }
}
