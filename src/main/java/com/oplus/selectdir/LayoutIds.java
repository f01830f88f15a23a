/*
 * Named int identifiers in mutable public static fields of an abstract holder class. Because they
 * are not final, they are not compile-time constants and cannot be used as switch case labels.
 */
package com.oplus.selectdir;

public abstract class LayoutIds {
   public static int coui_single_input_card_view_save = 2131493112;
   public static int selectdir_more_storage_fragment = 2131493435;
   public static int selectdir_more_storage_select_item = 2131493436;
   public static int selectdir_path_fragment = 2131493437;
   public static int selectdir_path_recycler_item = 2131493438;
   public static int selectdir_path_recycler_item_shortcut_folder = 2131493439;
   public static int selectdir_path_rename_fragment = 2131493440;

}
