package shark;

public final class SharedState {
  /**
   * Process-wide mutable counter starting at 0; nothing here guards concurrent updates.
   */
  public static int counter = 0;
}
