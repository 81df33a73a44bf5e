package shark;

public final class PatchOptions
{
  public boolean optionA;
  public boolean optionB;
  public boolean optionC;
  public boolean optionD;

  private PatchOptions()
  {
  }

  /**
   * Copies all four flags from the builder.
   */
  private PatchOptions(PatchOptions.Builder paramBuilder)
  {
    this.optionA = paramBuilder.optionA;
    this.optionB = paramBuilder.optionB;
    this.optionC = paramBuilder.optionC;
    this.optionD = paramBuilder.optionD;
  }

  /**
   * All flags default to false. optionD is package-private, unlike the other three.
   */
  public static final class Builder
  {
    public boolean optionA = false;
    public boolean optionB = false;
    public boolean optionC = false;
    boolean optionD = false;
  }
}
