/*
 * Holds the R.menu values as public static int fields, copied by name when the class is
 * initialized. Two of the names, navigation_openanyfile_edit and navigation_openanyfile_save, also
 * appear in IdResources, where they hold R.id values.
 */
package com.velvatra.common;

/**
 * Abstract with no instance members, so it is only used through its static fields.
 */
public abstract class MenuResources {
public static int file_list_selected_mode_menu = R.menu.file_list_selected_mode_menu;
  public static int menu_edit_mode = R.menu.menu_edit_mode;
  public static int navigation_safe_file_picker = R.menu.navigation_safe_file_picker;
  /**
   * This field and the next hold menu resource IDs, not item IDs. Reading
   * IdResources.navigation_openanyfile_edit by mistake gives a different value that compiles just
   * the same.
   */
  public static int navigation_openanyfile_edit = R.menu.navigation_openanyfile_edit;
  public static int navigation_openanyfile_save = R.menu.navigation_openanyfile_save;
  public static int navigation_tool_decompress = R.menu.navigation_tool_decompress;
  public static int navigation_tool_dfm = R.menu.navigation_tool_dfm;
  public static int navigation_tool_file_drive = R.menu.navigation_tool_file_drive;
  public static int navigation_tool_file_label_list = R.menu.navigation_tool_file_label_list;
  public static int navigation_tool_recycle_bin = R.menu.navigation_tool_recycle_bin;
  public static int navigation_tool_recycle_bin_normal = R.menu.navigation_tool_recycle_bin_normal;
  public static int navigation_tool_remote_mac = R.menu.navigation_tool_remote_mac;
  public static int navigation_tool_replace = R.menu.navigation_tool_replace;
}
