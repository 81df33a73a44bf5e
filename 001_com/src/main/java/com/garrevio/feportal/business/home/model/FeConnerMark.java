/*
 * Holds one shared instance with a listener slot, through which a parent id can be passed on to
 * whoever sets the listener.
 */
package com.garrevio.feportal.business.home.model;

public class FeConnerMark {
    public volatile static FeConnerMark instance = new FeConnerMark();

    public static FeConnerMark getInstance() {
        return instance;
    }

    public FeNotifyInterface feNotifyInterface;

    public interface FeNotifyInterface{
        public void notifyUpdate(String parentId);
    }
}
