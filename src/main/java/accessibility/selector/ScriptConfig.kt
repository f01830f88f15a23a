/*
 * Describes one automation script for a target app, read from JSON with Gson: its version, the app
 * package and version range it applies to, screen settings and its skills. The local file path and
 * the original JSON text are not part of the JSON; Gson leaves them null, and they are var so they
 * can be assigned afterwards. scriptVerFromFileName falls back to scriptVer when the file name has
 * no number after its last underscore, as with "app.json" or "app_beta.json".
 */
package accessibility.selector

import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and Gson builds instances through it; keys absent from the JSON keep these defaults. The version
 * bounds default to Long.MIN_VALUE and Long.MAX_VALUE, so a script that omits them sets no limit,
 * and skills defaults to an empty list.
 */
class ScriptConfig(
    // 版本号
    @SerializedName("script_ver")
    val scriptVer: Long = 0,

    // 是否可用
    @SerializedName("script_enable")
    val scriptEnable: Boolean = true,

    // 应用名称
    @SerializedName("app_name")
    val appName: String? = null,

    // 应用包名
    @SerializedName("app_pkg")
    val appPkg: String? = null,

    // 说明能够支持此脚本的最小版本
    @SerializedName("app_min_ver")
    val appMinVer: Long = Long.MIN_VALUE,

    // 说明能够支持此脚本的最大版本
    @SerializedName("app_max_ver")
    val appMaxVer: Long = Long.MAX_VALUE,

    // 启动界面
    @SerializedName("launcher_ui")
    val launcherUi: String? = null,

    // 操作系统的版本
    @SerializedName("os_version")
    val osVersion: String? = null,

    // 设备型号
    @SerializedName("device_model")
    val deviceModel: String? = null,

    // 屏幕显示设置
    @SerializedName("screen_display")
    val screenDisplay: ScreenDisplay = ScreenDisplay(),

    // 横竖屏
    @SerializedName("screen_orientation")
    val screenOrientation: ScreenOrientation = ScreenOrientation(),

    // 屏幕旋转
    @SerializedName("screen_rotation")
    val screenRotation: ScreenRotation = ScreenRotation(),

    // 再次打开的延迟
    @SerializedName("open_again_delay")
    val openAgainDelay: Long? = null,

    // 所有能力
    @SerializedName("skills")
    val skills: List<Skill>? = listOf(),

    // 脚本文件在本机路径
    @Transient
    var filePath: String? = null,

    // 原始文件内容
    @Transient
    var originFileJson: String? = null
) {
    /**
     * The app a script belongs to: its package, without a ":process" suffix. Scripts with the same
     * one stand for the same virtual file.
     */
    val textBeforeSeparator: String?
        get() = appPkg?.substringBefore(':')

    /**
     * Function form of the textBeforeSeparator property: null when appPkg is null, and an appPkg
     * with no colon, such as "com.example", comes back whole.
     */
    fun textBeforeSeparator(): String? = textBeforeSeparator

    /**
     * The version in the stored file's name ("com.tencent.mm_12.json" gives 12); scriptVer when
     * the name has none.
     */
    val scriptVerFromFileName: Long
        get() = filePath?.let { File(it).nameWithoutExtension.substringAfterLast('_', "").toLongOrNull() }
            ?: scriptVer

    /**
     * Compares all sixteen constructor fields, including the transient filePath and
     * originFileJson, so the same script loaded from two different paths is not equal; the screen
     * types use their own equals, and skills uses list equality element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScriptConfig) return false

        if (scriptVer != other.scriptVer) return false
        if (scriptEnable != other.scriptEnable) return false
        if (appName != other.appName) return false
        if (appPkg != other.appPkg) return false
        if (appMinVer != other.appMinVer) return false
        if (appMaxVer != other.appMaxVer) return false
        if (launcherUi != other.launcherUi) return false
        if (osVersion != other.osVersion) return false
        if (deviceModel != other.deviceModel) return false
        if (screenDisplay != other.screenDisplay) return false
        if (screenOrientation != other.screenOrientation) return false
        if (screenRotation != other.screenRotation) return false
        if (openAgainDelay != other.openAgainDelay) return false
        if (skills != other.skills) return false
        if (filePath != other.filePath) return false
        if (originFileJson != other.originFileJson) return false
        return true
    }

    /**
     * Mixes the same sixteen fields as equals, in the same order, multiplying by 31 at each step,
     * so equal configs hash equal; the plain calls on nullable fields and the ?: 0 forms both give
     * 0 for null.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + scriptVer.hashCode()
        result = 31 * result + scriptEnable.hashCode()
        result = 31 * result + appName.hashCode()
        result = 31 * result + appPkg.hashCode()
        result = 31 * result + appMinVer.hashCode()
        result = 31 * result + appMaxVer.hashCode()
        result = 31 * result + launcherUi.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + screenDisplay.hashCode()
        result = 31 * result + screenOrientation.hashCode()
        result = 31 * result + screenRotation.hashCode()
        result = 31 * result + (openAgainDelay?.hashCode() ?: 0)
        result = 31 * result + skills.hashCode()
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (originFileJson?.hashCode() ?: 0)
        return result
    }

    /**
     * Logs every field, including the full originFileJson text, under labels that differ slightly
     * from the property names (scriptVersion, appMinVersion, launcherUI).
     */
    override fun toString(): String {
        return "Script(" +
                "scriptVersion=$scriptVer, " +
                "scriptEnable=$scriptEnable, " +
                "appName=$appName, " +
                "appPkg=$appPkg, " +
                "appMinVersion=$appMinVer, " +
                "appMaxVersion=$appMaxVer, " +
                "launcherUI=$launcherUi, " +
                "osVersion=$osVersion, " +
                "deviceModel=$deviceModel, " +
                "screenDisplay=$screenDisplay, " +
                "screenOrientation=$screenOrientation, " +
                "screenRotation=$screenRotation, " +
                "openAgainDelay=$openAgainDelay, " +
                "skills=$skills, " +
                "filePath=$filePath, " +
                "originFileJson=$originFileJson)"
    }
}
