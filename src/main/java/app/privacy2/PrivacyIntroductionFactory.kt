/*
 * Maps privacy category keys to PrivacyCollectIntroduction objects. Each object pairs a category
 * key string with two FileManagerStringIds values, one named for a purpose and one for a scene.
 * Every category has a private Lazy holder that builds its object on first read, plus a public
 * property delegated to that holder, so each object is created at most once and then shared.
 * forCategory is the string-keyed entry point: it picks the matching property, which triggers the
 * lazy build if needed, logs the result through FileLogger and returns it. Unknown keys fall back
 * to the phone number entry.
 */
package app.privacy2

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger

/**
 * 隐私介绍工厂类 负责统一接口获取介绍
 */
object PrivacyIntroductionFactory {
    /**
     * Kotlin's lazy without a mode argument uses synchronized initialization, so concurrent first
     * reads from several threads still run this block once and every caller gets the same
     * instance. The key string passed here is the same literal that forCategory matches on, so
     * renaming a key means changing both places.
     */
    private val phoneNumberLazy = lazy {
        PrivacyCollectIntroduction(
            "category_phone_number",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }

    /**
     * Reading this property calls phoneNumberLazy.value. It is also the object forCategory returns
     * for any key it does not recognise, so it is built the first time an unmatched key is looked
     * up, even if no one asks for phone numbers.
     */
    val phoneNumberCategory by phoneNumberLazy

    private val emailAddressLazy = lazy {
        PrivacyCollectIntroduction(
            "category_email_address",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }
    val emailAddressCategory by emailAddressLazy

    /**
     * The media and file categories, from here through apkDataLazy, all share the
     * use_scene_manager_local_file scene id and differ only in their key and purpose id.
     */
    private val imageDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_image_data",
            FileManagerStringIds.use_image_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }
    val imageDataCategory by imageDataLazy

    private val audioDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_audio_data",
            FileManagerStringIds.use_audio_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }
    val audioDataCategory by audioDataLazy

