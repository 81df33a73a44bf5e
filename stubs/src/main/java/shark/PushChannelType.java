package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): the other phone makers' channels it can assemble. */
public enum PushChannelType {
    ASSEMBLE_PUSH_FTOS
}
