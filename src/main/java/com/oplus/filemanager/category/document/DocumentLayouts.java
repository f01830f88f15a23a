/*
 * Three public, non-final static ints named after document screen layouts.
 */
package com.oplus.filemanager.category.document;

public abstract class DocumentLayouts {
    public static int activity_document = 2131492895;
    public static int document_fragment = 2131493152;
    public static int document_parent_fragment = 2131493153;
}
