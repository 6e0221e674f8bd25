package com.example.gif;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 0x7f010002;
        public static final int gifSource = 0x7f010000;
        public static final int isOpaque = 0x7f010001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int ag = 0x7f020006;
        public static final int ic_launcher = 0x7f020069;
        public static final int load = 0x7f02008d;
        public static final int loading_refresh_icon = 0x7f0200a9;
    }
    public static final class id {
        public static final int action_settings = 0x7f090123;
        public static final int textView1 = 0x7f090059;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030009;
    }
    public static final class menu {
        public static final int main = 0x7f0b0001;
    }
    public static final class string {
        public static final int action_settings = 0x7f060001;
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int[] GifTextureView = { 0x7f010000, 0x7f010001 };
        public static final int[] GifView = { 0x7f010002 };
    }
}
