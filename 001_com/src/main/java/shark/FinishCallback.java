package shark;

/** Completion of an asynchronous step; userData is the step's result (e.g. an Integer code). */
public interface FinishCallback {
    void onFinish(Object userData);
}
