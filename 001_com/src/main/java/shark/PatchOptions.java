/*
 * Holds four character-class flags copied from a Builder; the private no-argument constructor
 * leaves the Builder-based one as the public way in.
 */
package shark;

public final class PatchOptions
{
  public boolean digits;
  public boolean lowercase;
  public boolean uppercase;
  public boolean special;

  private PatchOptions()
  {
  }

  /**
   * Copies the flags once, so later changes to the builder don't reach this instance.
   */
  public PatchOptions(PatchOptions.Builder builder)
  {
    this.digits = builder.digits;
    this.lowercase = builder.lowercase;
    this.uppercase = builder.uppercase;
    this.special = builder.special;
  }

  /**
   * All flags default to false. special is package-private, unlike the other three.
   */
  public static final class Builder
  {
    public boolean digits = false;
    public boolean lowercase = false;
    public boolean uppercase = false;
    boolean special = false;
  }
}
