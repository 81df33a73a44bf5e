/* Stand-in for the image picker library (Matisse), repackaged here: told when "original image" is checked. */
package shark;

public interface bbu {
    void onCheck(boolean isChecked);
}
