/*
 * Declares a byte-array transform pair: encrypt, and decrypt its output.
 */
package shark;

public abstract interface ByteCipher
{
  public abstract byte[] encrypt(byte[] plain);

  public abstract byte[] decrypt(byte[] encrypted);
}
