/*
 * Chains a crash hook into the process-wide default uncaught exception handler. install creates a
 * single instance, and its constructor saves the previous default handler before putting itself in
 * that place. On an uncaught throwable, each listener in the static set runs in turn. The saved
 * handler runs next, or the process is killed when none was saved.
 */
package app.support2;

import java.util.HashSet;

/**
 * 本类是处理应用程序Crash的公共逻辑，所有在此注册过的监听队列，当应用程序出现未捕获异常时将收到回调。
 * 默认调用系统提供的UncaughtExceptionHandler。
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    /**
     * 自定义监听队列
     */
    public static final HashSet<CrashListener> listeners = new HashSet<CrashListener>();
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler2 instance;

    public CrashHandler2() {
        // The handler is saved before being replaced, so the chain leads to the prior handler and
        // not back to this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public static void addListener(CrashListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The synchronized null check keeps repeated or concurrent install calls to one instance.
     */
    public static synchronized void install() {
        if (instance == null) {
            instance = new CrashHandler2();
        }
    }

    public interface CrashListener {
        /**
         * 监听未捕获的异常
         */
        void uncaughtException(Thread t, Throwable e);
    }

    /**
     * 杀掉当前进程，以状态码10退出应用
     */
    public final void killProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            // System.exit(10) ends the VM with status 10 if killing the pid did not already stop
            // it.
            System.exit(10);
        } catch (Exception e) {

        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            for (CrashListener listener : listeners) {
                //单个监听出错时不影响后续监听
                try {
                    listener.uncaughtException(thread, throwable);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
            if (defaultHandler != null) {
                //运行系统默认的异常处理
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                killProcess();
            }
        } catch (Exception e) {
        }
    }

}
