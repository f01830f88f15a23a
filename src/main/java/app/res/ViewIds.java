/*
 * Maps view names to int values held in public static fields, with no methods and no instance
 * state. Because no field is final, each read fetches the field at run time rather than an inlined
 * copy, any class may overwrite a value for every later reader, and a field cannot appear as a
 * switch case label, which requires a constant expression. Several names differ only by spelling,
 * case or prefix yet hold different values, so the exact field matters.
 */
package app.res;

public abstract class ViewIds {

   /**
    * action_cancel (2131296330) is a different value from cancel (2131296511) declared further
    * down; the two names are not interchangeable.
    */
   public static int action_cancel = 2131296330;

   public static int action_add = 2131296322;

   public static int action_to_private_safe = 2131296365;

   public static int action_to_cloud_disk = 2131296361;

   /**
    * action_edit is 2131296338 while actionbar_edit is 2131296369, so the action_ and actionbar_
    * prefixes select separate ids.
    */
   public static int action_edit = 2131296338;

   public static int action_finish = 2131296342;

   public static int action_encrypt = 2131296339;

   /**
    * action_search (2131296355), actionbar_search (2131296374) and search_view (2131297604) are
    * three distinct values.
    */
   public static int action_search = 2131296355;

   public static int action_recycle_bin = 2131296354;

   public static int anchor_view = 2131296416;

   public static int btn_add_file = 2131296487;

   public static int cdp_container = 2131296532;

   public static int common_permission_empty = 2131296597;

   public static int container_mask_view = 2131296609;

   /**
    * coordinator_layout, coordinator_layout_label_file and coordinator_layout_main_parent hold
    * consecutive values 2131296619 to 2131296621.
    */
   public static int coordinator_layout = 2131296619;

   public static int coordinator_layout_label_file = 2131296620;

   public static int coordinator_layout_main_parent = 2131296621;

   /**
    * drag_img, drag_layout and drag_view are 2131296744, 2131296745 and 2131296746; a one-off
    * mix-up between them still gives a valid-looking id.
    */
   public static int drag_img = 2131296744;

   public static int drag_layout = 2131296745;

   public static int drag_view = 2131296746;

   public static int empty_view_layout = 2131296784;

   /**
    * fragment_container_view_detail, its _container variant and fragment_container_view_master
    * take 2131296874, 2131296875 and 2131296876 in that order.
    */
   public static int fragment_container_view_detail = 2131296874;

   public static int fragment_container_view_detail_container = 2131296875;

   public static int fragment_container_view_master = 2131296876;

   public static int head_add_file = 2131296916;

   public static int head_tv_add_file = 2131296918;

   /**
    * iv_arrow (2131296990) and arrow_icon (2131296441) are distinct fields despite their similar
    * names.
    */
   public static int iv_arrow = 2131296990;

   public static int iv_cloud_disk = 2131296992;

   public static int iv_header = 2131296997;

   public static int iv_private_safe = 2131297011;

   public static int label_view = 2131297033;

   /**
    * list_item_delete through list_item_title span 2131297060 to 2131297066; list_item_num,
    * list_item_switch and list_item_title, declared much later, fill 2131297063, 2131297065 and
    * 2131297066.
    */
   public static int list_item_delete = 2131297060;

   public static int list_item_drag = 2131297061;

   public static int list_item_icon = 2131297062;

   public static int list_item_sub_desc = 2131297064;

   public static int main_category_item = 2131297093;

   public static int main_category_oaps = 2131297094;

   public static int main_category_recycler_view = 2131297095;

   public static int main_category_recycler_view_container = 2131297096;

   public static int main_expandable_recyclerview = 2131297098;

   public static int main_title = 2131297109;

   public static int nomal_mode = 2131297242;

   public static int parent_container = 2131297308;

   public static int parent_left_text = 2131297310;

   /**
    * parent_expend (2131297309) is declared after parent_left_text (2131297310) though its value
    * is one lower.
    */
   public static int parent_expend = 2131297309;

   public static int pick_bl_layout = 2131297332;

   public static int private_safe_space_desc = 2131297459;

   public static int private_safe_title = 2131297460;

   public static int recent_bottom_tip_layout = 2131297478;

   public static int recent_parent_layout = 2131297480;

   public static int recycler_view = 2131297499;

   public static int relative_layout = 2131297505;

   /**
    * remote_device (2131297506) is followed by remote_device_name, remote_device_status and
    * remote_device_title at 2131297508 to 2131297510, and remote_mac_icon at 2131297512.
    */
   public static int remote_device = 2131297506;

