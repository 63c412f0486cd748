package com.velderix.crosspromotiontest;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131296282;
        public static final int activity_vertical_margin=2131296337;
    }
    public static final class drawable {
        public static final int buttonbg=2130837580;
        public static final int buttonbg_2=2130837581;
        public static final int buttonbg_6=2130837582;
        public static final int closebg=2130837638;
        public static final int ic_launcher=2130837731;
        public static final int image=2130837846;
        public static final int play_logo=2130837875;
        public static final int test_image=2130837919;
    }
    public static final class id {
        public static final int button_install=2131624222;
        public static final int button_nothanks=2131624221;
        public static final int image_adbg=2131624214;
        public static final int image_play=2131624216;
        public static final int layout=2131624217;
        public static final int layout_buttons=2131624220;
        public static final int layout_parent=2131624213;
        public static final int layout_relative=2131624215;
        public static final int layout_text=2131624218;
        public static final int text_appname=2131624219;
        public static final int text_description=2131624223;
    }
    public static final class layout {
        public static final int reward_template_8=2130968639;
        public static final int reward_template_9=2130968640;
    }
    public static final class string {
        public static final int action_settings=2131230868;
        public static final int app_name=2131230875;
        public static final int description_bengali=2131230879;
        public static final int description_english=2131230880;
        public static final int description_gujarathi=2131230881;
        public static final int description_hindi=2131230882;
        public static final int description_kannada=2131230883;
        public static final int description_malayalam=2131230884;
        public static final int description_marathi=2131230885;
        public static final int description_odia=2131230886;
        public static final int description_tamil=2131230887;
        public static final int description_telugu=2131230888;
        public static final int hello_world=2131230900;
    }
}
