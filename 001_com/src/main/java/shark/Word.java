package shark;

/**
 * One unit of recorded input: a piece of text, given back by toString.
 */
public class Word {
    private final String mText;

    public Word(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
