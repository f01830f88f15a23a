/*
 * String keys for kinds of personal data the app collects, plus private sets that group those
 * keys. PrivacyCountFormatter uses the file, contact and image groups to choose a count unit.
 * PrivacyEncryptFuncFactory uses the sensitive group to decide whether a value is masked. One key
 * can belong to several groups, so the order in which callers test groups decides the outcome.
 */
package app.privacy2

object PrivacyCategory {

    const val CATEGORY_PHONE_NUMBER = "category_phone_number"
    const val CATEGORY_EMAIL_ADDRESS = "category_email_address"
    const val CATEGORY_DUID = "category_duid"
    const val CATEGORY_DEVICE_MODEL = "category_device_model"
    const val CATEGORY_DEVICE_BRAND = "category_device_brand"
    const val CATEGORY_OS_VERSION = "category_os_version"
    const val CATEGORY_CONFIG_INFO = "category_config_info"
    const val CATEGORY_SIM_CARD_INFO = "category_sim_card_info"
    const val CATEGORY_IMSI_INFO = "category_imsi_info"
    const val CATEGORY_IMEI = "category_imei"
    const val CATEGORY_SN_CODE = "category_sn_code"
    const val CATEGORY_OPEN_ID = "category_open_id"
    const val CATEGORY_ANDROID_ID = "category_android_id"
    const val CATEGORY_IDFA = "category_idfa"
    const val CATEGORY_APP_USAGE_RECORDS = "category_app_usage_records"
    const val CATEGORY_IP_ADDRESS = "category_ip_address"
    const val CATEGORY_APP_SIGN = "category_app_sign"
    const val CATEGORY_SOFT_PKG = "category_soft_pkg"
    const val CATEGORY_TELECOM_OPERATOR = "category_telecom_operator"
    const val CATEGORY_NETWORK_ENVIRONMENT = "category_network_environment"
    const val CATEGORY_ERROR_LOG_REPORT = "category_error_log_report"
    const val CATEGORY_BURIED_POINT_INFO = "category_buried_point_info"
    const val CATEGORY_FEEDBACK_CONTENT_ATTACHMENT = "category_feedback_content_attachment"
    const val CATEGORY_IMAGE_DATA = "category_image_data"
    const val CATEGORY_AUDIO_DATA = "category_audio_data"
    const val CATEGORY_VIDEO_DATA = "category_video_data"
    const val CATEGORY_DOCUMENT_DATA = "category_document_data"
    const val CATEGORY_COMPRESS_DATA = "category_compress_data"
    const val CATEGORY_APK_DATA = "category_apk_data"

    /**
     * Besides phone and email, this group holds the error log, buried point and feedback keys.
     * Phone and email also belong to the device-info and sensitive sets, and the formatter's check
     * order gives them the contact unit.
     */
    private val contactCategories = setOf(
        CATEGORY_PHONE_NUMBER, CATEGORY_EMAIL_ADDRESS,
        CATEGORY_ERROR_LOG_REPORT, CATEGORY_BURIED_POINT_INFO,
        CATEGORY_FEEDBACK_CONTENT_ATTACHMENT
    )

    /**
     * Only image data is in this group, so isImageCategory is true for that single key.
     */
    private val imageCategories = setOf(CATEGORY_IMAGE_DATA)

    private val fileCategories = setOf(
        CATEGORY_AUDIO_DATA,
        CATEGORY_VIDEO_DATA,
        CATEGORY_DOCUMENT_DATA,
        CATEGORY_COMPRESS_DATA,
        CATEGORY_APK_DATA,
    )

    /**
     * This set holds the same 20 keys as sensitiveCategories. Editing one set without the other
     * makes isDeviceInfoCategory and isSensitiveCategory disagree.
     */
    private val deviceInfoCategories = setOf(
        CATEGORY_PHONE_NUMBER, CATEGORY_EMAIL_ADDRESS, CATEGORY_DUID, CATEGORY_DEVICE_MODEL,
        CATEGORY_DEVICE_BRAND, CATEGORY_OS_VERSION, CATEGORY_CONFIG_INFO, CATEGORY_SIM_CARD_INFO,
        CATEGORY_IMSI_INFO, CATEGORY_IMEI, CATEGORY_SN_CODE, CATEGORY_OPEN_ID, CATEGORY_ANDROID_ID,
        CATEGORY_IDFA, CATEGORY_APP_USAGE_RECORDS, CATEGORY_IP_ADDRESS, CATEGORY_APP_SIGN,
        CATEGORY_SOFT_PKG, CATEGORY_TELECOM_OPERATOR, CATEGORY_NETWORK_ENVIRONMENT
    )


    /**
     * Only keys in this set are masked by selectMaskFunction; any other key passes through
     * unchanged.
     */
    private val sensitiveCategories = setOf(
        CATEGORY_PHONE_NUMBER, CATEGORY_EMAIL_ADDRESS, CATEGORY_DUID, CATEGORY_DEVICE_MODEL,
        CATEGORY_DEVICE_BRAND, CATEGORY_OS_VERSION, CATEGORY_CONFIG_INFO, CATEGORY_SIM_CARD_INFO,
        CATEGORY_IMSI_INFO, CATEGORY_IMEI, CATEGORY_SN_CODE, CATEGORY_OPEN_ID, CATEGORY_ANDROID_ID,
        CATEGORY_IDFA, CATEGORY_APP_USAGE_RECORDS,CATEGORY_IP_ADDRESS, CATEGORY_APP_SIGN,
        CATEGORY_SOFT_PKG, CATEGORY_TELECOM_OPERATOR, CATEGORY_NETWORK_ENVIRONMENT
    )


    /**
     * Each check is an exact, case-sensitive string match, so an unknown or differently cased key
     * returns false.
     */
    fun isDeviceInfoCategory(category: String) = category in deviceInfoCategories

    
    fun isContactCategory(category: String) = category in contactCategories

    
    fun isImageCategory(category: String) = category in imageCategories
    
    
    fun isFileCategory(category: String) = category in fileCategories

    
    fun isSensitiveCategory(category: String) = category in sensitiveCategories
}
