/*
 * Holds integer view ID resources for label views: containers, label groups and their titles, the
 * edit text fields, loading views and the cancel and save actions.
 */
package com.oplus.labelmanager;

/**
 * Declared abstract, so the IDs are read statically through the class rather than through an
 * instance.
 */
public abstract class IdResources {
    public static int cancel = 2131296511;
    public static int coordinator_layout = 2131296619;
    public static int editTextEditLabel = 2131296764;
    public static int editTextEditLabelMinHeight = 2131296765;
    public static int label_container = 2131297021;
    public static int label_content = 2131297022;
    public static int loadingView_eav = 2131297077;
    public static int loading_layout_ll = 2131297079;
    public static int other_label_group = 2131297286;
    public static int other_label_tv = 2131297287;
    public static int recommend_label_group = 2131297483;
    public static int recommend_label_tv = 2131297484;
    public static int root_view = 2131297545;
    public static int save = 2131297555;
    public static int show_labels_ll = 2131297642;

    public IdResources() {
    }
}
