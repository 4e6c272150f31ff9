package com.ixvatra.xiaoyoulite;

public final class R {
	private R() {}

	public static final class attr {
		public static final int font = 0x7f03012c;
		public static final int fontProviderAuthority = 0x7f03012e;
		public static final int fontProviderCerts = 0x7f03012f;
		public static final int fontProviderFetchStrategy = 0x7f030130;
		public static final int fontProviderFetchTimeout = 0x7f030131;
		public static final int fontProviderPackage = 0x7f030132;
		public static final int fontProviderQuery = 0x7f030133;
		public static final int fontStyle = 0x7f030135;
		public static final int fontWeight = 0x7f030137;

		private attr() {}
	}
	public static final class drawable {
		public static final int notification_action_background = 0x7f07013b;
		public static final int notification_bg = 0x7f07013c;
		public static final int notification_bg_low = 0x7f07013d;
		public static final int notification_bg_low_normal = 0x7f07013e;
		public static final int notification_bg_low_pressed = 0x7f07013f;
		public static final int notification_bg_normal = 0x7f070140;
		public static final int notification_bg_normal_pressed = 0x7f070141;
		public static final int notification_icon_background = 0x7f070142;
		public static final int notification_template_icon_bg = 0x7f070143;
		public static final int notification_template_icon_low_bg = 0x7f070144;
		public static final int notification_tile_bg = 0x7f070145;
		public static final int notify_panel_notification_icon_bg = 0x7f070146;
		public static final int pic_voice_white = 0x7f070148;
		public static final int xiaoyoulight_dialog_bg = 0x7f070379;
		public static final int xiaoyoulight_popup_black_bg = 0x7f07037a;

		private drawable() {}
	}
	public static final class id {
		public static final int action0 = 0x7f080033;
		public static final int action_container = 0x7f08003b;
		public static final int action_divider = 0x7f08003d;
		public static final int action_image = 0x7f08003e;
		public static final int action_text = 0x7f080044;
		public static final int actions = 0x7f08004c;
		public static final int async = 0x7f080079;
		public static final int blocking = 0x7f0800d2;
		public static final int cancel_action = 0x7f080106;
		public static final int chronometer = 0x7f080119;
		public static final int end_padder = 0x7f080183;
		public static final int forever = 0x7f08019d;
		public static final int icon = 0x7f0801ca;
		public static final int icon_group = 0x7f0801cd;
		public static final int info = 0x7f0801e5;
		public static final int italic = 0x7f0801eb;
		public static final int line1 = 0x7f080214;
		public static final int line3 = 0x7f080216;
		public static final int mDialogVg = 0x7f08023c;
		public static final int mView = 0x7f08023d;
		public static final int media_actions = 0x7f080245;
		public static final int normal = 0x7f080282;
		public static final int notification_background = 0x7f08028a;
		public static final int notification_main_column = 0x7f08028b;
		public static final int notification_main_column_container = 0x7f08028c;
		public static final int right_icon = 0x7f08030f;
		public static final int right_side = 0x7f080311;
		public static final int root = 0x7f08031b;
		public static final int status_bar_latest_event_content = 0x7f08038f;
		public static final int text = 0x7f0803b7;
		public static final int text2 = 0x7f0803b9;
		public static final int time = 0x7f0803c4;
		public static final int title = 0x7f0803c7;

		private id() {}
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f040000;

		private bool() {}
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f060062;
		public static final int compat_button_inset_vertical_material = 0x7f060063;
		public static final int compat_button_padding_horizontal_material = 0x7f060064;
		public static final int compat_button_padding_vertical_material = 0x7f060065;
		public static final int compat_control_corner_material = 0x7f060066;
		public static final int notification_action_icon_size = 0x7f0600b3;
		public static final int notification_action_text_size = 0x7f0600b4;
		public static final int notification_big_circle_margin = 0x7f0600b5;
		public static final int notification_content_margin_start = 0x7f0600b6;
		public static final int notification_large_icon_height = 0x7f0600b7;
		public static final int notification_large_icon_width = 0x7f0600b8;
		public static final int notification_main_column_padding_top = 0x7f0600b9;
		public static final int notification_media_narrow_margin = 0x7f0600ba;
		public static final int notification_right_icon_size = 0x7f0600bb;
		public static final int notification_right_side_padding_top = 0x7f0600bc;
		public static final int notification_small_icon_background_padding = 0x7f0600bd;
		public static final int notification_small_icon_size_as_large = 0x7f0600be;
		public static final int notification_subtext_size = 0x7f0600bf;
		public static final int notification_top_pad = 0x7f0600c0;
		public static final int notification_top_pad_large_text = 0x7f0600c1;

