package com.ixtazo.lib.ersdk;

public final class R {

    /**
     * Constructor is private to prevent the instantiation of this class
     */
    private R() {
    }

    public static final class id {
        public static final int webViewSurvey = 2131297604;

        /**
         * Constructor is private to prevent the instantiation of this class
         */
        private id() {
        }
    }


    public static final class string {
        public static final int app_name = 2131755078;
        public static final int er_sdk_zip_url = 2131755079;
        public static final int er_sdk_connection_check_url = 2131755080;

        /**
         * Constructor is private to prevent the instantiation of this class
         */
        private string() {
        }
    }

    public static final class color {
        public static final int transparent = 2131100092;

        /**
         * Constructor is private to prevent the instantiation of this class
         */
        private color() {
        }
    }

    public static final class layout {
        public static final int layout_survey = 2131493037;

        /**
         * Constructor is private to prevent initialization
         */
        private layout() {
        }
    }

    public static final class style {
        public static final int Theme_Transparent = 2131821121;

        /**
         * Constructor is private to prevent the instantiation of this class
         */
        private style() {
        }
    }
}
