package com.tencent.tmf.upgrade;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int colorPrimary = 2131034190;

        public static final int colorPrimaryDark = 2131034192;

        public static final int colorAccent = 2131034186;

    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int ic_launcher = 2131623945;

    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131755040;

    }

}
