package app.net.plugin;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the domain, token, user agent and region for requests. setListener registers a callback
 * that runs when the domain changes.
 */
public interface ClientConfig {

    /**
     * 获取请求的域名地址
     *
     * @return 域名
     */
    String getDomain();

    /**
     * 获取token
     *
     * @return token 字符串
     */
    String getToken();


    /**
     * 设置域名变化时的回调
     */
    void setListener(Function0 onDomainChanged);

    /**
     * 获取user- agent参数
     */
    String getUserAgent();

    /**
     * debug 模式
     */
    boolean isDebug();

    /**
     * 国家码
     *
     * @return region
     */
    String getRegion();
}
