package com.oplus.filemanager.category.remotedevice;

/**
 * The compile-time mapping class of each field specified by the resource type "menu".
 */
public abstract class Menus {
  /**
   * Public and not final, so an assignment anywhere changes this ID.
   */
  public static int remote_file_menu = 2131623995;
}
