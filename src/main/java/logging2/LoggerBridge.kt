/*
 * Implements Logger2's LogHandler by forwarding each level to the LogManager singleton, and only
 * inside ConditionalRunner.runIfReady. Every method returns true whether or not the block runs, so
 * the caller always treats the message as handled.
 */
package logging2

import app.support2.LogManager
import client.api.ConditionalRunner
import netcore.Logger2

/**
 * 将日志转发到日志管理器
 */
class LoggerBridge : Logger2.LogHandler {
    override fun verbose(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        ConditionalRunner.runIfReady {
            LogManager.getInstance().verbose(tag, format, throwable, obj)
        }
        return true
    }

    override fun debug(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        ConditionalRunner.runIfReady {
            LogManager.getInstance().debug(tag, format, throwable, obj)
        }
        return true
    }

    override fun info(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        ConditionalRunner.runIfReady {
            LogManager.getInstance().info(tag, format, throwable, obj)
        }
        return true
    }

    override fun error(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        ConditionalRunner.runIfReady {
            LogManager.getInstance().error(tag, format, throwable, obj)
        }
        return true
    }

    /**
     * The warning level maps to LogManager.warn; the other four levels map to same-named methods.
     */
    override fun warning(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        ConditionalRunner.runIfReady {
            LogManager.getInstance().warn(tag, format, throwable, obj)
        }
        return true
    }
}
