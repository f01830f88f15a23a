package app.net.plugin;

import kotlin.jvm.functions.Function1;

/**
 * 响应头部处理回调接口
 */
public interface ResponseHeaderHandler {
    /**
     * 处理响应头部信息
     * @param domain 域名地址
     * @param callback 回调
     */
    void handleRspHeader(String domain, Function1<String, String> callback);
}
