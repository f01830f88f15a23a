/*
 * Declares a fixed set of integer ids for the file manager's user-facing strings, each held in a
 * public static int field that callers read directly by name. Most fields are set from integer
 * literals written in this class. The last two copy their values from R.string fields. No field is
 * computed from another, and the class has no methods, so the only shared state is the static
 * fields themselves. They get their values when the class is first initialized.
 */
package com.velvatra.common;

/**
 * Declaring the class abstract blocks direct instantiation even though it has no abstract members,
 * so the fields are meant to be reached only through the class name. A subclass could still be
 * instantiated, but it would add nothing, because every member here is static.
 */
public abstract class FileManagerStringIds {
    /**
     * Every field is static but not final, so none is a compile-time constant. As a result, none
     * can serve as a switch case label or an annotation value, and callers must compare with
     * if/else instead. Any code may also reassign a field, and every reader in the same class
     * loader then sees the new value.
     */
    public static int about_file_manager = 2131820572;

    /**
     * The literal values are not consecutive: about_file_manager is 2131820572 and action_close is
     * 2131820575, leaving a gap of three. Code must not derive one id from another by adding an
     * offset. Each id has to be read from its own field.
     */
    public static int action_close = 2131820575;

    public static int action_complete = 2131820576;

    public static int action_to_authorization = 2131820578;

    public static int activity_mark = 2131820579;

    public static int add_content_tips = 2131820580;

    public static int add_file_after_click_plus_sing = 2131820581;

    public static int add_file_detail_tips = 2131820582;

    public static int added = 2131820583;

    public static int advert_service = 2131820584;

    public static int advert_service_close_tips = 2131820585;

    public static int agree = 2131820586;

    public static int agree_cloud_docs_user_statement_content = 2131820587;

    public static int agree_privacy_card_summary = 2131820588;

    public static int agree_protection_tips_for_feedback = 2131820589;

    public static int agree_protection_tips_for_feedback_network = 2131820590;

    public static int agree_third_app_search_dialog_content = 2131820591;

    public static int akey_already_chosen = 2131820592;

    public static int akey_to_move_preview_select_photo = 2131820593;

    /**
     * Each literal is stored exactly as written, for example 2131820594 here. Editing a string
     * resource elsewhere does not change these numbers, because nothing in this class reads them
     * from another source.
     */
    public static int album_set = 2131820594;

    public static int alert_dialog_cancel = 2131820596;

    public static int alert_dialog_no = 2131820597;

    public static int all_file = 2131820598;

    public static int all_system_files = 2131820599;

    public static int android_data_setting_switch = 2131820600;

    public static int android_id = 2131820601;

    public static int apk_data = 2131820603;

    public static int apk_version = 2131820604;

    public static int apk_version_name = 2131820605;

    public static int app_enable_button = 2131820606;

    public static int app_guide_description = 2131820607;

    public static int app_sign = 2131820610;

    public static int app_store_disable_message = 2131820611;

    public static int app_usage_records = 2131820612;

    public static int audio_data = 2131820615;

    public static int auth_invalid = 2131820616;

    public static int authorization_fail = 2131820617;

    public static int authorization_success = 2131820618;

    public static int basic_function = 2131820619;

    public static int basic_function_cancel = 2131820620;

    public static int basic_function_continue_title = 2131820621;

    public static int basic_function_ok = 2131820622;

    public static int basic_function_title = 2131820623;

    public static int bbm = 2131820624;

    public static int bluetooth = 2131820625;

    public static int boot_wizard_disable_message = 2131820626;

    public static int brand_oneplus = 2131820634;

    public static int brand_oppo = 2131820635;

    public static int brand_realme = 2131820636;

    public static int btn_change_grid_mode = 2131820637;

    public static int btn_change_list_mode = 2131820638;

    public static int btn_runtime_dialog_cancel = 2131820639;

    public static int btn_runtime_dialog_ok = 2131820640;

    public static int btn_view = 2131820641;

    public static int buried_point_info = 2131820642;

    public static int button_cancel_text = 2131820643;

    public static int cancel_auth = 2131820654;

    public static int cancel_auth_confirm_desc = 2131820655;

    public static int cancel_auth_confirm_title = 2131820656;

    public static int cancel_auth_fail = 2131820657;

    public static int cancel_auth_success = 2131820658;

    public static int cancel_download = 2131820659;

    public static int card_agree_privacy = 2131820660;

    public static int card_case = 2131820661;

    public static int card_view = 2131820671;

    public static int change_default_app_content = 2131820674;

    public static int change_default_app_title = 2131820675;

    public static int check_for_details = 2131820679;

    public static int check_network_setting = 2131820680;

    public static int check_network_status_and_retry = 2131820682;

    public static int choose_path = 2131820686;

    public static int clean_memory = 2131820687;

    public static int clear_space_and_retry = 2131820688;

    public static int cloud_disk_item_menu = 2131820690;

    public static int cloud_disk_subtitle_default = 2131820691;

    public static int cloud_disk_subtitle_option_1 = 2131820692;

    public static int cloud_disk_subtitle_option_2 = 2131820693;

    public static int cloud_disk_subtitle_option_3 = 2131820694;

    public static int cloud_disk_subtitle_option_4 = 2131820695;

    public static int cloud_docs = 2131820696;

    public static int cloud_docs_user_statement_content = 2131820697;

    public static int cloud_docs_user_statement_title = 2131820698;

    public static int cloud_service_disable_message = 2131820699;

    public static int collapse_items = 2131820700;

    public static int collect_condition = 2131820701;

    public static int collect_info_exclude_today_data = 2131820702;

    public static int collect_info_instruction = 2131820703;

    public static int collect_personal_infomation_title = 2131820704;

    public static int color_runtime_dialog_ok_r = 2131820740;

    public static int color_runtime_external_storage = 2131820741;

    public static int color_runtime_internet = 2131820742;

