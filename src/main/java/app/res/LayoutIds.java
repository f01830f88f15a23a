/*
 * Maps layout names to fixed int values through public static fields read by class name, with no
 * methods and no state beyond the fields themselves. The fields are not final, so they are not
 * compile-time constants: javac does not inline them into callers, they cannot serve as switch
 * case labels, and a write from any class changes the value every later reader sees.
 */
package app.res;

/**
 * Being abstract only blocks direct construction; with no private constructor a subclass could
 * still be instantiated, but nothing here needs an instance.
 */
public abstract class LayoutIds {

   public static int activity_cloud_disk_test_config = 2131492894;

   public static int activity_splash = 2131492907;

   public static int main_activity = 2131493254;

   /**
    * main_category_fragment through main_category_storage take consecutive values, 2131493256 to
    * 2131493259, so neighbouring fields differ by just one and a mistyped name still yields a
    * plausible-looking id.
    */
   public static int main_category_fragment = 2131493256;

   public static int main_category_list_item = 2131493257;

   public static int main_category_oaps_item = 2131493258;

   public static int main_category_storage = 2131493259;

   public static int main_combine_fragment = 2131493260;

   public static int main_parent_category_group = 2131493266;

   public static int main_parent_category_item = 2131493267;

   public static int main_parent_child_recent = 2131493268;

   public static int main_parent_fragment = 2131493269;

   public static int main_recent_fragment = 2131493270;

   public static int main_recent_list_item_expand = 2131493271;

   public static int main_remote_device_list_item = 2131493274;

   /**
    * Declaration order does not follow value order: pull_refresh_header_default is 2131493389 yet
    * appears before picker_activity at 2131493342, so nothing may rely on field position.
    */
   public static int pull_refresh_header_default = 2131493389;

   public static int picker_activity = 2131493342;

   public static int widget_sidebar_operate = 2131493468;

   public static int remote_device_list_wrapper = 2131493403;

   public static int recent_list_bottom_tip = 2131493396;

   public static int main_recycle_bin_file_browser = 2131493273;

   /**
    * add_file_dialog is 2131492913, add_file_footer_view 2131492914 and add_file_list_item
    * 2131492915, although the list item is declared before the footer.
    */
   public static int add_file_dialog = 2131492913;

   public static int add_file_list_item = 2131492915;

   public static int add_file_footer_view = 2131492914;

   public static int picker_document_browser_fragment = 2131493350;

   public static int layout_cdp_view_container = 2131493239;

   public static int fragment_label_list = 2131493197;

   public static int filelabel_lable_item = 2131493183;

   public static int activity_label_list = 2131492899;

   public static int main_encrypt_file_browser = 2131493261;

   public static int main_recent_list_item_title = 2131493272;

   public static int picker_scroll_appbar_layout = 2131493362;

   public static int picker_document_browser_label_item = 2131493351;

   public static int picker_files_fragment = 2131493353;

   public static int app_market_manager_hot_dot = 2131492931;

   public static int main_new_menus_file_browser = 2131493265;

   public static int main_list_item = 2131493263;

   public static int cloud_disk_external_storage = 2131492963;

   public static int coui_panel_view_layout = 2131493049;

   public static int dfm_external_storage = 2131493149;

   public static int fragment_recent_empty_layout = 2131493204;

   public static int item_side_expandable = 2131493224;

   public static int item_side_options = 2131493225;

   public static int item_side_remote_device = 2131493226;

   public static int item_side_storage = 2131493227;

   public static int item_side_storage_wrapper = 2131493228;

   public static int main_arrow_image = 2131493255;

   public static int main_list_group_item = 2131493262;

   public static int main_list_item_storage_picker = 2131493264;

   /**
    * main_storage_layout (2131493275) and phone_storage (2131493340) share their names with
    * ViewIds fields of different values (2131297105 and 2131297328), so the class qualifier
    * decides which id a caller gets.
    */
   public static int main_storage_layout = 2131493275;

   public static int otg_card_external_storage = 2131493337;

   public static int phone_storage = 2131493340;

   public static int picker_category_fragment = 2131493346;

   public static int picker_category_phone_storage = 2131493347;

   public static int picker_category_storage = 2131493348;

   public static int picker_category_storage_layout = 2131493349;

   public static int picker_fragment_main = 2131493355;

   public static int picker_main_fragment = 2131493356;

   public static int picker_parent_child_recent = 2131493357;

   public static int picker_parent_fragment = 2131493358;

   public static int picker_preview_fragment = 2131493359;

   public static int picker_recent_fragment = 2131493360;

   public static int picker_recent_parent_item = 2131493361;

   public static int picker_scroll_appbar_preview_layout = 2131493363;

   public static int picker_tool_bottom = 2131493364;

   public static int private_safe_external = 2131493387;

   public static int quick_document_activity = 2131493392;

   public static int recent_parent_item = 2131493397;

   public static int scroll_appbar_layout = 2131493410;

   public static int sd_card_external_storage = 2131493411;

   /**
    * The five side_ panel ids run consecutively from 2131493444 to 2131493448 and are the last
    * fields in the class.
    */
   public static int side_classification_panel = 2131493444;

   public static int side_list_panel = 2131493445;

   public static int side_menu_browser_panel = 2131493446;

   public static int side_remote_device_list_wrapper = 2131493447;

   public static int side_storage_panel = 2131493448;
}
