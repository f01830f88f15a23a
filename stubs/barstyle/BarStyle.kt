// Stand-in for the widget library's system bar style version: the code applies its light or dark
// bar icons only from mode 6 on, or when the mode is unknown (0).
package barstyle

import com.oplus.os.OplusBuild

object BarStyle {

    @JvmStatic
    fun getMode(): Int = OplusBuild.getOplusOSVERSION()
}
