/*
 * Writes messages at or above a minimum level to the Android system log.
 */
package app.logging;

import android.util.Log;

public class LevelLogWriter implements LogWriter {
    public int minLevel;

    public LevelLogWriter(int minLevel){
        this.minLevel=minLevel;
    }


    @Override
    public boolean isLoggable(int level) {
        // Inclusive: a level equal to minLevel passes.
        return level>=minLevel;
    }

    @Override
    public int println(int level, String tag, String msg) {
        return Log.println(level,tag,msg);
    }
}
