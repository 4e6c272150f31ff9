package com.dorrobex.hwsdk;

public final class R {
  private R() {}

  public static final class attr {
    public static final int scankit_cornerColor = 2130903701;
    public static final int scankit_frameColor = 2130903702;
    public static final int scankit_frameHeight = 2130903703;
    public static final int scankit_frameWidth = 2130903704;
    public static final int scankit_gridColumn = 2130903705;
    public static final int scankit_gridHeight = 2130903706;
    public static final int scankit_labelText = 2130903707;
    public static final int scankit_labelTextColor = 2130903708;
    public static final int scankit_labelTextLocation = 2130903709;
    public static final int scankit_labelTextPadding = 2130903710;
    public static final int scankit_labelTextSize = 2130903711;
    public static final int scankit_laserColor = 2130903712;
    public static final int scankit_laserStyle = 2130903713;
    public static final int scankit_line_anim = 2130903714;
    public static final int scankit_maskColor = 2130903715;
    public static final int scankit_resultPointColor = 2130903716;
    public static final int scankit_showResultPoint = 2130903717;
    public static final int scankit_titleColor = 2130903718;
    public static final int scankit_titleSize = 2130903719;

    private attr() {}
  }

  public static final class color {
    public static final int emui_color_gray_1 = 2131034212;
    public static final int emui_color_gray_10 = 2131034213;
    public static final int emui_color_gray_7 = 2131034214;
    public static final int scankit_mask = 2131034355;
    public static final int scankit_viewfinder_corner = 2131034356;
    public static final int scankit_viewfinder_frame = 2131034357;
    public static final int scankit_viewfinder_lasers = 2131034358;
    public static final int scankit_viewfinder_mask = 2131034359;
    public static final int scankit_viewfinder_result_point_color = 2131034360;
    public static final int scankit_viewfinder_text_color = 2131034361;
    public static final int scankit_viewfinder_translant = 2131034362;
    public static final int transparent = 2131034386;

    private color() {}
  }

  public static final class drawable {
    public static final int scankit_appbar_pressed_selected = 2131165519;
    public static final int scankit_appbar_pressed_shape = 2131165520;
    public static final int scankit_back = 2131165521;
    public static final int scankit_dialog_bg = 2131165522;
    public static final int scankit_divider_h = 2131165523;
    public static final int scankit_flash_selected_selector2 = 2131165524;
    public static final int scankit_flash_selector = 2131165525;
    public static final int scankit_flashlight_layer_off = 2131165526;
    public static final int scankit_flashlight_layer_on = 2131165527;
    public static final int scankit_flashlight_off = 2131165528;
    public static final int scankit_flashlight_on = 2131165529;
    public static final int scankit_hivision_light = 2131165530;
    public static final int scankit_ic_back = 2131165531;
    public static final int scankit_ic_back_mirroring = 2131165532;
    public static final int scankit_ic_light_off = 2131165533;
    public static final int scankit_ic_light_on = 2131165534;
    public static final int scankit_ic_photo = 2131165535;
    public static final int scankit_photo = 2131165536;
    public static final int scankit_scan_light = 2131165537;
    public static final int scankit_scan_tail = 2131165538;

    private drawable() {}
  }

  public static final class id {
    public static final int auto_focus = 2131230850;
    public static final int back_img_in = 2131230856;
    public static final int back_layout = 2131230857;
    public static final int back_layout_landscape = 2131230858;
    public static final int bottom = 2131230951;
    public static final int dialog_message = 2131231058;
    public static final int dialog_negative = 2131231059;
    public static final int dialog_positive = 2131231060;
    public static final int dialog_sure_btn = 2131231061;
    public static final int dialog_tilte = 2131231063;
    public static final int dialog_title = 2131231064;
    public static final int enable_service_text = 2131231105;
    public static final int flash_light_layout = 2131231127;
    public static final int flash_light_ll = 2131231128;
    public static final int flash_light_text = 2131231129;
    public static final int gallery_Layout = 2131231139;
    public static final int gallery_Layout_landscape = 2131231140;
    public static final int grid = 2131231152;
    public static final int img_btn = 2131231196;
    public static final int ivFlash = 2131231215;
    public static final int ivScan = 2131231224;
    public static final int layout = 2131231240;
    public static final int line = 2131231251;
    public static final int ll_top = 2131231283;
    public static final int none = 2131231361;
    public static final int scanLayout = 2131231525;
    public static final int scan_parent_view = 2131231528;
    public static final int scan_title = 2131231531;
    public static final int scan_title_landscape = 2131231532;
    public static final int scan_title_layout = 2131231533;
    public static final int scankit_back_img_in_land = 2131231534;
    public static final int scankit_decode = 2131231535;
    public static final int scankit_decode_failed = 2131231536;
    public static final int scankit_decode_succeeded = 2131231537;
    public static final int scankit_img_btn_in_land = 2131231538;
    public static final int scankit_launch_product_query = 2131231539;
    public static final int scankit_quit = 2131231540;
    public static final int scankit_restart_preview = 2131231541;
    public static final int scankit_return_scan_result = 2131231542;
    public static final int scankit_title_frame = 2131231543;
    public static final int scankit_title_scan_land = 2131231544;
    public static final int scankit_title_scan_land_level_two = 2131231545;
    public static final int surfaceView = 2131231646;
    public static final int title_scan = 2131231693;
    public static final int title_scan_level_two = 2131231694;
    public static final int top = 2131231704;
    public static final int viewfinderView = 2131231820;

