/*
 * Checked exception type with no fields or constructors of its own.
 */
package shark;

public final class SharkException2 extends Exception {
    private static final long serialVersionUID = 1L;
}
