/*
 * Eleven mutable static int handles in name order: the five ic_calviro fields are consecutive from
 * 2131231880, the next five are consecutive from 2131231968, and the last stands apart at
 * 2131232169.
 */
package com.oplus.filemanager.melvirex;

public abstract class CloudDriveDrawables {

    public static int ic_calviro_authorization = 2131231880;
    public static int ic_calviro_dbt = 2131231881;
    public static int ic_calviro_ksheet = 2131231882;
    public static int ic_calviro_otl = 2131231883;
    public static int ic_calviro_share_folder = 2131231884;
    public static int ic_tencent_flowchart = 2131231968;
    public static int ic_tencent_form = 2131231969;
    public static int ic_tencent_mind = 2131231970;
    public static int ic_tencent_smart_canvas = 2131231971;
    public static int ic_tencent_smart_sheet = 2131231972;
    public static int tencent_docsauthorization_icon = 2131232169;
}
