/* Stand-in for the image picker library (Matisse), repackaged here: its image engine (the picker stand-in lists names, not thumbnails). */
package shark;

public class bbe {
}