   public static int remote_device_name = 2131297508;

   public static int remote_device_status = 2131297509;

   public static int remote_device_title = 2131297510;

   public static int remote_mac_icon = 2131297512;

   public static int root_view = 2131297545;

   /**
    * rlist_item_expand_desp, rlist_item_expand_icon and rlist_item_expand_layout run 2131297537 to
    * 2131297539, while root_view declared above is 2131297545, so declaration order again differs
    * from value order.
    */
   public static int rlist_item_expand_desp = 2131297537;

   public static int rlist_item_expand_icon = 2131297538;

   public static int rlist_item_expand_layout = 2131297539;

   public static int sd_card_storage = 2131297574;

   public static int sd_card_storage_space_progress = 2131297576;

   public static int search_view = 2131297604;

   public static int segment_button = 2131297609;

   public static int sort_entry_view = 2131297693;

   public static int space_progress = 2131297699;

   public static int storage_wrapper = 2131297733;

   public static int title_item = 2131297803;

   public static int tvError = 2131297838;

   public static int tv_drag_press_bg = 2131297847;

   public static int v_anchor_view = 2131297901;

   public static int v_line = 2131297903;

   /**
    * viewPager (2131297913) is unrelated to view_pager_container and view_pager_wrapper
    * (2131297919, 2131297920); camelCase and snake_case names are separate fields.
    */
   public static int viewPager = 2131297913;

   public static int view_pager_container = 2131297919;

   public static int view_pager_wrapper = 2131297920;

   public static int view_placeholder = 2131297921;

   public static int vs_red_dot = 2131297933;

   public static int action_download = 2131296337;

   public static int action_item = 2131296344;

   public static int action_file_operate = 2131296341;

   /**
    * action_preview (2131296352) and actionbar_preview (2131296371) are distinct, matching the
    * action_ and actionbar_ split seen for edit and search.
    */
   public static int action_preview = 2131296352;

   public static int actionbar_edit = 2131296369;

   /**
    * appbar is 2131296435, appbar_layout 2131296436 and appBarLayout, declared later, 2131296433;
    * the three names map to three different values.
    */
   public static int appbar = 2131296435;

   public static int appbar_layout = 2131296436;

   public static int barrier = 2131296465;

   public static int cancel = 2131296511;

   public static int item_container = 2131296967;

   public static int layout_file_operate = 2131297044;

   public static int privacy_lock = 2131297455;

   public static int red_dot = 2131297502;

   public static int save = 2131297555;

   public static int action_create_folder = 2131296335;

   public static int main = 2131297091;

   public static int picker_content = 2131297336;

   /**
    * side_class_apk through side_class_video take 2131297643 to 2131297648 in declaration order,
    * six consecutive ids.
    */
   public static int side_class_apk = 2131297643;

   public static int side_class_audio = 2131297644;

   public static int side_class_compress = 2131297645;

   public static int side_class_doc = 2131297646;

   public static int side_class_image = 2131297647;

   public static int side_class_video = 2131297648;

   public static int side_navigation_container = 2131297651;

   public static int tv_only_visit_select_file = 2131297864;

   /**
    * main_recent_empty_ll and main_recycle_view are 2131297101 and 2131297103, while
    * pick_recent_empty_ll and pick_recent_recycle_view are 2131297334 and 2131297335.
    */
   public static int main_recent_empty_ll = 2131297101;

   public static int main_recycle_view = 2131297103;

   public static int pick_recent_empty_ll = 2131297334;

   public static int pick_recent_recycle_view = 2131297335;

   /**
    * root_layout (2131297542) and root_view (2131297545) are separate ids.
    */
   public static int root_layout = 2131297542;

   public static int action_cleanup_garbage = 2131296331;

   public static int action_more = 2131296350;

   public static int action_setting = 2131296358;

   /**
    * action_to_dfm, action_to_otg_storage, action_to_phone_space and action_to_sd_card run from
    * 2131296362 to 2131296366, with action_to_private_safe, declared near the top, filling
    * 2131296365.
    */
   public static int action_to_dfm = 2131296362;

   public static int action_to_otg_storage = 2131296363;

   public static int action_to_phone_space = 2131296364;

   public static int action_to_sd_card = 2131296366;

   /**
    * actionbar_edit through actionbar_search occupy 2131296369 to 2131296374 with no gaps, though
    * actionbar_edit and actionbar_preview are declared earlier.
    */
   public static int actionbar_owork = 2131296370;