    public static int color_support_value = 2131820753;

    public static int compress_data = 2131820760;

    public static int compress_error = 2131820761;

    public static int compress_file = 2131820762;

    public static int compress_modify = 2131820763;

    public static int compress_preview_failed = 2131820764;

    public static int compress_prompt = 2131820765;

    public static int compress_selected_target = 2131820766;

    public static int compress_success = 2131820767;

    public static int compress_to_current_folder = 2131820768;

    public static int compress_to_default_folder = 2131820769;

    public static int compress_too_large_detail = 2131820770;

    public static int compressing = 2131820771;

    public static int config_info = 2131820772;

    public static int confirm = 2131820773;

    public static int connect = 2131820774;

    public static int connect_fail_please_retry = 2131820775;

    public static int connect_new_device_msg = 2131820776;

    public static int connect_new_device_title = 2131820777;

    public static int connect_now = 2131820778;

    public static int connectable = 2131820779;

    public static int connected = 2131820780;

    public static int connecting = 2131820781;

    public static int connection_fail = 2131820782;

    public static int connection_password = 2131820783;

    public static int continue_download = 2131820784;

    public static int copied = 2131820785;

    public static int copy_failed_by_device_disconnect = 2131820788;

    public static int copy_failed_by_device_not_enough = 2131820789;

    public static int copy_file_dialog_title = 2131820790;

    public static int copy_selected_target = 2131820792;

    public static int copy_success = 2131820793;

    public static int copy_to_folder = 2131820794;

    public static int could_find_any_files = 2131820875;

    public static int create_label = 2131820876;

    public static int credentials_password_too_short = 2131820877;

    public static int cross_screen_mirror = 2131820878;

    public static int current_folder = 2131820879;

    public static int current_on_mobile_network = 2131820880;

    public static int custom_notify_dialog_msg = 2131820881;

    public static int custom_notify_dialog_title = 2131820882;

    public static int cut_dialog_confirm_message_continue = 2131820883;

    public static int cut_file_dialog_title = 2131820884;

    public static int data_file_can_not_delete_toast = 2131820885;

    public static int decompress_all_files = 2131820886;

    public static int decompress_file_error = 2131820887;

    public static int decompress_selected_target = 2131820888;

    public static int decompress_success = 2131820889;

    public static int decompress_to_current_folder = 2131820890;

    public static int decompress_verify_password = 2131820891;

    public static int decompressing = 2131820892;

    public static int deep_clean_up = 2131820893;

    public static int deep_search = 2131820894;

    public static int deep_search_done_no_file_toast = 2131820895;

    public static int deep_search_tips_title = 2131820896;

    public static int default_app = 2131820898;

    public static int default_app_album = 2131820899;

    public static int default_app_audio = 2131820900;

    public static int default_app_video = 2131820901;

    public static int default_label_important = 2131820902;

    public static int default_label_life = 2131820903;

    public static int default_label_study = 2131820904;

    public static int default_label_work = 2131820905;

    public static int delete_all = 2131820906;

    public static int delete_all_file_msg = 2131820907;

    public static int delete_all_forever_tip = 2131820908;

    public static int delete_all_shortcut_folder_title = 2131820909;

    public static int delete_all_title = 2131820910;

    public static int delete_docs_confirm_desc = 2131820911;

    public static int delete_docs_confirm_title = 2131820912;

    public static int delete_docs_failure = 2131820913;

    public static int delete_failed_by_device_disconnect = 2131820914;

    public static int delete_label_tips = 2131820915;

    public static int delete_one_file_msg = 2131820916;

    public static int delete_one_forever_tip = 2131820917;

    public static int delete_one_label_title = 2131820918;

    public static int delete_one_title = 2131820919;

    public static int delete_shortcut_folder_tips = 2131820920;

    public static int description_delete_input_file_name = 2131820921;

    public static int detail_message = 2131820922;

    public static int device_attribute_info = 2131820923;

    public static int device_brand = 2131820924;

    public static int device_can_be_connected = 2131820925;

    public static int device_connect_info = 2131820926;

    public static int device_connected_tips = 2131820927;

    public static int device_model = 2131820928;

    public static int device_not_support_D2D = 2131820929;

    public static int device_offline = 2131820930;

    public static int device_offline_help_tips = 2131820931;

    public static int device_offline_please_connect_device = 2131820932;

    public static int device_storage = 2131820933;

    public static int device_storage_space_not_enough_please_clear = 2131820934;

    public static int device_support_D2D = 2131820935;

    public static int device_to_be_connected = 2131820936;

    public static int device_to_be_connected_please_connect_device = 2131820937;

    public static int dialog_cancel = 2131820938;

    public static int dialog_create_folder = 2131820940;

    public static int dialog_decompress_password_incorrect = 2131820941;

    public static int dialog_deleting = 2131820942;

    public static int dialog_input_password_hint = 2131820943;

    public static int dialog_input_password_title = 2131820944;

    public static int dialog_move_between_devices_message_1 = 2131820945;

    public static int dialog_move_between_devices_message_many = 2131820946;

    public static int dialog_move_between_devices_title_1 = 2131820947;

    public static int dialog_move_between_devices_title_many = 2131820948;

    public static int dialog_notice = 2131820949;

    public static int dialog_ok = 2131820950;

    public static int dialog_open_compress_file = 2131820951;

    public static int dialog_rename_file_title = 2131820956;

    public static int dialog_rename_folder_title = 2131820957;

    public static int dialog_rename_label = 2131820958;

    public static int dialog_status_contains = 2131820959;

    public static int dialog_status_contains_new = 2131820960;

    public static int dialog_status_file_position = 2131820961;

    public static int dialog_status_file_position_new = 2131820962;

    public static int dialog_status_name = 2131820963;

    public static int dialog_status_name_new = 2131820964;

    public static int dialog_status_size = 2131820965;

    public static int dialog_status_size_new = 2131820966;

