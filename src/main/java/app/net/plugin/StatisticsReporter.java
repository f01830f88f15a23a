package app.net.plugin;

/**
 * Reports request events and errors. responseCode may be null in reportEvent, but it is a
 * primitive int in reportNetworkEvent, so callers there must always supply a value.
 */
public interface StatisticsReporter {
    /**
     * 上报事件
     *
     * @param eventid      事件id
     * @param responseCode 响应码
     * @param host         请求的主机名或ip地址
     * @param isHttp       是否是http请求
     * @param ip           ip地址
     */
    void reportEvent(String eventid, Integer responseCode, String host, boolean isHttp, String ip);

    /**
     * @param host 请求的主机名或ip地址
     */
    int getStatusCode(String host);

    /**
     * 发送异常事件
     *
     * @param eventId      事件id
     * @param url          参数
     * @param responseCode 响应码
     * @param isHttp       是否是http请求
     * @param ip           请求的主机名或ip地址
     */
    void reportNetworkEvent(String eventId,
                            String url,
                            int responseCode,
                            boolean isHttp,
                            boolean isBlack,
                            String ip);

    /**
     * 记录异常信息
     *
     * @param throwable 异常信息
     */
    void recordError(String throwable);
}
