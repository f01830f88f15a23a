/*
 * Wraps linear-motor vibration and feature lookup so callers hold the vibrator and the effect as
 * Any and never name the platform types. Each entry point goes through
 * ApiSelector.selectByLightOs, which takes the platform LinearmotorVibrator and WaveformEffect
 * path from API 31 or on AOSP, and the addon path otherwise. A caller reads vibrator, builds an
 * effect with createEffect and hands both to vibrate2. All three resolve by the same condition,
 * and the vibrate helpers cast to the types of their own path.
 */
package app.compat2

import app.featureconfig.FeatureConfigHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

/**震动兼容类 */
abstract class HapticCompat {
    companion object {

        /**
         * 获取震动器实例
         */
        val vibrator: Any?
            get() {
                // Because this is a getter, every read repeats the selection and the
                // system-service lookup.
                return ApiSelector.selectByLightOs(
                    newApi = { getLinearMotorVibrator() },
                    oldApi = { getLinearMotorFallback() }
                )
            }

        /**
         * 获取线性马达震动器
         */
        fun getLinearMotorVibrator(): Any? {
            val obj = MyApplication.appContext.getSystemService("linearmotor")
            // A missing service and a service of another type both give null, so callers must
            // allow for null.
            return if (obj is LinearmotorVibrator) obj else null
        }

        /**
         * 线性马达兜底，返回 null
         */
        fun getLinearMotorFallback(): Any? {
            val obj = MyApplication.appContext.getSystemService("linearmotor")
            return null
        }

        /**
         * 创建震动效果
         */
        fun createEffect(effectType: Int): Any {
            // The effect's runtime type depends on the path taken, and vibrate2 casts it back to
            // that same path's type.
            return ApiSelector.selectByLightOs(
                newApi = { createWaveformEffect(effectType) },
                oldApi = { createAddonWaveformEffect(effectType) }
            )
        }

        /**
         * 创建波形震动效果
         */
        fun createWaveformEffect(effectType: Int): Any {
            return WaveformEffect.Builder()
                .setEffectType(effectType)
                .setAsynchronous(true)
                .build()
        }

        /**
         * 创建 addon 波形效果
         */
        fun createAddonWaveformEffect(effectType: Int): Any {
            return com.heytap.addon.os.WaveformEffect.b_2()
                .b(effectType)
                .a()
        }

        /**
         * 查询特征是否支持
         */
        fun isFeatureSupported(featureKey: String?): Boolean {
            // featureKey, null included, is passed unchanged to whichever lookup runs.
            return ApiSelector.selectByLightOs(
                newApi = { hasConfigFeature(featureKey) },
                oldApi = { hasFeatureFallback(featureKey) }
            ) as Boolean
        }

        private fun hasConfigFeature(featureKey: String?): Boolean {
            return OplusFeatureConfigManager.getInstance().hasFeature(featureKey)
        }

        private fun hasFeatureFallback(featureKey: String?): Boolean {
            return FeatureConfigHelper.getInstance(MyApplication.appContext).hasFeature(featureKey)
        }

        val isAtLeastApi30: Boolean
            get() {
                return AndroidVersionChecks.isAtLeastApi30()
            }

        /**
         * The zoom-window service that the window monitor observes comes with API 30.
         */
        fun isZoomWindowSupported(): Boolean = isAtLeastApi30

        /**
         * 跨版本震动方法
         */
        fun vibrate2(vibrator: Any?, effect: Any?) {
            // The result is discarded, so this runs only for its side effect. vibrator and effect
            // must come from the same path this call takes, or the casts in the helpers throw
            // before any vibration.
            ApiSelector.selectByLightOs(
                newApi = {
                    vibrateWithLinearMotor(effect, vibrator)
                },
                oldApi = {
                    vibrateWithAddonMotor(effect, vibrator)
                }
            )
        }

        /**
         * 使用线性马达震动
         */
        fun vibrateWithLinearMotor(effect: Any?, vibrator: Any?) {
            // These are non-null casts, so a null or wrongly typed argument throws before vibrate
            // is called.
            val waveformEffect = effect as WaveformEffect
            val linearMotorVibrator = vibrator as LinearmotorVibrator
            linearMotorVibrator.vibrate(waveformEffect)
        }

        /**
         * 使用 addon 线性马达震动
         */
        fun vibrateWithAddonMotor(effect: Any?, vibrator: Any?) {
            // Same contract as vibrateWithLinearMotor, except that both arguments must be the
            // addon types.
            val addonWaveformEffect = effect as com.heytap.addon.os.WaveformEffect
            (vibrator as com.heytap.addon.os.LinearmotorVibrator).vibrate(addonWaveformEffect)
        }
    }
}
