/*
 * Builds event messages and hands them to MessageSender as either string events or numeric events.
 * Every report method ends in reportEvent or reportNumericEvent. These validate the input, create
 * the message through EventMessageFactory, stamp the package name and the fixed event type
 * "3_6_18", and pass the message to dispatch. The intent-based variants first read the messageId
 * and eventMessageType extras from the intent. One instance is shared across the process and keeps
 * the Context it was first created with.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class EventReporter {

    private static volatile EventReporter instance;
    private Context context;

    /**
     * Only StringEventMessage and NumericEventMessage are sent; a message of any other subtype is
     * dropped without notice.
     */
    private void dispatch(EventMessage eventMessage) {
        if (eventMessage instanceof StringEventMessage) {
            MessageSender.sendStringEvent(context, (StringEventMessage) eventMessage);
        } else if (eventMessage instanceof NumericEventMessage) {
            MessageSender.sendNumericEvent(context, (NumericEventMessage) eventMessage);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one. The
     * context passed on later calls is ignored.
     */
    public static EventReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(context);
                }
            }
        }
        return instance;
    }

    private EventReporter(Context context) {
        this.context = context;
    }

    public final void reportIntentEvent(String pkgName, Intent intentMessage, int eventCode, String info) {
        if (intentMessage == null) {
            return;
        }
        String messageId = intentMessage.getStringExtra("messageId");
        // A missing eventMessageType extra arrives as -1 and goes through
        // EventMessageFactory.toMessageType like any other value; a missing messageId arrives as
        // null, and reportEvent then drops the event.
        int messageType = intentMessage.getIntExtra("eventMessageType", -1);
        reportEvent(pkgName, EventMessageFactory.toMessageType(messageType), messageId, eventCode, System.currentTimeMillis(), info);
    }

    public final void reportIntentMessage(String pkgName, Intent intentMessage, String info) {
        if (intentMessage == null) {
            return;
        }
        String messageId = intentMessage.getStringExtra("messageId");
        int messageType = intentMessage.getIntExtra("eventMessageType", -1);
        reportEvent(pkgName, EventMessageFactory.toMessageType(messageType), messageId, 5001, System.currentTimeMillis(), info);
    }

    /**
     * e must not be null, because its message becomes the event info; the same holds for
     * reportException.
     */
    public final void reportIntentException(String pkgName, Intent intentMessage, Throwable e) {
        if (intentMessage == null) {
            return;
        }
        String messageId = intentMessage.getStringExtra("messageId");
        int messageType = intentMessage.getIntExtra("eventMessageType", -1);
        reportEvent(pkgName, EventMessageFactory.toMessageType(messageType), messageId, 5001, System.currentTimeMillis(), e.getMessage());
    }

    /**
     * Passes the caller's event code through unchanged. The fixed-code helpers below use 5001 for
     * errors and exceptions, 5002 for warnings and 4002 for info.
     */
    public final void reportMessage(String pkgName, String messageType, String messageId, int eventCode, String info) {
        reportEvent(pkgName, messageType, messageId, eventCode, System.currentTimeMillis(), info);
    }

    public final void reportException(String pkgName, String messageType, String messageId, Throwable e) {
        reportEvent(pkgName, messageType, messageId, 5001, System.currentTimeMillis(), e.getMessage());
    }

    public final void reportWarning(String pkgName, String messageType, String messageId, String info) {
        reportEvent(pkgName, messageType, messageId, 5002, System.currentTimeMillis(), info);
    }

    public final void reportError(String pkgName, String messageType, String messageId, String info) {
        reportEvent(pkgName, messageType, messageId, 5001, System.currentTimeMillis(), info);
    }

    public final void reportInfo(String pkgName, String messageType, String messageId, String info) {
        reportEvent(pkgName, messageType, messageId, 4002, System.currentTimeMillis(), info);
    }

    public final void reportEvent(String pkgName, String messageType, String messageId, int eventCode, long eventTime, String info) {
        // Events with no message type or no message id are dropped before any message is built;
        // pkgName is not checked and may be null.
        if (TextUtils.isEmpty(messageType) || TextUtils.isEmpty(messageId)) {
            return;
        }
        EventMessage eventMessage = EventMessageFactory.createEventMessage(context, messageType, messageId, eventCode, eventTime, info);
        // 添加包名
        eventMessage.pkgName = pkgName;
        // Every string and numeric event is given this same fixed event type, replacing whatever
        // the factory set.
        eventMessage.eventType = "3_6_18";
        dispatch(eventMessage);
    }

    public final void reportNumericEvent(String pkgName, int code, long eventTime, long eventValue) {
        // Negative codes or values and non-positive times are dropped; zero is accepted as a code
        // and as a value, so code 0 with value 0 at any positive time is sent.
        if (code < 0 || eventValue < 0 || eventTime <= 0) {
            return;
        }
        EventMessage eventMessage = EventMessageFactory.createNumericEventMessage(context, code, eventTime, eventValue);
        eventMessage.pkgName = pkgName;
        eventMessage.eventType = "3_6_18";
        dispatch(eventMessage);
    }
}
