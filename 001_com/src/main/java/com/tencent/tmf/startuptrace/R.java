package com.tencent.tmf.startuptrace;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755040;

        private string() {
        }
    }
}
