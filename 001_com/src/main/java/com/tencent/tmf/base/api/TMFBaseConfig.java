/*
 * Immutable settings made through the nested Builder: a debug flag and an IShark instance, both
 * copied from the builder when build is called.
 */
package com.tencent.tmf.base.api;

import com.tencent.tmf.shark.api.IShark;

public class TMFBaseConfig {

    private boolean debug;
    
    private IShark shark;
    
    public boolean isDebug() {
        return debug;
    }

    public IShark getShark() {
        return shark;
    }
    
    private TMFBaseConfig(Builder builder) {
        this.debug = builder.debug;
        this.shark = builder.shark;
    }

    /**
     * Fields that are never set keep Java defaults, so debug is false and shark is null; each
     * setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private boolean debug;
        private IShark shark;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder shark(IShark shark) {
            this.shark = shark;
            return this;
        }

        public TMFBaseConfig build() {
            return new TMFBaseConfig(this);
        }
    }
}
