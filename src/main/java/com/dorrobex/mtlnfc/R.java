package com.dorrobex.mtlnfc;

public final class R {
	private R() {
	}

	public static final class anim {
		public static final int mtlnfc_activity_bottom_in = 0x7f010015;
		public static final int mtlnfc_activity_bottom_out = 0x7f010016;
		public static final int mtlnfc_share_cycle = 0x7f010017;
		public static final int mtlnfc_textview_shake = 0x7f010018;

		private anim() {
		}
	}

	public static final class color {
		public static final int mtlnfc_bg = 0x7f0500aa;
		public static final int mtlnfc_black = 0x7f0500ab;
		public static final int mtlnfc_blue = 0x7f0500ac;
		public static final int mtlnfc_gray_55 = 0x7f0500ad;
		public static final int mtlnfc_gray_99 = 0x7f0500ae;
		public static final int mtlnfc_red = 0x7f0500af;
		public static final int mtlnfc_transparent = 0x7f0500b0;
		public static final int mtlnfc_white = 0x7f0500b1;

		private color() {
		}
	}

	public static final class drawable {
		public static final int mtlnfc_corner_textview = 0x7f070136;
		public static final int mtlnfc_default = 0x7f070137;
		public static final int mtlnfc_dialog_background = 0x7f070138;

		private drawable() {
		}
	}

	public static final class id {
		public static final int mDialogVg = 0x7f08023c;
		public static final int root = 0x7f08031b;
		public static final int tv_cancel = 0x7f080418;
		public static final int tv_tips = 0x7f080434;

		private id() {
		}
	}

	public static final class layout {
		public static final int mtlnfc_activity_new = 0x7f0a0061;

		private layout() {
		}
	}

	public static final class string {
		public static final int mtlnfc_cancel = 0x7f0d00b6;
		public static final int mtlnfc_nfc_not_open = 0x7f0d00b7;
		public static final int mtlnfc_nfc_not_support = 0x7f0d00b8;
		public static final int mtlnfc_tips = 0x7f0d00b9;
		public static final int mtlnfc_title = 0x7f0d00ba;

		private string() {
		}
	}

	public static final class style {
		public static final int mtlnfc_animbottom = 0x7f0e0186;
		public static final int mtlnfc_bottom_activity_style = 0x7f0e0187;

		private style() {
		}
	}
}
