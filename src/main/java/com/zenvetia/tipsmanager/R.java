package com.zenvetia.tipsmanager;

public final class R {
    public static final class anim {
        public static final int disappear=2130968587;
        public static final int pump_top=2130968590;
    }
    public static final class drawable {
        public static final int cling=2130837692;
        public static final int cling_bleached=2130837693;
        public static final int ic_launcher=2130837868;
    }
    public static final class id {
        public static final int click_tips=2131623945;
        public static final int tips_animation=2131624377;
        public static final int tips_background=2131624371;
        public static final int tips_btn_OK=2131624376;
        public static final int tips_container=2131624372;
        public static final int tips_holder=2131624373;
        public static final int tips_layout=2131624370;
        public static final int tips_translate_anim=2131624378;
        public static final int tips_tv_description=2131624375;
        public static final int tips_tv_title=2131624374;
    }
    public static final class layout {
        public static final int popup_window=2130903144;
    }
    public static final class string {
        public static final int app_name=2131165274;
        public static final int button_ok=2131165275;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296386;
        public static final int AppTheme=2131296387;
        public static final int Animations=2131296383;
        public static final int Animations_PopDownMenu=2131296384;
        public static final int Animations_PopDownMenu_Reflect=2131296385;
        public static final int tips_button_style=2131296572;
    }
}
