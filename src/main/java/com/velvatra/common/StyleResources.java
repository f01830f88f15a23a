/*
 * Holds style identifiers as public static int fields set to literal numbers; the abstract class
 * has no methods and serves only as a place to read them by name. No field is final, so none is a
 * compile-time constant, and any code can reassign one for all later readers.
 */
package com.velvatra.common;

public abstract class StyleResources {
  public static int AppBaseTheme = 2131886131;

  public static int AppNoTitleTheme = 2131886132;

  public static int AppNoTitleThemeTranslucent = 2131886136;

  public static int AppNoTitleTheme_ActionMode = 2131886133;

  public static int AppNoTitleTheme_PreferenceFragment = 2131886134;

  public static int AppNoTitleTheme_Splash = 2131886135;

  public static int AppTheme = 2131886139;

  public static int BaseTheme = 2131886430;

  public static int COUIAlertDialog_CountEdit = 2131886441;

  public static int CommonAppBarStyle = 2131886744;

  public static int FileOpenActivityThemeWithDwg = 2131886759;

  public static int SettingAppBarStyle = 2131886927;

  public static int StatementAndGuideTheme = 2131886990;

  public static int SubtitleStyle = 2131886991;

  public static int TitleStyle = 2131887401;

  public static int Widget_COUI_EditTextView = 2131887588;

  public static int actionModeStyle = 2131887934;

  public static int fop_COUIAlertDialog_SingleEdit = 2131887984;

  public static int fop_COUIAlertDialog_SingleEdit_Center = 2131887985;
}
