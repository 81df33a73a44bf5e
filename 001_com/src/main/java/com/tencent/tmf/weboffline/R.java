package com.tencent.tmf.weboffline;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131034186;
        public static final int colorPrimary = 2131034190;
        public static final int colorPrimaryDark = 2131034192;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623945;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755040;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820554;

        private style() {
        }
    }
}