    public static int directory_exist_error_format = 2131820968;

    public static int disagree = 2131820969;

    public static int disk_space_not_enough = 2131820970;

    public static int display_file_in_recent_thirty_days = 2131820971;

    public static int do_for_similar_files = 2131820972;

    public static int doc_sort_other = 2131820973;

    public static int doc_viewer_not_support_format = 2131820974;

    public static int doc_viewer_save_file_dialog_title = 2131820975;

    public static int doc_viewer_setting_title = 2131820976;

    public static int doc_viewer_share_menu_title = 2131820977;

    public static int document_data = 2131820978;

    /**
     * These five size-range fields are independent ids with no ordering or range logic attached
     * here. Choosing among them by file size has to happen in the caller.
     */
    public static int document_sort_string_memory_100MB_1GB = 2131820979;

    public static int document_sort_string_memory_10MB_100MB = 2131820980;

    public static int document_sort_string_memory_1MB_10MB = 2131820981;

    public static int document_sort_string_memory_below_1MB = 2131820982;

    public static int document_sort_string_memory_over_1GB = 2131820983;

    public static int document_sort_string_today = 2131820984;

    public static int dont_agree = 2131820985;

    public static int dont_withdraw = 2131820986;

    public static int download = 2131820987;

    public static int download_exception_file_deleted = 2131820988;

    public static int download_failure = 2131820989;

    public static int download_failure_toast = 2131820990;

    public static int download_file_error = 2131820991;

    public static int download_folder_not_supported = 2131820992;

    public static int download_format_not_supported = 2131820993;

    public static int download_paused = 2131820994;

    public static int download_success = 2131820995;

    public static int download_success_notify = 2131820996;

    public static int download_success_toast = 2131820997;

    public static int download_to_local_directory_retry_drag = 2131820998;

    public static int downloading_dialog_title = 2131820999;

    public static int downloading_progress_notify = 2131821000;

    public static int downloading_will_consume_mobile_traffic = 2131821001;

    public static int downloading_with_progress = 2131821002;

    public static int drag_cloud_login_to_upload = 2131821003;

    public static int drag_cloud_not_login = 2131821004;

    public static int drag_cloud_not_support_emptry_folder = 2131821005;

    public static int drag_cloud_not_support_position = 2131821006;

    public static int drag_cloud_to_login = 2131821007;

    public static int drag_in_success = 2131821008;

    public static int drag_not_support_position = 2131821009;

    public static int drag_preview = 2131821010;

    public static int drag_privacy_add_failed = 2131821011;

    public static int drag_saved_fail = 2131821012;

    public static int drag_saved_success = 2131821013;

    public static int drag_saved_to_current_location = 2131821014;

    public static int drag_saved_to_download = 2131821015;

    public static int drag_unable_share_to_app = 2131821016;

    public static int duid = 2131821018;

    public static int email_address = 2131821019;

    public static int empty_anim_file_name = 2131821020;

    public static int empty_file = 2131821021;

    public static int empty_file_label_card_action_text = 2131821022;

    public static int empty_file_label_card_summary = 2131821023;

    public static int empty_label_card_summary = 2131821024;

    public static int enable_request_title = 2131821025;

    public static int encryp_progress_text = 2131821026;

    public static int encrypt_box_switch = 2131821027;

    public static int encrypt_size_too_large = 2131821028;

    public static int encryption_file_select_title = 2131821029;

    public static int encryption_item_menu = 2131821030;

    public static int ensure_mac_is_connected_and_remote_controll_enabled = 2131821031;

    public static int enter_file_name = 2131821032;

    public static int enter_folder_name = 2131821033;

    public static int enter_label_name = 2131821034;

    public static int error_has_dot_at_first = 2131821036;

    public static int error_log_report = 2131821038;

    public static int error_symbol_in_input_text = 2131821039;

    public static int exceed_label_counts = 2131821040;

    public static int excel_sheets = 2131821041;

    public static int expand_all_items = 2131821042;

    public static int facebook = 2131821047;

    public static int feedback_content_attachment = 2131821051;

    public static int file = 2131821053;

    public static int file_encrypt_checkbox_describe = 2131821054;

    public static int file_encrypt_complete = 2131821055;

    public static int file_encrypt_dialog_describe = 2131821056;

    public static int file_encrypt_process = 2131821057;

    public static int file_is_transferring_and_retry_after_completed = 2131821058;

    public static int file_list_editor_select_all = 2131821059;

    public static int file_mana_app_name = 2131821060;

    public static int file_manager_permission_privacy = 2131821061;

    public static int file_move_exception = 2131821062;

    public static int file_name_null = 2131821063;

    public static int file_not_found_tips = 2131821064;

    public static int file_size_too_large = 2131821065;

    public static int filtrate = 2131821066;

    public static int find_more_apps = 2131821067;

    public static int folder = 2131821068;

    public static int ftp_info_save = 2131821069;

    public static int full_page_statement_statement_title = 2131821070;

    public static int garbage_can_be_cleaned_up = 2131821071;

    public static int garbage_cleanup = 2131821072;

    public static int get_installed_permission_des_new = 2131821073;

    public static int get_installed_permission_title = 2131821074;

    public static int go_clean_up = 2131821078;

    public static int go_now = 2131821079;

    public static int go_settings = 2131821080;

    public static int go_to_download = 2131821081;

    public static int goto_permission_setting = 2131821082;

    public static int grant_permission = 2131821083;

    public static int has_install_text = 2131821084;

    public static int help_and_feedback = 2131821085;

    public static int hey_pc_name = 2131821086;

    public static int hidden_file_switch = 2131821087;

    public static int hide_file_switch_details = 2131821089;

    public static int idfa = 2131821093;

    public static int image_data = 2131821094;

    public static int imei = 2131821095;

    public static int imo = 2131821096;

    public static int imsi_info = 2131821097;

    public static int info_content = 2131821098;

