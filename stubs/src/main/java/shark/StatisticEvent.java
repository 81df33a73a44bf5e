package shark;

/** Stand-in for a phone vendor's push SDK statistics event (OPPO): package, event id, data. */
public class StatisticEvent {
    public final String pkg;
    public final String eventId;
    public final String data;

    public StatisticEvent(String pkg, String eventId, String data) {
        this.pkg = pkg;
        this.eventId = eventId;
        this.data = data;
    }
}
