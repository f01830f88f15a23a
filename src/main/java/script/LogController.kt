package script

import android.content.Context
import java.io.File

/** The simulate-click script runner: the cloud config hands it each script it fetches. */
interface LogController {
    fun createSession(context: Context): Session

    interface Session {
        fun start()

        fun load(script: File)
    }
}
