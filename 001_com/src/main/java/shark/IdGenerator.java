/*
 * Lock-guarded wrapping counters: IdGenerator hands out ints from 1 to Integer.MAX_VALUE - 1 and
 * ByteSequence bytes from 1 to 126, each restarting at 1 after its top value.
 */
package shark;

public final class IdGenerator {

    private final Object lock = new Object();
    private int counter = 0;

    public final int nextId() {
        synchronized (lock) {
            if (counter + 1 == Integer.MAX_VALUE) {
                counter = 0;
            }
            return ++counter;
        }
    }

    public static final class ByteSequence {

        private final Object lock = new Object();
        private byte sequence = 0;

        public final byte nextByte() {
            synchronized (lock) {
                if (sequence + 1 == Byte.MAX_VALUE) {
                    sequence = 0;
                }
                return ++sequence;
            }
        }
    }
}