    public static int infrequently_used_apps_can_be_cleaned = 2131821099;

    public static int input_over_upper_limit = 2131821100;

    public static int install_dialog_content = 2131821101;

    public static int install_dialog_title = 2131821102;

    public static int install_failed = 2131821103;

    public static int install_loading = 2131821104;

    public static int install_string = 2131821105;

    public static int installed_app_list = 2131821106;

    public static int interrupt_dialog_message = 2131821107;

    public static int interrupt_dialog_title = 2131821108;

    public static int ip_address = 2131821109;

    /**
     * This field sits out of alphabetical order between ip_address and keep_double. Its value
     * 2131821112 still lies between theirs, 2131821109 and 2131821114, so declaration order here
     * follows the numbers rather than the names. Moving fields changes nothing, because no
     * initializer reads another field.
     */
    public static int calviro = 2131821112;

    public static int calviro_authorization_title = 2131821113;

    public static int keep_double = 2131821114;

    public static int label = 2131821117;

    public static int label_add_files_successed = 2131821118;

    public static int label_add_recent_file = 2131821119;

    public static int label_add_recent_file_title = 2131821120;

    public static int label_card_more = 2131821121;

    public static int label_card_summary = 2131821122;

    public static int label_choice_add_label = 2131821123;

    public static int label_files_add_file = 2131821124;

    public static int label_has_no_mapping_file_tip_summary = 2131821125;

    public static int label_input_over_upper_limit = 2131821126;

    public static int label_pin = 2131821127;

    public static int label_rename = 2131821128;

    public static int label_tip_saving = 2131821129;

    public static int label_unpin = 2131821130;

    public static int last_1_year = 2131821131;

    public static int last_3_months = 2131821132;

    public static int last_7_days = 2131821133;

    public static int last_month = 2131821134;

    public static int last_opened_time = 2131821135;

    public static int leave_curren_page_cannot_affect_download_tips = 2131821136;

    public static int line = 2131821137;

    public static int list_view = 2131821138;

    public static int load_fail_please_retry = 2131821139;

    public static int loading_failed = 2131821141;

    public static int login_account_to_authorization = 2131821142;

    public static int lower_battery = 2131821143;

    public static int mac_control_function_psw_info = 2131821160;

    public static int mac_modify_input_psw = 2131821161;

    public static int mac_remote_device_make_sure_connect = 2131821162;

    public static int mac_ver_low_user_notice = 2131821163;

    public static int main_tab_recently = 2131821164;

    public static int manage_files_permission_desc_normal = 2131821165;

    public static int manage_files_permission_title = 2131821166;

    public static int manager_document = 2131821167;

    public static int mark_selected_no_items = 2131821168;

    public static int media_file = 2131821191;

    public static int media_mute = 2131821192;

    public static int media_play = 2131821193;

    public static int media_unmute = 2131821194;

    public static int memory_is_full_message_delete_all = 2131821197;

    public static int memory_is_full_message_delete_one = 2131821198;

    public static int menu_all_delete = 2131821199;

    public static int menu_file_create_shortcut = 2131821200;

    public static int menu_file_list_compress = 2131821201;

    public static int menu_file_list_copy = 2131821202;

    public static int menu_file_list_copy_pasteboard = 2131821203;

    public static int menu_file_list_decompress = 2131821204;

    public static int menu_file_list_delete = 2131821205;

    public static int menu_file_list_detail = 2131821206;

    public static int menu_file_list_edit = 2131821207;

    public static int menu_file_list_label = 2131821208;

    public static int menu_file_list_more = 2131821209;

    public static int menu_file_list_move = 2131821210;

    public static int menu_file_list_new_folder = 2131821211;

    public static int menu_file_list_rename = 2131821212;

    public static int menu_file_list_sort = 2131821213;

    public static int menu_new_folder = 2131821214;

    public static int menu_recent_file_edit = 2131821215;

    public static int menu_recycle_delete_forever = 2131821216;

    public static int menu_recycle_restore = 2131821217;

    public static int messenger_plus = 2131821218;

    public static int mobile_screencast = 2131821222;

    public static int modify_time = 2131821223;

    public static int move_all_to_recycle_tip = 2131821227;

    public static int move_failed_by_device_disconnect = 2131821228;

    public static int move_failed_by_device_not_enough = 2131821229;

    public static int move_file_confirm_msg = 2131821230;

    public static int move_one_file_confirm_title = 2131821231;

    public static int move_one_to_recycle_tip = 2131821232;

    public static int move_selected_target = 2131821233;

    public static int move_success = 2131821234;

    public static int multi_file_size = 2131821297;

    public static int name_file = 2131821298;

    public static int name_invalid_empty = 2131821299;

    public static int netdisk_refreshing = 2131821300;

    public static int network_environment = 2131821301;

    public static int new_files_found = 2131821304;

    public static int new_files_found_n = 2131821305;

    public static int new_files_number_unit = 2131821306;

    public static int no_default = 2131821307;

    public static int no_install_text = 2131821308;

    public static int no_internet_connection = 2131821309;

    public static int no_labels = 2131821310;

    public static int no_more_download_remind_msg = 2131821311;

    public static int no_network_please_check_network_and_retry = 2131821313;

    public static int no_search_results = 2131821317;

    public static int no_support_open = 2131821318;

    public static int not_accessible = 2131821319;

    public static int not_accessible_info = 2131821320;

    public static int not_enough_storage_internal = 2131821321;

    public static int not_install_wps = 2131821322;

    public static int not_selected_file = 2131821323;

    public static int not_support_download_too_large_file = 2131821325;

    public static int not_support_download_too_many_file = 2131821326;

    public static int not_support_drag_file = 2131821327;

    public static int not_support_open_too_large_file = 2131821328;

    public static int notif_not_supported = 2131821329;

    public static int notify_manager = 2131821330;

    public static int offline = 2131821332;

    public static int oneplus_share = 2131821333;

