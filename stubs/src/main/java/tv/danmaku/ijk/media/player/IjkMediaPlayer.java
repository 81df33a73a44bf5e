/*
 * Stand-in for the ijk media player's native loader. Its native libraries do not exist here, so loading
 * them does nothing and playback goes through the engine the caller hands to the player.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
