package app.support2;

/**
 * Each level takes a tag, a message, a Throwable and format arguments, and returns a boolean whose
 * meaning the implementation defines.
 */
public interface Logger2 {
    /**
     * 打印Verbose级别的日志
     *
     * @param args 格式化参数
     */
    boolean logVerbose(String tag, String msg, Throwable tr, Object... args);

    /**
     * 打印Debug级别的日志
     *
     * @param args 格式化参数
     */
    boolean logDebug(String tag, String msg, Throwable tr, Object... args);

    /**
     * 打印Info级别的日志
     *
     * @param args 格式化参数
     */
    boolean logInfo(String tag, String msg, Throwable tr, Object... args);

    /**
     * 打印warn级别的日志
     *
     * @param args 格式化参数
     */
    boolean logWarn(String tag, String msg, Throwable tr, Object... args);

    /**
     * 打印Error级别的日志
     *
     * @param args 格式化参数
     */
    boolean logError(String tag, String msg, Throwable tr, Object... args);
}
