package com.garrevio.feportal.component.conch;

/**
 * Made once by the home screen. The first commit holds no cloud command for it to register, so
 * making it has no effect.
 */
public class FeTestConchPush {
    public FeTestConchPush() {
    }
}
