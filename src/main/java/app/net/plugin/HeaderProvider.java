package app.net.plugin;

import java.util.Map;

/**
 * Returns extra headers to add to requests for the given domain.
 */
public interface HeaderProvider {

    /**
     * 新增自定义请求头
     *
     * @param domain：域名地址
     * @return 自定义的请求头map
     */
    Map<String, String> addRequestHeader(String domain);
}
