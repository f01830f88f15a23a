/*
 * Forwards personal and device data items, each tagged with a fixed category key, to whatever
 * PrivacyListener the injector supplies. Each public collect function fixes one key and passes its
 * string straight to collect, which logs the pair and then hands it to the listener. Type-coded
 * file counts go through collectCategoryCount or collectByType, which turn the count into a string
 * and pick the matching data category. The listener is looked up lazily on the first collect call
 * and reused afterwards; if none is provided, events are only logged.
 */
package com.oplus.filemanager.interfaze.privacy

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector

/**
 * @Desc 隐私外收数据收录
 * */
object CollectPrivacyUtils {
    /**
     * Category keys are the strings the listener receives as its first argument; changing one
     * changes what the listener sees for that data type.
     */
    private const val CATEGORY_IMEI = "category_imei"
    private const val CATEGORY_DEVICE_BRAND = "category_device_brand"
    private const val CATEGORY_DEVICE_MODEL = "category_device_model"
    private const val CATEGORY_OS_VERSION = "category_os_version"
    private const val CATEGORY_DUID = "category_duid"
    private const val CATEGORY_OPEN_ID = "category_open_id"
    private const val CATEGORY_PHONE_NUMBER = "category_phone_number"
    private const val CATEGORY_EMAIL_ADDRESS = "category_email_address"

    /**
     * 安装包列表
     */
    private const val CATEGORY_INSTALLED_APP_LIST = "category_installed_app_list"

    /**
     * Data-category keys that the file-count helpers below select by numeric type code.
     */
    private const val CATEGORY_IMAGE_DATA = "category_image_data"
    private const val CATEGORY_AUDIO_DATA = "category_audio_data"
    private const val CATEGORY_VIDEO_DATA = "category_video_data"
    private const val CATEGORY_DOCUMENT_DATA = "category_document_data"
    private const val CATEGORY_APK_DATA = "category_apk_data"
    private const val CATEGORY_COMPRESS_DATA = "category_compress_data"

    /**
     * 错误日志引用报告
     */
    private const val CATEGORY_ERROR_LOG_REPORT = "category_error_log_report"

    /**
     * 问题反馈内容附件
     */
    private const val CATEGORY_FEEDBACK_CONTENT_ATTACHMENT = "category_feedback_content_attachment"

    /**
     * 埋点信息
     */
    private const val CATEGORY_BURIED_POINT_INFO = "category_buried_point_info"

    /**
     * Kotlin lazy resolves the factory once, on first access, and caches that result, a null
     * result included, for the rest of the process.
     */
    private val api = lazy { Injector.injectFactory<PrivacyListener>() }


    @JvmStatic
    fun collectImei(imei: String){
        collect(CATEGORY_IMEI, imei)
    }

    @JvmStatic
    fun collectDeviceBrand(deviceBrand: String){
        collect(CATEGORY_DEVICE_BRAND, deviceBrand)
    }

    @JvmStatic
    fun collectDeviceModel(deviceModel: String){
        collect(CATEGORY_DEVICE_MODEL, deviceModel)
    }

    @JvmStatic
    fun collectOsVersion(osVersion: String){
        collect(CATEGORY_OS_VERSION, osVersion)
    }

    @JvmStatic
    fun collectDuid(duid: String){
        collect(CATEGORY_DUID, duid)
    }

    @JvmStatic
    fun collectOpenId(openId: String){
        collect(CATEGORY_OPEN_ID, openId)
    }

    @JvmStatic
    fun collectPhoneNumber(phoneNumber: String){
        collect(CATEGORY_PHONE_NUMBER, phoneNumber)
    }

    @JvmStatic
    fun collectEmailAddress(emailAddress: String){
        collect(CATEGORY_EMAIL_ADDRESS, emailAddress)
    }

    @JvmStatic
    fun collectInstalledAppList(appList: String){
        collect(CATEGORY_INSTALLED_APP_LIST, appList)
    }

    @JvmStatic
    fun collectImageData(imgData: String){
        collect(CATEGORY_IMAGE_DATA, imgData)
    }

    @JvmStatic
    fun collectAudioData(audioData: String){
        collect(CATEGORY_AUDIO_DATA, audioData)
    }

    @JvmStatic
    fun collectVideoData(videoData: String){
        collect(CATEGORY_VIDEO_DATA, videoData)
    }

    @JvmStatic
    fun collectDocumentData(docData: String){
        collect(CATEGORY_DOCUMENT_DATA, docData)
    }

    @JvmStatic
    fun collectApkData(apkData: String){
        collect(CATEGORY_APK_DATA, apkData)
    }

    @JvmStatic
    fun collectCompressData(compressData: String){
        collect(CATEGORY_COMPRESS_DATA, compressData)
    }

    /**
     * The file count of a home category goes out under that category's data key: 1 images,
     * 2 audio, 3 documents, 4 videos, 16 APKs, 32 archives. Other categories are not collected.
     */
    @JvmStatic
    fun collectCategoryCount(categoryType: Int?, count: Long) {
        // The count is sent as decimal text, so a count of 42 reaches the listener as "42".
        val value = count.toString()
        // A null categoryType or any code outside the six listed matches no branch, so nothing is
        // logged or forwarded.
        when (categoryType) {
            1 -> collectImageData(value)
            2 -> collectAudioData(value)
            3 -> collectDocumentData(value)
            4 -> collectVideoData(value)
            16 -> collectApkData(value)
            32 -> collectCompressData(value)
        }
    }

    @JvmStatic
    fun collectErrorLogReport(logReport: String){
        collect(CATEGORY_ERROR_LOG_REPORT, logReport)
    }

    @JvmStatic
    fun collectFeedbackAttachment(attachmentContent: String){
        collect(CATEGORY_FEEDBACK_CONTENT_ATTACHMENT, attachmentContent)
    }

    @JvmStatic
    fun collectBuriedPointInfo(buriedContent: String){
        collect(CATEGORY_BURIED_POINT_INFO, buriedContent)
    }

    @JvmStatic
    fun collect(key:String, value:String){
        // Logging happens before the listener check, so every pair is written to FileLogger even
        // when no listener is available.
        FileLogger.d("CollectPrivacyUtils", "collect: $key -> $value")
        // The ?. call skips forwarding when the injector returned no PrivacyListener; the key goes
        // first and the value second.
        api.value?.onPrivacyEvent(key, value)
    }

    /**
     * Takes a non-null type code and uses the same mapping as collectCategoryCount, e.g. type 16
     * with value 3 sends "3" under the APK key; unlisted codes send nothing.
     */
    @JvmStatic
    fun collectByType(type:Int,  value:Long){
        when(type) {
            1 -> {
                collectImageData(value.toString())
            }

            4 -> {
                collectVideoData(value.toString())
            }

            2 -> {
                collectAudioData(value.toString())
            }

            3 -> {
                collectDocumentData(value.toString())
            }

            16 -> {
                collectApkData(value.toString())
            }

            32 -> {
                collectCompressData(value.toString())
            }

        }

    }
}