    public static int op_about_year_oneplus = 2131821334;

    public static int open = 2131821335;

    public static int open_android_data = 2131821336;

    public static int open_android_data_des = 2131821337;

    public static int open_android_data_documents_tips_1 = 2131821338;

    public static int open_failed_by_device_disconnect = 2131821339;

    public static int open_id = 2131821340;

    public static int open_remote_file_need_download_tips = 2131821341;

    public static int open_source_statement = 2131821342;

    public static int open_storage_permission = 2131821343;

    public static int open_with = 2131821344;

    public static int open_with_other_app = 2131821345;

    public static int oplus_interconnect = 2131821346;

    public static int oppo_share = 2131821347;

    public static int os12_tagprogressbar = 2131821348;

    public static int os_version = 2131821349;

    public static int otg_storage_can_not_save = 2131821350;

    public static int other_label = 2131821351;

    public static int other_phone_remote_controll_pc = 2131821352;

    public static int owork_space = 2131821353;

    public static int owork_space_desc_one = 2131821354;

    public static int owork_space_desc_two = 2131821355;

    public static int owork_space_new = 2131821356;

    public static int owork_space_web_page = 2131821357;

    public static int owork_space_web_page_files = 2131821358;

    public static int pad_not_support_D2D = 2131821359;

    public static int palace_view = 2131821360;

    public static int panel_back_toast = 2131821361;

    public static int panel_click_outside_view_toast = 2131821362;

    public static int password_wrong = 2131821364;

    public static int paste_error_source_folder = 2131821365;

    public static int paste_error_sub_source_folder = 2131821366;

    public static int paste_same_file_normal = 2131821367;

    public static int pause = 2131821372;

    public static int pc_connected_to_another_disconnect_retry = 2131821373;

    public static int pc_connecting_to_another_disconnect_retry = 2131821374;

    public static int pc_disconnected = 2131821375;

    public static int pc_exited_account_reconnect = 2131821376;

    public static int pdf_document = 2131821377;

    public static int permission_privacy_declare_content = 2131821378;

    public static int personal_hotspot = 2131821379;

    public static int personal_information_collection_list = 2131821380;

    public static int personal_information_protection_policy = 2131821381;

    public static int personal_information_protection_policy_title = 2131821382;

    public static int personal_service = 2131821383;

    public static int personal_service_content = 2131821384;

    public static int personal_service_content_v1 = 2131821385;

    public static int personal_service_content_v2 = 2131821386;

    public static int phone_connected_to_another_disconnect_retry = 2131821389;

    public static int phone_connecting_to_another_disconnect_retry = 2131821390;

    public static int phone_manager_disable_message = 2131821391;

    public static int phone_not_support_D2D = 2131821392;

    public static int phone_number = 2131821393;

    public static int phone_storage_can_not_save = 2131821394;

    public static int pictures_suggested_cleanup = 2131821395;

    public static int please_enter_correct_password = 2131821396;

    public static int please_input = 2131821397;

    public static int please_try_correct_password = 2131821398;

    public static int positive_ok = 2131821400;

    public static int ppt_presentation = 2131821401;

    public static int preview_archive_encrypted = 2131821404;

    public static int preview_file_unsupported = 2131821405;

    public static int preview_loading = 2131821406;

    public static int preview_need_password = 2131821407;

    public static int preview_selection_2_type = 2131821408;

    public static int preview_selection_3_type = 2131821409;

    public static int preview_selection_4_type = 2131821410;

    public static int preview_selection_5_type = 2131821411;

    public static int preview_selection_6_type = 2131821412;

    public static int preview_selection_7_type = 2131821413;

    public static int preview_selection_8_type = 2131821414;

    public static int preview_the_selected_content = 2131821415;

    public static int preview_unselected_file_des = 2131821416;

    public static int preview_unselected_file_tip = 2131821417;

    public static int privacy_button_text = 2131821418;

    public static int privacy_file_not_found_tips = 2131821419;

    public static int privacy_password_choice_mix = 2131821420;

    public static int privacy_password_choice_num = 2131821421;

    public static int privacy_password_choice_pic = 2131821422;

    public static int privacy_password_choice_title = 2131821423;

    public static int privacy_password_tip = 2131821424;

    public static int privacy_policy_declare_content_r_external = 2131821434;

    public static int privacy_policy_declare_submit_more = 2131821435;

    public static int privacy_policy_declare_title = 2131821436;

    public static int privacy_policy_link = 2131821439;

    public static int privacy_policy_ok = 2131821440;

    /**
     * The jump from privacy_policy_ok at 2131821440 to this field at 2131821513 is another gap of
     * 73. Searching for a field by value can therefore find no match for numbers that fall inside
     * a gap.
     */
    public static int privacy_string = 2131821513;

    public static int private_safe = 2131821514;

    public static int private_safe_desc = 2131821515;

    public static int private_safe_disable_message = 2131821516;

    public static int questionnaire_ignore_btn = 2131821518;

    public static int rar_file_num_beyond = 2131821520;

    public static int rar_file_size_beyond = 2131821521;

    public static int realme_share = 2131821522;

    public static int receive = 2131821523;

    public static int recent_camera_screenshot_display_switch = 2131821524;

    public static int recent_camera_screenshot_display_switch_details = 2131821525;

    public static int recent_camera_screenshot_switch = 2131821526;

    public static int recent_doc = 2131821527;

    public static int recent_file_card_select_range_all_item = 2131821528;

    public static int recent_file_card_select_range_title = 2131821529;

    public static int recent_music = 2131821530;

    public static int recent_public = 2131821531;

    public static int recent_use = 2131821532;

    public static int recent_video = 2131821533;

    public static int recently_file = 2131821534;

    public static int recommend = 2131821535;

    public static int recommend_label = 2131821536;

    public static int recommended_apps = 2131821537;

    public static int recycle_file_retain_time_tips = 2131821538;

