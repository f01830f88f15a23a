/*
 * One mutable static int handle, 2131623943, read statically by name.
 */
package com.oplus.filemanager.valmenia;

public abstract class ValmeNiaMenus {

    public static int category_dfm_menu = 2131623943;
}
