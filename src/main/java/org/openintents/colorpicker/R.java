package org.openintents.colorpicker;

public final class R {
    public static final class array {
        /**
         * people who developed the app
         */
        public static final int about_authors = 0x7f0a0000;

        /**
         * people who wrote the documentation files
         */
        public static final int about_documenters = 0x7f0a0001;
        public static final int about_artists=0x7f0a0002;
        
        /**
         * translater credits
         */
        public static final int about_translators = 0x7f0a0003;
    }

    public static final class color {
        public static final int blue = 0x7f080000;
        public static final int semi_transparent = 0x7f080001;
    }

    public static final class drawable {
        public static final int background_semi_transparent=0x7f020009;
        public static final int icon_colorpicker=0x7f020004;
    }
    public static final class id {
        public static final int background = 0x7f0b0003;
        public static final int button_clear_history=0x7f0b0027;
        public static final int colorcircle=0x7f0b0005;
        public static final int empty_gridview_text=0x7f0b0026;
        public static final int saturation=0x7f0b0004;
        public static final int text = 0x7f0b0018;
        public static final int value=0x7f0b0006;
    }

    public static final class layout {
        public static final int color_swatch=0x7f030001;
        public static final int colorpicker=0x7f030002;
        public static final int infoactivity=0x7f030007;
        public static final int recentcolors=0x7f030009;
    }

    public static final class raw {
        public static final int license_short = 0x7f070000;
        public static final int recent_changes = 0x7f070002;
    }

    public static final class string {
        /**
         * translator credits
         */
        public static final int about_translators = 0x7f090000;

        public static final int about_comments = 0x7f090001;
        public static final int color_picker=0x7f090003;
        public static final int recent_colors_condensed=0x7f090004;
        public static final int recent_colors=0x7f090005;
        public static final int recent_colors_expanded=0x7f090006;
        public static final int recent_colors_clear_history=0x7f090007;
        public static final int recent_colors_empty=0x7f090008;
        public static final int confirm_color_title=0x7f090009;
        public static final int confirm_color_message=0x7f09000a;
        public static final int about=0x7f09000b;
        public static final int aboutapp_not_available=0x7f09000c;
        public static final int aboutapp_get=0x7f09000d;
        public static final int title_app_flashlight=0x7f090010;
        public static final int info_app_flashlight=0x7f09000f;
        public static final int update_error=0x7f09000e;
        public static final int title_app_spiral_wallpaper=0x7f090012;
        public static final int info_app_spiral_wallpaper=0x7f090011;
        public static final int title_app_bettr_flickr=0x7f090014;
        public static final int info_app_bettr_flickr=0x7f090013;
        public static final int title_app_character_gen=0x7f090016;
        public static final int info_app_character_gen=0x7f090015;
        public static final int aboutapp_market_uri=0x7f090022;
        public static final int aboutapp_developer_uri=0x7f090023;
        public static final int info_activity_text=0x7f090017;
        public static final int info_launch=0x7f090018;
        public static final int info_not_available=0x7f090019;
        public static final int info_get=0x7f09001a;        
        public static final int about_copyright=0x7f09001b;        
        public static final int about_website_url=0x7f09001c;
        public static final int about_email=0x7f09001d;
        public static final int update_app_url=0x7f09001e;
        public static final int update_app_developer_url=0x7f09001f;
        public static final int update_checker_url=0x7f090020;
        public static final int update_checker_developer_url=0x7f090021;
        
        public static final int oi_name=0x7f090002;
    }
    public static final class xml {
        public static final int about = 0x7f060000;
    }
}
