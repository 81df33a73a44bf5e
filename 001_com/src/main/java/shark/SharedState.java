package shark;

public final class SharedState {
  /**
   * The upgrade check bit given to UpgradeService.init; nothing here guards concurrent updates.
   */
  public static int checkBit = 0;
}