    public static int reinput = 2131821541;

    public static int reinstall = 2131821542;

    public static int reject = 2131821543;

    public static int remote_computer_file = 2131821544;

    public static int remote_control_device_code = 2131821545;

    public static int remote_control_device_code_hint = 2131821546;

    public static int remote_control_device_password_hint = 2131821547;

    public static int remote_control_password_error = 2131821548;

    public static int remote_desktop = 2131821549;

    public static int remote_device_title = 2131821550;

    public static int remote_file_pic_fail = 2131821551;

    public static int remote_file_save_to_here = 2131821552;

    public static int remote_fm_function_is_unavailable = 2131821553;

    public static int remote_pc = 2131821554;

    public static int remove_one_shortcut_folder_title = 2131821555;

    public static int remove_one_shortcut_folder_title_tips = 2131821556;

    public static int remove_one_shortcut_sure = 2131821557;

    public static int rename_docs_failure = 2131821558;

    public static int rename_failed_by_device_disconnect = 2131821559;

    public static int rename_yes = 2131821560;

    public static int replace_this_file = 2131821561;

    public static int replace_yes = 2131821562;

    public static int request_app_list_permission_desc = 2131821563;

    public static int resourceFile = 2131821564;

    public static int restart_bluetooth_tips = 2131821565;

    public static int restore_all = 2131821566;

    public static int restore_all_item_title = 2131821567;

    public static int restore_one_item_title = 2131821568;

    public static int result_view = 2131821569;

    public static int retry_string = 2131821570;

    public static int rm_pass_account_tag = 2131821571;

    public static int root_album_name = 2131821572;

    public static int safe_decryption = 2131821573;

    public static int save_as = 2131821587;

    public static int save_file = 2131821588;

    public static int save_file_to_file_manager = 2131821589;

    public static int save_file_warning_exists_dialog_title = 2131821590;

    public static int save_path_select = 2131821591;

    public static int save_to_cloud_safely = 2131821592;

    public static int save_to_here = 2131821593;

    public static int screencast_channel_occupied = 2131821594;

    public static int screencast_channel_occupied_solve_tips = 2131821595;

    public static int sd_storage_can_not_save = 2131821596;

    public static int sdcard_bad = 2131821597;

    public static int sdcard_checking = 2131821598;

    public static int search_empty_deep_search_tips_1 = 2131821599;

    public static int search_filtrate_format = 2131821600;

    public static int search_filtrate_source = 2131821601;

    public static int search_filtrate_time = 2131821602;

    public static int search_hide_text = 2131821603;

    public static int search_history = 2131821604;

    public static int search_history_clear = 2131821605;

    public static int search_item = 2131821606;

    public static int search_result_category_cloud_more = 2131821608;

    public static int search_result_category_local = 2131821609;

    public static int search_result_category_local_more = 2131821610;

    public static int search_result_category_remote_file_more = 2131821611;

    public static int search_result_category_thirdapp_2 = 2131821612;

    public static int search_result_category_thirdapp_more_new = 2131821613;

    public static int security_chip_is_encrypting_file = 2131821617;

    public static int select_device = 2131821618;

    public static int select_file_count_reach_limit = 2131821619;

    public static int select_target_folder = 2131821620;

    public static int select_target_path = 2131821621;

    public static int selected_size = 2131821622;

    public static int send_file_message = 2131821623;

    public static int serach_item_substring_dingtalk = 2131821624;

    public static int serach_item_substring_feishu = 2131821625;

    public static int serach_item_substring_wework = 2131821626;

    public static int server_error = 2131821627;

    public static int server_exception_please_retry = 2131821628;

    public static int set_button_text = 2131821629;

    public static int set_privacy_button_text = 2131821630;

    public static int settings_about_app_version = 2131821631;

    public static int settings_ad_summary = 2131821632;

    public static int settings_ad_title = 2131821633;

    public static int settings_close_button = 2131821634;

    public static int settings_close_cleanup_notice = 2131821635;

    public static int settings_close_cloud_notice = 2131821636;

    public static int settings_function = 2131821637;

    public static int settings_function_menu_cleanup = 2131821638;

    public static int settings_function_menu_cloud = 2131821639;

    public static int share_failed_by_device_disconnect = 2131821640;

    public static int share_non_local_file_need_download_toast = 2131821641;

    public static int share_not_support_deleted_file_toast = 2131821642;

    public static int share_not_support_non_local_file_toast = 2131821643;

    public static int share_over_count_toast = 2131821644;

    public static int sim_card_info = 2131821647;

    public static int sing_in = 2131821648;

    public static int single_file_size = 2131821649;

    public static int skip_continue_button_text = 2131821650;

    public static int sn_code = 2131821651;

    public static int soft_pkg = 2131821652;

    public static int sort_by_last_open_time = 2131821653;

    public static int sort_by_name = 2131821654;

    public static int sort_by_remain_time = 2131821655;

    public static int sort_by_size = 2131821656;

    public static int sort_by_type = 2131821657;

    public static int start_download = 2131821659;

    public static int storage_disable = 2131821661;

    public static int storage_external = 2131821662;

    public static int storage_location = 2131821663;

    public static int storage_otg = 2131821664;

    public static int storage_permission_descrption = 2131821665;

    public static int storage_space_not_enough = 2131821666;

    public static int storage_space_size = 2131821667;

    public static int storage_unmounted = 2131821668;

    public static int storage_used_and_total_info = 2131821669;

    public static int string_a_key_move_detailed_description = 2131821670;

    public static int string_a_key_moving_menue = 2131821671;

    public static int string_add_fast_folder = 2131821672;

    public static int string_add_label = 2131821673;

    public static int string_all_files = 2131821674;

    public static int string_already_chosen = 2131821675;

    public static int string_apk = 2131821676;

    public static int string_application = 2131821677;

    public static int string_appmanager = 2131821678;

    public static int string_audio = 2131821679;

