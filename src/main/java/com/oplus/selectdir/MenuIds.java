/*
 * Named int identifiers held in mutable static fields, with consecutive values rising alongside
 * the names.
 */
package com.oplus.selectdir;

public abstract class MenuIds {
   public static int selectdir_back_option = 2131623996;
   public static int selectdir_close_option = 2131623997;
   public static int selectdir_dfm_root_option = 2131623998;
   public static int selectdir_download_option = 2131623999;
   public static int selectdir_more_storage_menu = 2131624000;

}
