/*
 * Static int IDs for settings screen strings: about, privacy, function, the settings title and two
 * personal information documents.
 */
package app.ui.resources;

public abstract class SettingStringIds {
    public static int oplus_doc_personal_list = 2132017164;
    public static int oplus_doc_personal_info_detail = 2132017163;
	public static int setting_about = 2132017166;
	public static int setting_privacy = 2132017168;
	public static int setting_function = 2132017167;
	public static int filemanager_settings = 2132017160;
}
