package smi.feng.gao;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin = 0x7f060052;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 0x7f070073;
    }

    public static final class id {
        private id() {
        }

        public static final int action_settings = 0x7f080039;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7f0b001c;
    }

    public static final class menu {
        private menu() {
        }

        public static final int main = 0x7f0c0001;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 0x7f0d0025;
        public static final int app_name = 0x7f0d0027;
        public static final int hello_world = 0x7f0d005c;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f0e0005;
        public static final int AppTheme = 0x7f0e0006;
    }
}
