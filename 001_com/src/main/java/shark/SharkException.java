/*
 * Checked exception carrying only a message string, with a fixed serialization id.
 */
package shark;

public final class SharkException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SharkException(String message)
  {
    super(message);
  }
}