		private dimen() {}
	}
	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f090003;
		public static final int status_bar_notification_info_maxnum = 0x7f090006;

		private integer() {}
	}
	public static final class string {
		public static final int parameter_empty = 0x7f0d00c1;
		public static final int status_bar_notification_info_overflow = 0x7f0d01ba;

		private string() {}
	}
	public static final class color {
		public static final int notification_action_color_filter = 0x7f0500b5;
		public static final int notification_icon_bg_color = 0x7f0500b6;
		public static final int notification_material_background_media_default_color = 0x7f0500b7;
		public static final int primary_text_default_material_dark = 0x7f0500c5;
		public static final int ripple_material_light = 0x7f0500f2;
		public static final int secondary_text_default_material_dark = 0x7f0500fc;
		public static final int secondary_text_default_material_light = 0x7f0500fd;
		public static final int transparent = 0x7f050112;
		public static final int white = 0x7f050114;

		private color() {}
	}
	public static final class anim {
		public static final int ixvatra_activity_bottom_in = 0x7f01003e;
		public static final int ixvatra_activity_bottom_out = 0x7f01003f;
		public static final int xy_no_animation = 0x7f010040;
		public static final int xy_slide_in_from_right = 0x7f010041;
		public static final int xy_slide_out_to_left = 0x7f010042;
		public static final int xy_slide_out_to_right = 0x7f010043;

		private anim() {}
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x7f0e0104;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0105;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e0106;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0107;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e0108;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0109;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0e010a;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e010b;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0e010c;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e010d;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0e017c;
		public static final int Widget_Compat_NotificationActionText = 0x7f0e017d;
		public static final int transparent_alert_dialog = 0x7f0e018a;
		public static final int ixvatra_fullscreentranslution = 0x7f0e018c;

		private style() {}
	}
	public static final class layout {
		public static final int notification_action = 0x7f0a0062;
		public static final int notification_action_tombstone = 0x7f0a0063;
		public static final int notification_media_action = 0x7f0a0064;
		public static final int notification_media_cancel_action = 0x7f0a0065;
		public static final int notification_template_big_media = 0x7f0a0066;
		public static final int notification_template_big_media_custom = 0x7f0a0067;
		public static final int notification_template_big_media_narrow = 0x7f0a0068;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a0069;
		public static final int notification_template_custom_big = 0x7f0a006a;
		public static final int notification_template_icon_group = 0x7f0a006b;
		public static final int notification_template_lines_media = 0x7f0a006c;
		public static final int notification_template_media = 0x7f0a006d;
		public static final int notification_template_media_custom = 0x7f0a006e;
		public static final int notification_template_part_chronometer = 0x7f0a006f;
		public static final int notification_template_part_time = 0x7f0a0070;
		public static final int xiaoyoulight_superwebview_dialog = 0x7f0a00b2;
		public static final int xiaoyoulight_superwebview_layout = 0x7f0a00b3;

		private layout() {}
	}
	public static final class mipmap {
		public static final int robot_background_logo = 0x7f0b00bf;

		private mipmap() {}
	}
	public static final class styleable {
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamily_fontProviderSystemFontFamily = 6;
		public static final int FontFamily[] = {
			0x7f03012e, 0x7f03012f, 0x7f030130, 0x7f030131,
			0x7f030132, 0x7f030133, 0x7f030134
		};
		public static final int FontFamilyFont[] = {
			0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
			0x01010570, 0x7f03012c, 0x7f030135, 0x7f030136,
			0x7f030137, 0x7f03034e
		};

		private styleable() {}
	}
}
