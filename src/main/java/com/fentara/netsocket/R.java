package com.fentara.netsocket;

public final class R {
    public static final class attr {
        public static final int font=0x7f0300b1;
        public static final int fontProviderAuthority=0x7f0300b3;
        public static final int fontProviderCerts=0x7f0300b4;
        public static final int fontProviderFetchStrategy=0x7f0300b5;
        public static final int fontProviderFetchTimeout=0x7f0300b6;
        public static final int fontProviderPackage=0x7f0300b7;
        public static final int fontProviderQuery=0x7f0300b8;
        public static final int fontStyle=0x7f0300b9;
        public static final int fontWeight=0x7f0300ba;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f040000;
    }
    public static final class color {
        public static final int notification_action_color_filter=0x7f0500b5;
        public static final int notification_icon_bg_color=0x7f0500b6;
        public static final int notification_material_background_media_default_color=0x7f0500b7;
        public static final int primary_text_default_material_dark=0x7f0500c8;
        public static final int ripple_material_light=0x7f0500cf;
        public static final int secondary_text_default_material_dark=0x7f0500d0;
        public static final int secondary_text_default_material_light=0x7f0500d1;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004a;
        public static final int activity_vertical_margin=0x7f06004b;
        public static final int compat_button_inset_horizontal_material=0x7f06006c;
        public static final int compat_button_inset_vertical_material=0x7f06006d;
        public static final int compat_button_padding_horizontal_material=0x7f06006e;
        public static final int compat_button_padding_vertical_material=0x7f06006f;
        public static final int compat_control_corner_material=0x7f060070;
        public static final int notification_action_icon_size=0x7f0600c2;
        public static final int notification_action_text_size=0x7f0600c3;
        public static final int notification_big_circle_margin=0x7f0600c4;
        public static final int notification_content_margin_start=0x7f0600c5;
        public static final int notification_large_icon_height=0x7f0600c6;
        public static final int notification_large_icon_width=0x7f0600c7;
        public static final int notification_main_column_padding_top=0x7f0600c8;
        public static final int notification_media_narrow_margin=0x7f0600c9;
        public static final int notification_right_icon_size=0x7f0600ca;
        public static final int notification_right_side_padding_top=0x7f0600cb;
        public static final int notification_small_icon_background_padding=0x7f0600cc;
        public static final int notification_small_icon_size_as_large=0x7f0600cd;
        public static final int notification_subtext_size=0x7f0600ce;
        public static final int notification_top_pad=0x7f0600cf;
        public static final int notification_top_pad_large_text=0x7f0600d0;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f07016d;
        public static final int notification_action_background=0x7f0701c5;
        public static final int notification_bg=0x7f0701c6;
        public static final int notification_bg_low=0x7f0701c7;
        public static final int notification_bg_low_normal=0x7f0701c8;
        public static final int notification_bg_low_pressed=0x7f0701c9;
        public static final int notification_bg_normal=0x7f0701ca;
        public static final int notification_bg_normal_pressed=0x7f0701cb;
        public static final int notification_icon_background=0x7f0701cc;
        public static final int notification_template_icon_bg=0x7f0701cd;
        public static final int notification_template_icon_low_bg=0x7f0701ce;
        public static final int notification_tile_bg=0x7f0701cf;
        public static final int notify_panel_notification_icon_bg=0x7f0701d0;
    }
    public static final class layout {
        public static final int activity_main=0x7f0a009a;
        public static final int notification_action=0x7f0a0212;
        public static final int notification_action_tombstone=0x7f0a0213;
        public static final int notification_media_action=0x7f0a0214;
        public static final int notification_media_cancel_action=0x7f0a0215;
        public static final int notification_template_big_media=0x7f0a0216;
        public static final int notification_template_big_media_custom=0x7f0a0217;
        public static final int notification_template_big_media_narrow=0x7f0a0218;
        public static final int notification_template_big_media_narrow_custom=0x7f0a0219;
        public static final int notification_template_custom_big=0x7f0a021a;
        public static final int notification_template_icon_group=0x7f0a021b;
        public static final int notification_template_lines_media=0x7f0a021c;
        public static final int notification_template_media=0x7f0a021d;
        public static final int notification_template_media_custom=0x7f0a021e;
        public static final int notification_template_part_chronometer=0x7f0a021f;
        public static final int notification_template_part_time=0x7f0a0220;
    }
    public static final class id {
        public static final int action0=0x7f08000f;
        public static final int action_container=0x7f080019;
        public static final int action_divider=0x7f08001b;
        public static final int action_image=0x7f08001d;
        public static final int action_settings=0x7f080026;
        public static final int action_text=0x7f080027;
        public static final int actions=0x7f080029;
        public static final int async=0x7f08005b;
        public static final int blocking=0x7f08007c;
        public static final int cancel_action=0x7f0800c2;
        public static final int chronometer=0x7f080112;
        public static final int end_padder=0x7f0801b5;
        public static final int forever=0x7f080223;
        public static final int icon=0x7f0802a2;
        public static final int icon_group=0x7f0802a9;
        public static final int info=0x7f0802cf;
        public static final int italic=0x7f0802d5;
        public static final int line1=0x7f080387;
        public static final int line3=0x7f080388;
        public static final int media_actions=0x7f0803f0;
        public static final int normal=0x7f080465;
        public static final int notification_background=0x7f08047a;
        public static final int notification_main_column=0x7f08047b;
        public static final int notification_main_column_container=0x7f08047c;
        public static final int right_icon=0x7f08052f;
        public static final int right_side=0x7f080530;
        public static final int status_bar_latest_event_content=0x7f0805ba;
        public static final int text=0x7f0805dc;
        public static final int text2=0x7f0805de;
        public static final int time=0x7f0805ef;
        public static final int title=0x7f0805f2;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f090004;
        public static final int status_bar_notification_info_maxnum=0x7f09000a;
    }
    public static final class menu {
        public static final int main=0x7f0b0004;
    }
    public static final class string {
        public static final int action_settings=0x7f0e0063;
        public static final int app_name=0x7f0e006b;
        public static final int hello_world=0x7f0e01d5;
        public static final int status_bar_notification_info_overflow=0x7f0e029a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0f0006;
        public static final int AppTheme=0x7f0f0007;
        public static final int TextAppearance_Compat_Notification=0x7f0f011b;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0f011c;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0f011d;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0f011e;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0f011f;
        public static final int TextAppearance_Compat_Notification_Media=0x7f0f0120;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0f0121;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0f0122;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0f0123;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0f0124;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0f019c;
        public static final int Widget_Compat_NotificationActionText=0x7f0f019d;
    }
    public static final class styleable {
        public static final int[] FontFamily={
            0x7f0300b3, 0x7f0300b4, 0x7f0300b5, 0x7f0300b6,
            0x7f0300b7, 0x7f0300b8
        };
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int[] FontFamilyFont={
            0x7f0300b1, 0x7f0300b9, 0x7f0300ba
        };
        public static final int FontFamilyFont_font=0;
        public static final int FontFamilyFont_fontStyle=1;
        public static final int FontFamilyFont_fontWeight=2;
    };
}
