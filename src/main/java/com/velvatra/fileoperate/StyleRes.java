/*
 * Holds three static, non-final int constants, each named for a style.
 */
package com.velvatra.fileoperate;

public abstract class StyleRes {
    public static int explicit_AlertDialog_Progress = 2131887979;
    public static int fop_ReplaceDialogButtonStyle = 2131887986;
    public static int fop_SecurityChip_AlertDialog_Progress_Cancelable = 2131887987;
}
