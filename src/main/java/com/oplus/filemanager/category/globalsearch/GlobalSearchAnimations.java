/*
 * One public, non-final static int named after a push-up enter animation.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchAnimations {
    public static int search_push_up_enter = 2130772087;
}
