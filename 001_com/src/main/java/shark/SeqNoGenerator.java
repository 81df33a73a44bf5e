package shark;

/**
 * The gateway client's sequence numbers (IdGenerator): one for packets, one for sashimis
 * (commands) and one (bytes) for the one-byte TCP hello/heartbeat packets. None is 0, which marks
 * a push in a reply.
 */
public final class SeqNoGenerator {
    private static final IdGenerator PACKETS = new IdGenerator();
    private static final IdGenerator SASHIMIS = new IdGenerator();
    private static final IdGenerator.ByteSequence HELLOS = new IdGenerator.ByteSequence();

    private SeqNoGenerator() {
    }

    /** Packet numbers. */
    public static IdGenerator getMe() {
        return PACKETS;
    }

    /** Sashimi (command) numbers. */
    public static IdGenerator getSashimiInstance() {
        return SASHIMIS;
    }

    /** Same as getSashimiInstance. */
    public static IdGenerator getInstance() {
        return SASHIMIS;
    }

    public static IdGenerator.ByteSequence getHelloInstance() {
        return HELLOS;
    }
}