   public static int actionbar_preview = 2131296371;

   public static int actionbar_recent_edit = 2131296372;

   public static int actionbar_scan_mode = 2131296373;

   public static int actionbar_search = 2131296374;

   public static int add_file_foot_space = 2131296394;

   public static int add_file_list_root = 2131296395;

   public static int add_file_recycle_view = 2131296396;

   public static int add_label_fab_container = 2131296399;

   public static int appBarLayout = 2131296433;

   public static int arrow_container = 2131296439;

   public static int arrow_encrypt_storage = 2131296440;

   public static int arrow_icon = 2131296441;

   public static int arrow_recycle_bin = 2131296442;

   public static int bottom_bar = 2131296477;

   public static int button_divider = 2131296502;

   /**
    * category_apk to category_video run 2131296523 to 2131296530 in declaration order, with
    * category_content and category_title between the file-type names.
    */
   public static int category_apk = 2131296523;

   public static int category_archive = 2131296524;

   public static int category_audio = 2131296525;

   public static int category_content = 2131296526;

   public static int category_doc = 2131296527;

   public static int category_pic = 2131296528;

   public static int category_title = 2131296529;

   public static int category_video = 2131296530;

   /**
    * cbSupportDalneTia (2131296531) and tvSupportDalneTia (2131297839) share a suffix but hold
    * unrelated values.
    */
   public static int cbSupportDalneTia = 2131296531;

   public static int checkbox = 2131296543;

   public static int child_left_text = 2131296557;

   public static int child_right_text = 2131296560;

   public static int child_title_layout = 2131296561;

   /**
    * cloud_disk_image through cloud_disk_storage_title run 2131296581 to 2131296584 in declaration
    * order.
    */
   public static int cloud_disk_image = 2131296581;

   public static int cloud_disk_storage = 2131296582;

   public static int cloud_disk_storage_space_desc = 2131296583;

   public static int cloud_disk_storage_title = 2131296584;

   public static int collapsableAppBarLayout = 2131296592;

   /**
    * constraintLayout is 2131296606 and constraint_layout 2131296607; choosing the other spelling
    * yields the neighbouring id.
    */
   public static int constraintLayout = 2131296606;

   public static int constraint_layout = 2131296607;

   public static int content = 2131296611;

   public static int content_layout = 2131296615;

   /**
    * The two coui_dialog_button_divider fields are 2131296632 and 2131296633, apart from
    * button_divider at 2131296502.
    */
   public static int coui_dialog_button_divider_1 = 2131296632;

   public static int coui_dialog_button_divider_2 = 2131296633;

   public static int coui_panel_content_layout = 2131296646;

   public static int count_item = 2131296661;

   public static int cover_anima_view = 2131296663;

   public static int cover_icon_left = 2131296664;

   public static int cover_icon_right = 2131296665;

   public static int cover_separator_line = 2131296666;

   public static int delete_widget = 2131296695;

   public static int desc_item = 2131296698;

   /**
    * The dfm_ fields run 2131296712 to 2131296716 with no gaps, the anchor view lowest and the
    * title highest.
    */
   public static int dfm_anchor_view = 2131296712;

   public static int dfm_storage = 2131296713;

   public static int dfm_storage_space_desc = 2131296714;

   public static int dfm_storage_space_progress = 2131296715;

   public static int dfm_storage_title = 2131296716;

   public static int dialog_layout = 2131296719;

   public static int divider_line = 2131296734;

   public static int edit_file_name = 2131296766;

   public static int empty_bottom_tip = 2131296772;

   public static int empty_iv = 2131296778;

   public static int emptybottle = 2131296787;

   public static int encrypt_file_browser = 2131296788;

   public static int encrypt_storage_title = 2131296789;

   public static int expand_title = 2131296800;

   public static int fastScroller = 2131296806;

   public static int fba_clear = 2131296807;

   public static int file_list_item_icon = 2131296822;

   public static int file_list_item_title = 2131296831;

   public static int file_name_container = 2131296834;

   public static int file_suffix = 2131296836;

   public static int finish_edit = 2131296850;

   public static int guide_center = 2131296907;

   public static int header_layout = 2131296921;

   public static int horizontal = 2131296931;

   public static int icon_encrypt = 2131296936;

   public static int icon_item = 2131296940;

   public static int icon_recycle_bin = 2131296942;

   public static int item_desc = 2131296968;

   public static int item_title = 2131296988;

   public static int iv_only_visit_select_file = 2131297010;

   public static int layout_action = 2131297043;

   public static int list_item_num = 2131297063;