    public static int string_back = 2131821680;

    public static int string_being_calculated = 2131821681;

    public static int string_being_transferred = 2131821682;

    public static int string_classification = 2131821683;

    public static int string_clear_sdcard_space = 2131821684;

    public static int string_cloud_disk = 2131821685;

    public static int string_compress = 2131821686;

    public static int string_delete_password_number = 2131821687;

    public static int string_delete_password_pattern = 2131821688;

    public static int string_documents = 2131821689;

    public static int string_drm_unable_to_modify_extension = 2131821690;

    public static int string_drm_unable_to_open = 2131821691;

    public static int string_drm_unable_to_send = 2131821692;

    public static int string_encrypt_menu = 2131821693;

    public static int string_fast_folder = 2131821694;

    public static int string_one_month = 2131821695;

    public static int string_one_to_three_months = 2131821696;

    public static int string_other = 2131821697;

    public static int string_photos = 2131821698;

    public static int string_please_select_the_file_type = 2131821699;

    public static int string_privacy_success_toast1 = 2131821700;

    public static int string_qq = 2131821701;

    public static int string_refresh = 2131821702;

    public static int string_related_files = 2131821703;

    public static int string_sdcard_available_space = 2131821704;

    public static int string_sdcard_space_shortage = 2131821705;

    public static int string_search_result_files = 2131821706;

    public static int string_select_data_transferred = 2131821707;

    public static int string_six_months_ago = 2131821708;

    public static int string_three_to_six_months = 2131821709;

    public static int string_today = 2131821710;

    public static int string_transfer_completed = 2131821711;

    public static int string_transfer_interruption = 2131821712;

    public static int string_transfer_interruption_description = 2131821713;

    public static int string_transfer_success = 2131821714;

    public static int string_videos = 2131821715;

    public static int string_wechat = 2131821716;

    public static int system = 2131821726;

    public static int system_default = 2131821727;

    public static int system_notify_dialog_msg = 2131821728;

    public static int system_notify_dialog_title = 2131821729;

    public static int system_update = 2131821730;

    public static int system_update_wipe_button = 2131821731;

    public static int tagprogressbar = 2131821732;

    public static int taken_time = 2131821733;

    public static int telecom_operator = 2131821734;

    public static int telegram = 2131821735;

    public static int temporarily_unable_to_jump_please_try_again_later = 2131821736;

    public static int tencent_docs = 2131821737;

    public static int tencent_docs_authorization_desc = 2131821738;

    public static int text_document = 2131821741;

    public static int text_file_source = 2131821742;

    public static int text_location = 2131821743;

    public static int text_onetap_to_move_sdcard = 2131821744;

    public static int text_only_visit_file = 2131821745;

    public static int text_only_visit_file_2 = 2131821746;

    public static int text_recycle_bin = 2131821747;

    public static int text_recycle_detail_delete_date_new = 2131821748;

    public static int text_recycle_detail_origin_path_new = 2131821749;

    public static int text_runtime_dialog_disc = 2131821750;

    public static int text_runtime_write_external_storage = 2131821751;

    public static int text_security_alertdialog_statement = 2131821752;

    public static int text_select_count_limit = 2131821753;

    public static int text_select_save_location = 2131821754;

    public static int text_sort_name_asc = 2131821755;

    public static int text_sort_name_desc = 2131821756;

    public static int text_sort_size_asc = 2131821757;

    public static int text_sort_size_desc = 2131821758;

    public static int text_sort_time_asc = 2131821759;

    public static int text_sort_time_desc = 2131821760;

    public static int text_sort_type_asc = 2131821761;

    public static int text_sort_type_desc = 2131821762;

    public static int text_storage_available_size_and_total_size = 2131821763;

    public static int text_storage_used_size_and_total_size = 2131821764;

    public static int text_tips_folder_authorize = 2131821765;

    public static int text_use_the_folder = 2131821766;

    public static int third_app_search_card_title_1 = 2131821767;

    public static int third_app_search_dialog_content = 2131821768;

    public static int third_app_search_dialog_content_1 = 2131821769;

    public static int third_app_search_dialog_content_2 = 2131821770;

    public static int third_app_search_dialog_title = 2131821771;

    public static int third_app_search_jump_dialog_title_new = 2131821772;

    public static int third_app_search_preference_title_new = 2131821773;

    public static int third_info_application_mode = 2131821774;

    public static int third_info_application_reason = 2131821775;

    public static int third_info_application_scenarios = 2131821776;

    public static int third_info_collect_info_name = 2131821777;

    public static int third_info_company_name = 2131821778;

    public static int third_info_decription = 2131821779;

    public static int third_info_privacy_url = 2131821780;

    public static int third_info_sdk_name = 2131821781;

    public static int third_info_share_list_title = 2131821782;

    public static int third_info_update_date = 2131821783;

    public static int third_info_update_version = 2131821784;

    public static int tip_file_over_count_cant_set_as_private = 2131821785;

    public static int tips_the_file_will_be_hide_after_rename = 2131821786;

    public static int title_onetap_to_move = 2131821787;

    public static int title_runtime_dialog_title = 2131821788;

    public static int title_security_alertdialog_privacy = 2131821789;

    public static int toast_copying_message = 2131821790;

    public static int toast_create_folder_error = 2131821791;

    public static int toast_create_shortcut_repeat = 2131821792;

    public static int toast_create_shortcut_success = 2131821793;

    public static int toast_cutting_message = 2131821794;

    public static int toast_decompress_preview_not_support = 2131821795;

    public static int toast_delete_file_error = 2131821796;

    public static int toast_delete_file_exception = 2131821797;

    public static int toast_file_exist = 2131821798;

    public static int toast_file_has_deleted_view_after_restore = 2131821799;

    public static int toast_file_name_deep_path = 2131821800;

    public static int toast_file_not_exist = 2131821801;

    public static int toast_file_path_not_exist = 2131821802;

