package com.garrevio.feportal.component.video;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The player's media engine. The Exo engine is not to be had here, so it plays through the player
 * library's engine on android.media.MediaPlayer.
 */
public class JZMediaExo extends JZMediaSystem {
    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
