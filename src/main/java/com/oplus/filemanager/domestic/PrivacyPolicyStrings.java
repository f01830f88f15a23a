/*
 * Holds named int values as public static fields of an abstract class with no methods, so code
 * reads them by name as PrivacyPolicyStrings.x rather than through an instance. The fields are not
 * final, so the compiler does not inline them into callers: each read fetches the current value,
 * and an assignment anywhere changes what every later reader sees. Values rise by one in the
 * lexicographic order of the names, with a few jumps, so no two fields here share a value.
 */
package com.oplus.filemanager.domestic;

/**
 * Declared abstract without abstract members, which blocks direct instantiation with new while
 * leaving every field reachable statically.
 */
public abstract class PrivacyPolicyStrings {

    /**
     * Fields from here through collection_personal_information_update_time (2131820739) form one
     * contiguous run, and each named group has field, target, title and way entries in that order,
     * e.g. cloud_docs_field is 2131820705 and cloud_docs_way is 2131820708.
     */
    public static int collection_personal_information_cloud_docs_field = 2131820705;
    public static int collection_personal_information_cloud_docs_target = 2131820706;
    public static int collection_personal_information_cloud_docs_title = 2131820707;
    public static int collection_personal_information_cloud_docs_way = 2131820708;
    public static int collection_personal_information_p1_field = 2131820709;
    public static int collection_personal_information_p1_target = 2131820710;
    public static int collection_personal_information_p1_title = 2131820711;
    public static int collection_personal_information_p1_way = 2131820712;
    /**
     * Each four-field group advances by four, so the next group starts at the previous way entry
     * plus one: p3_way at 2131820716 is followed by p4_field at 2131820717.
     */
    public static int collection_personal_information_p3_field = 2131820713;
    public static int collection_personal_information_p3_target = 2131820714;
    public static int collection_personal_information_p3_title = 2131820715;
    public static int collection_personal_information_p3_way = 2131820716;
    public static int collection_personal_information_p4_field = 2131820717;
    public static int collection_personal_information_p4_target = 2131820718;
    public static int collection_personal_information_p4_title = 2131820719;
    public static int collection_personal_information_p4_way = 2131820720;
    public static int collection_personal_information_p5_field = 2131820721;
    public static int collection_personal_information_p5_target = 2131820722;
    public static int collection_personal_information_p5_title = 2131820723;
    public static int collection_personal_information_p5_way = 2131820724;
    public static int collection_personal_information_p6_field = 2131820725;
    public static int collection_personal_information_p6_target = 2131820726;
    public static int collection_personal_information_p6_title = 2131820727;
    public static int collection_personal_information_p6_way = 2131820728;
    /**
     * The third_app_files entries break the four-per-group pattern with numbered extras: field,
     * field_1, field_2, target, target_1, title, title_1 and way take 2131820729 through
     * 2131820736.
     */
    public static int collection_personal_information_third_app_files_field = 2131820729;
    public static int collection_personal_information_third_app_files_field_1 = 2131820730;
    public static int collection_personal_information_third_app_files_field_2 = 2131820731;
    public static int collection_personal_information_third_app_files_target = 2131820732;
    public static int collection_personal_information_third_app_files_target_1 = 2131820733;
    public static int collection_personal_information_third_app_files_title = 2131820734;
    public static int collection_personal_information_third_app_files_title_1 = 2131820735;
    public static int collection_personal_information_third_app_files_way = 2131820736;
    /**
     * These three unnumbered entries close the contiguous run, with update_time as its last value.
     */
    public static int collection_personal_information_title = 2131820737;
    public static int collection_personal_information_title_sub = 2131820738;
    public static int collection_personal_information_update_time = 2131820739;
    /**
     * Values jump from 2131820739 to 2131821425 here, so the two groups do not form one range, and
     * stepping by one from the first group reaches values not named in this class.
     */
    public static int privacy_policy_address_2_oppo_v1 = 2131821425;
    public static int privacy_policy_address_oneplus_v1 = 2131821426;
    public static int privacy_policy_address_oppo_v1 = 2131821427;
    public static int privacy_policy_address_realme_v1 = 2131821428;
    /**
     * content_1 likewise has three suffixed variants at 2131821429 to 2131821431; each is a
     * separate field with its own value.
     */
    public static int privacy_policy_content_1_oneplus_v1 = 2131821429;
    public static int privacy_policy_content_1_oppo_v1 = 2131821430;
    public static int privacy_policy_content_1_realme_v1 = 2131821431;
    public static int privacy_policy_content_2_oppo_v1 = 2131821432;
    public static int privacy_policy_content_2_v1 = 2131821433;
    /**
     * Three values, 2131821434 to 2131821436, are skipped before download_v1, and two more,
     * 2131821439 and 2131821440, after downloaded_tips.
     */
    public static int privacy_policy_download_v1 = 2131821437;
    public static int privacy_policy_downloaded_tips = 2131821438;
    /**
     * From here the keys follow a p<section>_<sub>_<item> pattern with a _vN suffix, and different
     * suffixes of the same key are separate fields with their own values.
     */
    public static int privacy_policy_p1_1_1_content_v1 = 2131821441;
    public static int privacy_policy_p1_1_1_title_v1 = 2131821442;
    public static int privacy_policy_p1_1_title_v2 = 2131821443;
    /**
     * Both p1_2_1_content_v2 and _v3 are declared; the higher suffix is not derived from the lower
     * one but is simply the next value in name order (2131821444, then 2131821445).
     */
    public static int privacy_policy_p1_2_1_content_v2 = 2131821444;
    public static int privacy_policy_p1_2_1_content_v3 = 2131821445;
    public static int privacy_policy_p1_2_1_title_v2 = 2131821446;
    /**
     * p1_2_2 has four content versions and three title versions, which take 2131821447 through
     * 2131821453 side by side.
     */
    public static int privacy_policy_p1_2_2_content_v1 = 2131821447;
    public static int privacy_policy_p1_2_2_content_v2 = 2131821448;
    public static int privacy_policy_p1_2_2_content_v3 = 2131821449;
    public static int privacy_policy_p1_2_2_content_v4 = 2131821450;
    public static int privacy_policy_p1_2_2_title_v1 = 2131821451;
    public static int privacy_policy_p1_2_2_title_v2 = 2131821452;
    public static int privacy_policy_p1_2_2_title_v3 = 2131821453;
    public static int privacy_policy_p1_2_3_content_v1 = 2131821454;
    public static int privacy_policy_p1_2_3_title_v1 = 2131821455;
    public static int privacy_policy_p1_2_3_title_v2 = 2131821456;
    public static int privacy_policy_p1_2_4_content_v1 = 2131821457;
    public static int privacy_policy_p1_2_4_title_v1 = 2131821458;
    public static int privacy_policy_p1_2_4_title_v2 = 2131821459;
    public static int privacy_policy_p1_2_5_title_v1 = 2131821460;
    public static int privacy_policy_p1_2_title_v2 = 2131821461;
    /**
     * Because ordering is by string, item 10 sorts before item 7: p1_3_10 through p1_3_24 take
     * 2131821462 to 2131821476, and p1_3_7, 8 and 9 follow at 2131821477 to 2131821479.
     */
    public static int privacy_policy_p1_3_10_content_v1 = 2131821462;
    public static int privacy_policy_p1_3_11_content_v1 = 2131821463;
    public static int privacy_policy_p1_3_12_content_v1 = 2131821464;
    public static int privacy_policy_p1_3_13_content_v1 = 2131821465;
    public static int privacy_policy_p1_3_14_content_v1 = 2131821466;
    public static int privacy_policy_p1_3_15_content_v1 = 2131821467;
    public static int privacy_policy_p1_3_16_content_v1 = 2131821468;
    public static int privacy_policy_p1_3_17_content_v1 = 2131821469;
    public static int privacy_policy_p1_3_18_content_v1 = 2131821470;
    public static int privacy_policy_p1_3_19_content_v1 = 2131821471;
    public static int privacy_policy_p1_3_20_content_v1 = 2131821472;
    public static int privacy_policy_p1_3_21_content_v1 = 2131821473;
    public static int privacy_policy_p1_3_22_content_v1 = 2131821474;
    public static int privacy_policy_p1_3_23_content_v1 = 2131821475;
    public static int privacy_policy_p1_3_24_content_v1 = 2131821476;
    public static int privacy_policy_p1_3_7_content_v1 = 2131821477;
    public static int privacy_policy_p1_3_8_content_v1 = 2131821478;
    public static int privacy_policy_p1_3_9_content_v1 = 2131821479;
    public static int privacy_policy_p1_3_content_v1 = 2131821480;
    public static int privacy_policy_p1_3_title_v2 = 2131821481;
    public static int privacy_policy_p1_content_v2 = 2131821482;
    /**
     * The six notification entries sort by their last word, so ask_before (2131821483) precedes
     * close, content, purpose, title and turn_off (2131821488).
     */
    public static int privacy_policy_p1_notification_ask_before_v1 = 2131821483;
    public static int privacy_policy_p1_notification_close_v1 = 2131821484;
    public static int privacy_policy_p1_notification_content_v1 = 2131821485;
    public static int privacy_policy_p1_notification_purpose_v1 = 2131821486;
    public static int privacy_policy_p1_notification_title_v1 = 2131821487;
    public static int privacy_policy_p1_notification_turn_off_v1 = 2131821488;
    public static int privacy_policy_p1_title_v1 = 2131821489;
    public static int privacy_policy_p2_1_content_v1 = 2131821490;
    public static int privacy_policy_p2_1_title_v1 = 2131821491;
    public static int privacy_policy_p2_2_content_v2 = 2131821492;
    public static int privacy_policy_p2_2_title_v1 = 2131821493;
    public static int privacy_policy_p2_title_v1 = 2131821494;
    public static int privacy_policy_p3_content_v1 = 2131821495;
    public static int privacy_policy_p3_title_v1 = 2131821496;
    public static int privacy_policy_p4_content_v2 = 2131821497;
    public static int privacy_policy_p4_title_v1 = 2131821498;
    public static int privacy_policy_p5_content_v1 = 2131821499;
    public static int privacy_policy_p5_title_v1 = 2131821500;
    /**
     * p6_content_2 appears in three suffixed variants, 2131821501 to 2131821503, one of them with
     * a _v2 suffix instead of _v1.
     */
    public static int privacy_policy_p6_content_2_oneplus_v1 = 2131821501;
    public static int privacy_policy_p6_content_2_oppo_v1 = 2131821502;
    public static int privacy_policy_p6_content_2_realme_v2 = 2131821503;
    public static int privacy_policy_p6_content_v1 = 2131821504;
    public static int privacy_policy_p6_title_v1 = 2131821505;
    public static int privacy_policy_title_v1 = 2131821506;
    /**
     * The update tips content entries are indexed 0 to 4, so with the values as declared content_k
     * equals 2131821507 + k; for example content_3 is 2131821510, and the title follows at
     * 2131821512.
     */
    public static int privacy_policy_update_tips_content_0 = 2131821507;
    public static int privacy_policy_update_tips_content_1 = 2131821508;
    public static int privacy_policy_update_tips_content_2 = 2131821509;
    public static int privacy_policy_update_tips_content_3 = 2131821510;
    public static int privacy_policy_update_tips_content_4 = 2131821511;
    public static int privacy_policy_update_tips_title = 2131821512;
}
