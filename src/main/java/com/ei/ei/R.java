package com.ei.ei;

public final class R {
    public static final class anim {
        public static final int loading_animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060005;
        public static final int blue=0x7f060002;
        public static final int cfcfcf=0x7f060014;
        public static final int crop_background=0x7f060012;
        public static final int gray=0x7f060006;
        public static final int gray_black=0x7f06000a;
        public static final int gray_light=0x7f060008;
        public static final int gray_low=0x7f060009;
        public static final int gray_white=0x7f060007;
        public static final int green=0x7f060001;
        public static final int gridview_cell_bg_0=0x7f060018;
        public static final int gridview_cell_bg_1=0x7f060017;
        public static final int head=0x7f060013;
        public static final int header_title=0x7f06001d;
        public static final int lib_action_remark=0x7f06001e;
        public static final int lib_bg=0x7f06001c;
        public static final int list_divider=0x7f06000f;
        public static final int orange=0x7f06000e;
        public static final int orange_runo=0x7f06000c;
        public static final int pink=0x7f06000d;
        public static final int red=0x7f060000;
        public static final int rqzj_content_backgroup=0x7f060019;
        public static final int today_oil_left=0x7f060015;
        public static final int today_oil_middle=0x7f060016;
        public static final int top=0x7f06001a;
        public static final int transparent=0x7f060010;
        public static final int video_bg=0x7f06001b;
        public static final int video_type=0x7f06001f;
        public static final int white=0x7f060003;
        public static final int white_snow=0x7f060004;
        public static final int window_bg=0x7f060011;
        public static final int yellow=0x7f06000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int btn_bg=0x7f020000;
        public static final int choose_seekbar_style3=0x7f020001;
        public static final int icon60=0x7f020002;
        public static final int loading=0x7f020003;
        public static final int loading_bg=0x7f020004;
        public static final int loading_d=0x7f020005;
        public static final int logo512=0x7f020006;
        public static final int set_pop_bottombg=0x7f020007;
        public static final int set_pop_hr=0x7f020008;
        public static final int set_pop_topbg=0x7f020009;
        public static final int toast_bg=0x7f02000a;
    }
    public static final class id {
        public static final int btn_cancel=0x7f0a0005;
        public static final int btn_no=0x7f0a000b;
        public static final int btn_yes=0x7f0a0009;
        public static final int ll_no=0x7f0a000a;
        public static final int ll_yes=0x7f0a0008;
        public static final int pb_down=0x7f0a0001;
        public static final int tv_content=0x7f0a0007;
        public static final int tv_down_speed=0x7f0a0003;
        public static final int tv_info=0x7f0a0000;
        public static final int tv_package=0x7f0a0004;
        public static final int tv_tipInfo=0x7f0a0002;
        public static final int tv_version=0x7f0a0006;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_toast=0x7f030001;
        public static final int down_progressbar=0x7f030002;
        public static final int down_updatetip=0x7f030003;
        public static final int wel=0x7f030004;
    }
    public static final class string {
        public static final int action_settings=0x7f080002;
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
    }
    public static final class style {
        public static final int bigger_white_bold=0x7f090001;
        public static final int loading_dialog=0x7f090000;
        public static final int set_update_button=0x7f090004;
        public static final int set_update_pop=0x7f090003;
        public static final int set_update_press=0x7f090002;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
