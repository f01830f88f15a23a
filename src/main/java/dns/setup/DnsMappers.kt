/*
 * Translates the public DNS configuration types into the types the DNS component uses internally.
 * Enum values are mapped one to one, while the log hook and the request handler are wrapped in
 * adapter objects that forward each call. Each to* function only delegates to its map* or create*
 * counterpart, so either name gives the same result. No state is kept, and every create call
 * returns a new adapter around the given object.
 */
package dns.setup

import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import app.net.plugin.RequestExecutor
import app.zennorix.LogHook
import app.zennorix.RequestHandler
import app.zennorix.RequestWrapper
import netcore.Logger2.LogHandler

/**
 * DNS 模块配置映射助手。
 *
 * 负责将对外配置（[DnsEnv]/[DnsLogLevel]/[LogHook]/[RequestHandler]）转换为组件内部实现。
 */
object DnsMappers {

    fun toApiEnv(env: DnsEnv): ApiEnv = mapEnv(env)

    fun toLogLevel(level: DnsLogLevel): LogLevel = mapLogLevel(level)

    fun toLoggerHook(hook: LogHook): LogHandler = createLoggerHook(hook)

    fun toRequestExecutor(handler: RequestHandler): RequestExecutor = createRequestExecutor(handler)

    /**
     * The when is an expression over an enum, so it must be exhaustive; adding a DnsEnv constant
     * stops compilation here until it is mapped.
     */
    fun mapEnv(env: DnsEnv): ApiEnv {
        return when (env) {
            DnsEnv.RELEASE -> ApiEnv.RELEASE
            DnsEnv.TEST -> ApiEnv.TEST
            DnsEnv.DEV -> ApiEnv.DEV
        }
    }

    fun mapLogLevel(level: DnsLogLevel): LogLevel {
        return when (level) {
            DnsLogLevel.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
            DnsLogLevel.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
            DnsLogLevel.LEVEL_INFO -> LogLevel.LEVEL_INFO
            DnsLogLevel.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
            DnsLogLevel.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
            DnsLogLevel.LEVEL_NONE -> LogLevel.LEVEL_NONE
        }
    }

    /**
     * Each level is forwarded to the hook method with the matching letter, and that method's
     * Boolean is returned unchanged; only tag, format and the throwable are passed, and the vararg
     * args are not forwarded.
     */
    fun createLoggerHook(hook: LogHook): LogHandler {
        return object : LogHandler {
            override fun verbose(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
                return hook.v(tag, format, e)
            }

            override fun debug(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
                return hook.d(tag, format, e)
            }

            override fun info(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
                return hook.i(tag, format, e)
            }

            override fun warning(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
                return hook.w(tag, format, e)
            }

            override fun error(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
                return hook.e(tag, format, e)
            }
        }
    }

    /**
     * Every doRequest call wraps the request in a new RequestWrapper, runs the handler on it and
     * returns the response carried by the handler's result.
     */
    fun createRequestExecutor(handler: RequestHandler): RequestExecutor {
        return object : RequestExecutor {
            override fun doRequest(request: IRequest): IResponse {
                return handler.handle(RequestWrapper(request)).response
            }
        }
    }
}