   public static int list_item_switch = 2131297065;

   public static int list_item_title = 2131297066;

   public static int listview_scrollchoice_checkbox = 2131297067;

   public static int ll_expand = 2131297069;

   public static int lock_icon = 2131297086;

   public static int main_ad_vsub = 2131297092;

   public static int main_cover_anima_view = 2131297097;

   public static int main_recycle_bin_cons = 2131297102;

   public static int main_remote_device_item = 2131297104;

   public static int main_storage_layout = 2131297105;

   public static int main_storage_scroll_view = 2131297106;

   public static int main_tab_category = 2131297107;

   public static int main_tab_recently = 2131297108;

   public static int mark_file_list_item_detail = 2131297111;

   /**
    * navigation_sort, navigation_tab and the four navigation_tool fields take 2131297220 to
    * 2131297225 in declaration order.
    */
   public static int navigation_sort = 2131297220;

   public static int navigation_tab = 2131297221;

   public static int navigation_tool = 2131297222;

   public static int navigation_tool_for_child = 2131297223;

   public static int navigation_tool_for_label = 2131297224;

   public static int navigation_tool_for_recent = 2131297225;

   public static int no_action = 2131297238;

   public static int no_action_edit = 2131297239;

   public static int option_icon = 2131297277;

   public static int option_subtitle = 2131297278;

   public static int option_title = 2131297279;

   public static int option_widget = 2131297280;

   public static int option_wrapper = 2131297281;

   /**
    * The otg_ fields run 2131297282 to 2131297285, so otg_storage sits between the title and the
    * progress.
    */
   public static int otg_external_storage_space_desc = 2131297282;

   public static int otg_external_storage_title = 2131297283;

   public static int otg_storage = 2131297284;

   public static int otg_storage_space_progress = 2131297285;

   public static int panel_content = 2131297299;

   /**
    * phone_storage here, 2131297328, is unrelated to the same-named LayoutIds field;
    * phone_storage_space_desc, phone_storage_space_progress and phone_storage_title follow at
    * 2131297329 to 2131297331.
    */
   public static int phone_storage = 2131297328;

   public static int phone_storage_space_desc = 2131297329;

   public static int phone_storage_space_progress = 2131297330;

   public static int phone_storage_title = 2131297331;

   public static int pick_recent_bl = 2131297333;

   public static int pinned_header_container = 2131297339;

   /**
    * private_safe, private_safe_image, private_safe_space_desc and private_safe_title take
    * 2131297457 to 2131297460; privacy_lock at 2131297455 is a separate field with a similar
    * prefix.
    */
   public static int private_safe = 2131297457;

   public static int private_safe_image = 2131297458;

   public static int recent_bl = 2131297477;

   public static int recent_recycle_view = 2131297481;

   public static int recycle_bin_desc = 2131297489;

   public static int recycle_bin_file_browser = 2131297490;

   public static int recycle_bin_title = 2131297495;

   public static int right_item = 2131297526;

   public static int rl_item_title = 2131297533;

   public static int sd_card_storage_space_desc = 2131297575;

   public static int sd_card_storage_title = 2131297577;

   /**
    * side_cloud through side_sd_card_storage cover 2131297649 to 2131297658, and the single gap at
    * 2131297651 is side_navigation_container, declared earlier.
    */
   public static int side_cloud = 2131297649;

   public static int side_dfm_storage = 2131297650;

   public static int side_navigation_icon = 2131297652;

   public static int side_otg_storage = 2131297653;

   public static int side_phone_storage = 2131297654;

   public static int side_private_safe = 2131297655;

   public static int side_recycle_bin = 2131297656;

   public static int side_remote_device = 2131297657;

   public static int side_sd_card_storage = 2131297658;

   /**
    * spinner, splash_logo and splash_text are 2131297704 to 2131297706.
    */
   public static int spinner = 2131297704;

   public static int splash_logo = 2131297705;

   public static int splash_text = 2131297706;

   public static int switch_widget = 2131297744;

   public static int tab_divider_line = 2131297747;

   public static int tvSupportDalneTia = 2131297839;

   public static int tv_category_title = 2131297841;

   /**
    * vertical (2131297906) and horizontal (2131296931) are far apart numerically despite their
    * paired names.
    */
   public static int vertical = 2131297906;

   /**
    * view_stub_cdp_view at 2131297922 follows view_placeholder numerically though declared at the
    * end; nothing in the class checks values for order or uniqueness.
    */
   public static int view_stub_cdp_view = 2131297922;
}
