/*
 * Three public, non-final static ints named after the document edit, normal and picker menus.
 */
package com.oplus.filemanager.category.document;

public abstract class DocumentMenus {
    public static int category_doc_edit_menu = 2131623944;
    public static int category_doc_menu = 2131623945;
    public static int picker_category_doc_menu = 2131623984;
}
