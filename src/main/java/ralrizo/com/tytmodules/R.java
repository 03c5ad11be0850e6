package ralrizo.com.tytmodules;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int app_icon = 2130771968;
    }

    public static final class string {
        private string() {
        }

        public static final int checkin_message_no = 2130837504;
        public static final int checkin_message_thank_you = 2130837505;
        public static final int checkin_message_yes = 2130837506;
        public static final int loading = 2130837507;
        public static final int tyt_app_name = 2130837508;
        public static final int tyt_exit_app_toast = 2130837509;
        public static final int tytlib_cur_language = 2130837510;
        public static final int tytlib_share_via = 2130837511;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 2130903040;
        public static final int data_extraction_rules = 2130903041;
    }
}
