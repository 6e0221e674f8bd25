package org.obrovo.app.imagelib;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int thumnail_default_height=0x7f050003;
        public static final int thumnail_default_width=0x7f050002;
        public static final int title_text_size=0x7f050004;
    }
    public static final class drawable {
        public static final int friends_sends_pictures_no=0x7f020046;
        public static final int friends_sends_pictures_select_icon_selected=0x7f020047;
        public static final int friends_sends_pictures_select_icon_unselected=0x7f020048;
        public static final int ic_del=0x7f020068;
        public static final int ic_launcher=0x7f020069;
        public static final int ic_switcher_menu=0x7f020077;
        public static final int icon_addpic_focused=0x7f02007a;
        public static final int icon_bg_red_num=0x7f02007e;
        public static final int image_remove=0x7f020085;
        public static final int pictures_select_icon=0x7f0200e3;
        public static final int tk_photo=0x7f020175;
        public static final int yt_btn_back_normal=0x7f02017e;
    }
    public static final class id {
        public static final int album=0x7f090073;
        public static final int album_ck=0x7f09011a;
        public static final int album_count=0x7f090119;
        public static final int album_image=0x7f090117;
        public static final int album_name=0x7f090118;
        public static final int back=0x7f09003c;
        public static final int buttombanner=0x7f090112;
        public static final int child_checkbox=0x7f090116;
        public static final int child_grid=0x7f090113;
        public static final int child_image=0x7f090115;
        public static final int complete=0x7f09003d;
        public static final int delete=0x7f090053;
        public static final int framelayout=0x7f090068;
        public static final int horizon_layout=0x7f090114;
        public static final int horizon_listview=0x7f090040;
        public static final int image=0x7f09008f;
        public static final int image_selector=0x7f0900f3;
        public static final int imagebrowser_ptv_page=0x7f090054;
        public static final int imagebrowser_svp_pager=0x7f090052;
        public static final int img_item=0x7f0900b3;
        public static final int img_list_item=0x7f090038;
        public static final int img_list_item_del=0x7f0900b4;
        public static final int list=0x7f090037;
        public static final int menu_settings=0x7f090122;
        public static final int preview=0x7f09006d;
        public static final int text_list_item=0x7f090039;
        public static final int title=0x7f09003b;
        public static final int topbanner=0x7f09003a;
    }
    public static final class layout {
        public static final int activity_imagebrowser=0x7f030007;
        public static final int horizontal_list_item=0x7f030025;
        public static final int item_publish=0x7f030030;
        public static final int publish=0x7f030037;
        public static final int the_picture_selection=0x7f030048;
        public static final int the_picture_selection_h=0x7f030049;
        public static final int the_picture_selection_item=0x7f03004a;
        public static final int the_picture_selection_pop=0x7f03004b;
        public static final int the_picture_selection_pop_item=0x7f03004c;
    }
    public static final class menu {
        public static final int activity_main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
