package shark;

/**
 * The text a secure-keyboard key sends: the key's magic char, not the char shown on it.
 */
public class MagicText extends Word {
    public MagicText(String text) {
        super(text);
    }
}