    private id() {}
  }

  public static final class layout {
    public static final int activity_endisable_service = 2131361821;
    public static final int hwpush_trans_activity = 2131361856;
    public static final int scankit_dialog_custom = 2131361918;
    public static final int scankit_dialog_layout = 2131361919;
    public static final int scankit_layout = 2131361920;
    public static final int scankit_title_landscape = 2131361921;
    public static final int scankit_zxl_capture = 2131361922;
    public static final int scankit_zxl_capture_customed = 2131361923;
    public static final int scankit_zxl_capture_new = 2131361924;

    private layout() {}
  }

  public static final class mipmap {
    public static final int scankit_back_mirroring = 2131427520;
    public static final int scankit_ic_photo = 2131427521;

    private mipmap() {}
  }

  public static final class string {
    public static final int dialog_cancel = 2131558498;
    public static final int dialog_go_setting = 2131558499;
    public static final int hms_apk_not_installed_hints = 2131558515;
    public static final int hms_bindfaildlg_message = 2131558516;
    public static final int hms_bindfaildlg_title = 2131558517;
    public static final int hms_confirm = 2131558518;
    public static final int hms_is_spoof = 2131558519;
    public static final int hms_push_channel = 2131558520;
    public static final int hms_spoof_hints = 2131558521;
    public static final int permission_dialog_info = 2131558594;
    public static final int permission_dialog_title = 2131558595;
    public static final int push_cat_body = 2131558627;
    public static final int push_cat_head = 2131558628;
    public static final int scankit_confirm = 2131558643;
    public static final int scankit_light = 2131558644;
    public static final int scankit_light_off = 2131558645;
    public static final int scankit_no_code_tip = 2131558646;
    public static final int scankit_scan_tip = 2131558647;
    public static final int scankit_talkback_back = 2131558648;
    public static final int scankit_talkback_photo = 2131558649;
    public static final int scankit_title = 2131558650;
    public static final int scankit_title_all = 2131558651;
    public static final int scankit_title_all_level_two = 2131558652;
    public static final int scankit_title_qr = 2131558653;
    public static final int scankit_title_qr_level_two = 2131558654;

    private string() {}
  }

  public static final class style {
    public static final int Base_Translucent = 2131624099;
    public static final int BottomFullDialogStyle = 2131624102;
    public static final int Scankit_OnClick = 2131624145;

    private style() {}
  }

  public static final class styleable {
    public static final int ViewfinderView_scankit_cornerColor = 0;
    public static final int ViewfinderView_scankit_frameColor = 1;
    public static final int ViewfinderView_scankit_frameHeight = 2;
    public static final int ViewfinderView_scankit_frameWidth = 3;
    public static final int ViewfinderView_scankit_gridColumn = 4;
    public static final int ViewfinderView_scankit_gridHeight = 5;
    public static final int ViewfinderView_scankit_labelText = 6;
    public static final int ViewfinderView_scankit_labelTextColor = 7;
    public static final int ViewfinderView_scankit_labelTextLocation = 8;
    public static final int ViewfinderView_scankit_labelTextPadding = 9;
    public static final int ViewfinderView_scankit_labelTextSize = 10;
    public static final int ViewfinderView_scankit_laserColor = 11;
    public static final int ViewfinderView_scankit_laserStyle = 12;
    public static final int ViewfinderView_scankit_line_anim = 13;
    public static final int ViewfinderView_scankit_maskColor = 14;
    public static final int ViewfinderView_scankit_resultPointColor = 15;
    public static final int ViewfinderView_scankit_showResultPoint = 16;
    public static final int ViewfinderView_scankit_titleColor = 17;
    public static final int ViewfinderView_scankit_titleSize = 18;
    public static final int[] ViewfinderView = {
      2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 
      2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 
      2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 
      2130903716, 2130903717, 2130903718, 2130903719
    };

    private styleable() {}
  }
}
