/*
 * Static, unsynchronized bookkeeping of Context objects, shared by every caller in the process.
 */
package dfs;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 通过静态成员计数及容器记录已添加的Context；
 * 同一Context只计数一次，计数归零时清空容器；
 */
public abstract class DfsContextManager {

    public static Set<Context> contexts = new HashSet<>();
    public static int contextCount = 0;

    public static void addContext(Context context) {
        // HashSet.add returns false for a context already present, so repeated adds do not raise
        // the count.
        if (contexts.add(context)) {
            contextCount++;
            Log.i("DfsManager Client", "addContext: contextCount=" + contextCount);
        }
    }

    /**
     * Lowers the count without removing any particular context; for example, two adds followed by
     * two decrements reach 0 and empty the set.
     */
    public static int decrementContextCount() {
        contextCount--;
        Log.i("DfsManager Client", "decrementContextCount: contextCount=" + contextCount);
        if (contextCount == 0) {
            contexts.clear();
        }
        return contextCount;
    }

    public static boolean hasContext(Context context) {
        Log.i("DfsManager Client", "Current contexts: " + contexts);
        return contexts.contains(context);
    }

}
