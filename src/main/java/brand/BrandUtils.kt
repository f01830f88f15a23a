package brand

import android.content.Context
import android.os.Build

object BrandUtils {
    /** The device brand as Build reports it, upper case. */
    @JvmStatic
    fun getBrand(context: Context?): String = (Build.BRAND ?: "").uppercase()
}