    public static int toast_folder_exist = 2131821803;

    public static int toast_label_exist = 2131821804;

    public static int toast_move_failed_by_device_name_disconnect = 2131821805;

    public static int toast_opened_without_window_mode = 2131821806;

    public static int toast_protected_file_delete_tip = 2131821807;

    public static int toast_recycle_file_error_tip = 2131821808;

    public static int toast_rename_file_error = 2131821809;

    public static int toast_rename_folder_error = 2131821810;

    public static int toast_restore_file_error = 2131821811;

    public static int toast_restore_file_exception = 2131821812;

    public static int toast_send_beyond_count = 2131821813;

    public static int toast_send_beyond_count_new = 2131821814;

    public static int toast_send_file_error = 2131821815;

    public static int toast_send_info_size_exceed_limit = 2131821816;

    public static int toast_share_failture = 2131821817;

    public static int toast_upload_beyond_count_new = 2131821818;

    public static int toast_upload_file_error = 2131821819;

    public static int total = 2131821825;

    public static int touch_share_not_support_deleted_file_toast = 2131821827;

    public static int touch_share_not_support_non_local_file_toast = 2131821828;

    public static int touch_share_not_support_private_file_toast = 2131821829;

    public static int touch_share_over_count_tips = 2131821830;

    public static int transfer_channel_occupied = 2131821831;

    public static int transfer_channel_occupied_solve_tips = 2131821832;

    public static int try_again_later = 2131821833;

    public static int unable_to_compress = 2131821838;

    public static int unable_to_connect_device = 2131821839;

    public static int unable_to_decompress = 2131821840;

    public static int unable_to_encrypted = 2131821841;

    public static int unable_to_paste = 2131821842;

    public static int unknown_file_message1 = 2131821843;

    public static int unselect_all = 2131821844;

    public static int unselected_label = 2131821845;

    public static int unselected_label_card_summary = 2131821846;

    public static int unsupported_input_the_char = 2131821847;

    public static int unzip = 2131821848;

    public static int update_confirm_tip_not_wipe = 2131821849;

    public static int update_confirm_tip_wipe = 2131821850;

    public static int update_confirm_tip_wipe1_new = 2131821851;

    public static int update_confirm_tip_wipe1_new_tablet = 2131821852;

    public static int update_confirm_tip_wipe2 = 2131821853;

    public static int update_now = 2131821854;

    public static int upgrade_otg_risk_warning_content = 2131821855;

    public static int upgrade_sdacrd_risk_warning_content = 2131821856;

    public static int use_apk_data_purpose = 2131821857;

    public static int use_audio_data_purpose = 2131821858;

    public static int use_compress_data_purpose = 2131821859;

    public static int use_document_data_purpose = 2131821860;

    public static int use_image_data_purpose = 2131821861;

    public static int use_instruction = 2131821862;

    public static int use_mobile_traffic_msg = 2131821863;

    public static int use_mobile_traffic_title = 2131821864;

    public static int use_net_tips_for_dfs = 2131821865;

    public static int use_net_tips_for_feedback = 2131821866;

    public static int use_net_tips_title = 2131821867;

    public static int use_purpose = 2131821868;

    public static int use_purpose_advertising = 2131821869;

    public static int use_purpose_advertising_feedback_bug = 2131821870;

    public static int use_purpose_advertising_query_apk = 2131821871;

    public static int use_purpose_auth_account_bind_device = 2131821872;

    public static int use_purpose_feedback_bug = 2131821873;

    public static int use_scene = 2131821874;

    public static int use_scene_feedback = 2131821875;

    public static int use_scene_manager_local_file = 2131821876;

    public static int use_scene_personal_recommend = 2131821877;

    public static int use_scene_personal_recommend_feedback = 2131821878;

    public static int use_scene_personal_recommend_manager_local_file = 2131821879;

    public static int use_scene_view_cloud_file = 2131821880;

    public static int use_video_data_purpose = 2131821881;

    public static int user_agreement_title_top = 2131821883;

    public static int user_basic_info = 2131821884;

    public static int user_statement_basic_content = 2131821886;

    public static int user_statement_content_exp = 2131821887;

    public static int user_statement_content_new = 2131821888;

    public static int user_statement_limit_content = 2131821889;

    public static int verify_data_failed_local = 2131821892;

    public static int video_data = 2131821893;

    public static int video_suggestions_for_cleanup = 2131821894;

    public static int view_content = 2131821895;

    public static int warning_modify_extention_file_name = 2131821896;

    public static int wechat_uninstall_authorization_title = 2131821898;

    public static int wechat_uninstall_preview_title = 2131821899;

    public static int welcome = 2131821900;

    public static int whatapp = 2131821903;

    public static int wireless_screencast = 2131821904;

    public static int withdraw = 2131821905;

    public static int withdraw_and_exit = 2131821906;

    public static int withdraw_personal_information_protection_policy = 2131821907;

    public static int withdraw_protection_policy_content_accessibility = 2131821908;

    public static int withdraw_protection_policy_content_no_exit = 2131821909;

    public static int withdraw_protection_policy_content_no_exit_1 = 2131821910;

    public static int withdraw_protection_policy_content_normal = 2131821911;

    public static int within_30_days = 2131821912;

    public static int within_3_days = 2131821913;

    public static int within_7_days = 2131821914;

    public static int word_document = 2131821915;

    public static int zalo = 2131821920;

    /**
     * Unlike the literal fields above, this value is taken from R.string.save_success during this
     * class's static initialization. It therefore holds whatever that R field contains at that
     * moment, and it follows R whenever the resource ids are regenerated.
     */
    public static int save_success = R.string.save_success;

    /**
     * This field is initialized from R.string in the same way as save_success. Neither of the two
     * depends on the other or on any literal field, so their order relative to the rest of the
     * class has no effect on the values stored.
     */
    public static int total_size_and_available_size = R.string.total_size_and_available_size;
}