    private val videoDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_video_data",
            FileManagerStringIds.use_video_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }
    val videoDataCategory by videoDataLazy

    private val documentDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_document_data",
            FileManagerStringIds.use_document_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }
    val documentDataCategory by documentDataLazy

    private val compressDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_compress_data",
            FileManagerStringIds.use_compress_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }
    val compressDataCategory by compressDataLazy

    private val apkDataLazy = lazy {
        PrivacyCollectIntroduction(
            "category_apk_data",
            FileManagerStringIds.use_apk_data_purpose,
            FileManagerStringIds.use_scene_manager_local_file,
        )
    }

    val apkDataCategory by apkDataLazy

    /**
     * duid is the only category paired with use_purpose_auth_account_bind_device and
     * use_scene_view_cloud_file.
     */
    private val duidLazy = lazy {
        PrivacyCollectIntroduction(
            "category_duid",
            FileManagerStringIds.use_purpose_auth_account_bind_device,
            FileManagerStringIds.use_scene_view_cloud_file,
        )
    }
    val duidCategory by duidLazy

    /**
     * Equal id pairs do not mean shared objects: device model, OS version, IMEI and open id use
     * the same purpose and scene ids, yet each holder builds its own separate instance.
     */
    private val deviceModelLazy = lazy {
        PrivacyCollectIntroduction(
            "category_device_model",
            FileManagerStringIds.use_purpose_advertising_feedback_bug,
            FileManagerStringIds.use_scene_personal_recommend_feedback,
        )
    }
    val deviceModelCategory by deviceModelLazy

    private val deviceBrandLazy = lazy {
        PrivacyCollectIntroduction(
            "category_device_brand",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }
    val deviceBrandCategory by deviceBrandLazy

    private val osVersionLazy = lazy {
        PrivacyCollectIntroduction(
            "category_os_version",
            FileManagerStringIds.use_purpose_advertising_feedback_bug,
            FileManagerStringIds.use_scene_personal_recommend_feedback,
        )
    }
    val osVersionCategory by osVersionLazy

    /**
     * Many of the remaining entries use use_purpose_advertising with use_scene_personal_recommend.
     * Changing one of these pairs affects only that category, because no holder reads another
     * holder's values.
     */
    private val configInfoLazy = lazy {
        PrivacyCollectIntroduction(
            "category_config_info",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val configInfoCategory by configInfoLazy

    private val simCardInfoLazy = lazy {
        PrivacyCollectIntroduction(
            "category_sim_card_info",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val simCardInfoCategory by simCardInfoLazy

    private val imsiInfoLazy = lazy {
        PrivacyCollectIntroduction(
            "category_imsi_info",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val imsiInfoCategory by imsiInfoLazy

    private val imeiLazy = lazy {
        PrivacyCollectIntroduction(
            "category_imei",
            FileManagerStringIds.use_purpose_advertising_feedback_bug,
            FileManagerStringIds.use_scene_personal_recommend_feedback,
        )
    }
    val imeiCategory by imeiLazy

    private val snCodeLazy = lazy {
        PrivacyCollectIntroduction(
            "category_sn_code",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val snCodeCategory by snCodeLazy

    private val openIdLazy = lazy {
        PrivacyCollectIntroduction(
            "category_open_id",
            FileManagerStringIds.use_purpose_advertising_feedback_bug,
            FileManagerStringIds.use_scene_personal_recommend_feedback,
        )
    }
    val openIdCategory by openIdLazy

    private val androidIdLazy = lazy {
        PrivacyCollectIntroduction(
            "category_android_id",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val androidIdCategory by androidIdLazy

    private val idfaLazy = lazy {
        PrivacyCollectIntroduction(
            "category_idfa",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }

    val idfaCategory by idfaLazy

    private val appUsageRecordsLazy = lazy {
        PrivacyCollectIntroduction(
            "category_app_usage_records",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val appUsageRecordsCategory by appUsageRecordsLazy

    /**
     * Installed app list is the only category built with use_purpose_advertising_query_apk and
     * use_scene_personal_recommend_manager_local_file.
     */
    private val installedAppListLazy = lazy {
        PrivacyCollectIntroduction(
            "category_installed_app_list",
            FileManagerStringIds.use_purpose_advertising_query_apk,
            FileManagerStringIds.use_scene_personal_recommend_manager_local_file,
        )
    }
    val installedAppListCategory by installedAppListLazy

    private val ipAddressLazy = lazy {
        PrivacyCollectIntroduction(
            "category_ip_address",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val ipAddressCategory by ipAddressLazy

    private val appSignLazy = lazy {
        PrivacyCollectIntroduction(
            "category_app_sign",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val appSignCategory by appSignLazy

    private val softPkgLazy = lazy {
        PrivacyCollectIntroduction(
            "category_soft_pkg",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val softPkgCategory by softPkgLazy

    /**
     * Error log, buried point and feedback attachment entries use the same
     * use_purpose_feedback_bug and use_scene_feedback pairing as phone number, email address and
     * device brand.
     */
    private val errorLogReportLazy = lazy {
        PrivacyCollectIntroduction(
            "category_error_log_report",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }
    val errorLogReportCategory by errorLogReportLazy

    private val buriedPointInfoLazy = lazy {
        PrivacyCollectIntroduction(
            "category_buried_point_info",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }
    val buriedPointInfoCategory by buriedPointInfoLazy

    private val feedbackContentAttachmentLazy = lazy {
        PrivacyCollectIntroduction(
            "category_feedback_content_attachment",
            FileManagerStringIds.use_purpose_feedback_bug,
            FileManagerStringIds.use_scene_feedback,
        )
    }
    val feedbackContentAttachmentCategory by feedbackContentAttachmentLazy

    private val telecomOperatorLazy = lazy {
        PrivacyCollectIntroduction(
            "category_telecom_operator",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val telecomOperatorCategory by telecomOperatorLazy

    private val networkEnvironmentLazy = lazy {
        PrivacyCollectIntroduction(
            "category_network_environment",
            FileManagerStringIds.use_purpose_advertising,
            FileManagerStringIds.use_scene_personal_recommend,
        )
    }
    val networkEnvironmentCategory by networkEnvironmentLazy

    /**
     * Returns the introduction for an exact, case-sensitive match on the key. For example,
     * forCategory("category_imei") reads imeiCategory, which runs imeiLazy on the first call and
     * returns that same instance on later calls. An empty, misspelled or new key such as
     * "category_location" goes to the else branch and returns phoneNumberCategory. The result
     * alone therefore cannot tell a phone number request from an unknown one, and a new category
     * needs both a holder above and a branch here.
     */
    fun forCategory(category: String): PrivacyCollectIntroduction {
        // Branch order does not matter because every key is a distinct string literal. A holder
        // added above but missing here is never returned by this method: its key still yields the
        // phone number entry.
        val privacyIntroduction = when (category) {
            "category_device_model" -> deviceModelCategory
            "category_device_brand" -> deviceBrandCategory
            "category_os_version" -> osVersionCategory
            "category_imei" -> imeiCategory
            "category_open_id" -> openIdCategory
            "category_android_id" -> androidIdCategory
            "category_idfa" -> idfaCategory
            "category_ip_address" -> ipAddressCategory
            "category_soft_pkg" -> softPkgCategory
            "category_app_sign" -> appSignCategory
            "category_phone_number" -> phoneNumberCategory
            "category_email_address" -> emailAddressCategory
            "category_sim_card_info" -> simCardInfoCategory
            "category_imsi_info" -> imsiInfoCategory
            "category_sn_code" -> snCodeCategory
            "category_duid" -> duidCategory
            "category_image_data" -> imageDataCategory
            "category_audio_data" -> audioDataCategory
            "category_video_data" -> videoDataCategory
            "category_document_data" -> documentDataCategory
            "category_compress_data" -> compressDataCategory
            "category_apk_data" -> apkDataCategory
            "category_config_info" -> configInfoCategory
            "category_installed_app_list" -> installedAppListCategory
            "category_app_usage_records" -> appUsageRecordsCategory
            "category_error_log_report" -> errorLogReportCategory
            "category_buried_point_info" -> buriedPointInfoCategory
            "category_feedback_content_attachment" -> feedbackContentAttachmentCategory
            "category_telecom_operator" -> telecomOperatorCategory
            "category_network_environment" -> networkEnvironmentCategory
            else -> phoneNumberCategory
        }
        // The string template calls toString on the chosen object, so the log text depends on how
        // PrivacyCollectIntroduction renders itself. This line logs on every call, fallbacks
        // included, and shows the requested key rather than the key of the returned object.
        FileLogger.d("PrivacyIntroductionFactory", "get $category->${privacyIntroduction}")
        return privacyIntroduction
    }
}
