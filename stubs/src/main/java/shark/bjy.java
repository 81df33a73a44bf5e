/* Stand-in for the Kotlin runtime's null checks (Intrinsics), repackaged as shark.bjy. */
package shark;

public final class bjy {
    /** checkParameterIsNotNull */
    public static void i(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
