/*
 * Base for holders of a LibWebPInterface; this default getter returns null whatever
 * mLibWebPInstance holds.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

public abstract class LibWrapper {
    public LibWebPInterface mLibWebPInstance = null;

    public LibWebPInterface getLibWebPInstance() {
        return null;
    }
}
