package shark;

/**
 * The gateway client's log under the name some files use; the methods are Logger3's.
 */
public final class SharkLog extends Logger3 {
}
