package shark;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sequence numbers of the gateway client: one generator for packets, one for sashimis (commands)
 * and one for the one-byte TCP hello/heartbeat packets. Numbers start at 1 and skip 0 (0 marks a
 * push in a reply).
 */
public final class SeqNoGenerator {
    private static final SeqNoGenerator PACKETS = new SeqNoGenerator();
    private static final SeqNoGenerator SASHIMIS = new SeqNoGenerator();
    private static final SeqNoGenerator HELLOS = new SeqNoGenerator();

    private final AtomicInteger seq = new AtomicInteger(0);

    private SeqNoGenerator() {
    }

    /** Packet numbers. */
    public static SeqNoGenerator getMe() {
        return PACKETS;
    }

    /** Sashimi (command) numbers. */
    public static SeqNoGenerator getSashimiInstance() {
        return SASHIMIS;
    }

    /** Same as getSashimiInstance. */
    public static SeqNoGenerator getInstance() {
        return SASHIMIS;
    }

    public static SeqNoGenerator getHelloInstance() {
        return HELLOS;
    }

    public int nextSeqNo() {
        int next = seq.incrementAndGet();
        if (next <= 0) {
            seq.compareAndSet(next, 1);
            next = seq.incrementAndGet();
        }
        return next;
    }

    public int getSharkSendSeq() {
        return nextSeqNo();
    }

    /** 1..127, for the one-byte hello packet. */
    public byte nextHelloSeq() {
        return (byte) ((nextSeqNo() - 1) % 127 + 1);
    }
}
