/*
 * Ad base whose hooks do nothing: no layout, ads always off, and file counts always zero.
 */
package ads

import android.widget.RelativeLayout
import data.MediaFileWrapper as FileBean

abstract class AdBase {
    fun createLayout(name:String): RelativeLayout? {
        return null
    }

    companion object AdCompanion {
        fun shouldShowAd():Boolean { return false;}

        fun countFiles(filelist:ArrayList<FileBean>):Int { return 0 }
    }
}
