package eu.briratra.obd.reader;

public final class R {
    private R() {}

    public static final class array {
        public static final int update_entries = 2130903040;
        public static final int update_entries_value = 2130903041;

        private array() {}
    }

    public static final class drawable {
        public static final int car = 2131230872;
        public static final int compass = 2131230898;
        public static final int ic_launcher = 2131231047;
        public static final int icon = 2131231050;
        public static final int mpg = 2131231216;
        public static final int pump = 2131231300;
        public static final int temp = 2131231373;

        public static final int accel_gauge = 2131230805;
        public static final int coolant_gauge = 2131230906;

        private drawable() {}
    }

    public static final class id {
        public static final int accel_gauge_shape = 2131296266;
        public static final int air_temp_text = 2131296296;
        public static final int avg_fuel_econ_lbl = 2131296333;
        public static final int command_linear_view = 2131296476;
        public static final int command_result_text = 2131296477;
        public static final int command_spinner = 2131296478;
        public static final int command_txt_scroll = 2131296479;
        public static final int coolant_gauge = 2131296502;
        public static final int coolant_gauge_shape = 2131296503;
        public static final int data_scroll = 2131296517;
        public static final int inst_fuel_econ_text = 2131296712;
        public static final int run_time_text = 2131297002;
        public static final int vehicle_view = 2131297324;

        public static final int compass_text = 2131296483;
        public static final int data_table = 2131296518;
        public static final int fuel_econ_text = 2131296636;
        public static final int protocol_text = 2131296941;
        public static final int rpm_text = 2131297001;
        public static final int spd_text = 2131297136;

        private id() {}
    }

    public static final class layout {
        public static final int command = 2131427416;

        public static final int main = 2131427515;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131624036;
        public static final int command_list = 2131624120;
        public static final int notification_label = 2131624421;
        public static final int service_started = 2131624567;
        public static final int service_stopped = 2131624569;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689480;
        public static final int AppTheme = 2131689481;

        private style() {}
    }

    public static final class xml {
        public static final int preferences = 2131820548;

        private xml() {}
    }
}
