/*
 * Checks whether URL strings are IP addresses and parses URLs into UrlInfo.
 */
package app.net.plugin;

import app.dns2.UrlInfo;

public interface IpResolver {

    /***
     * 校验url是否为IP地址
     */
    boolean verifyAsIpAddress(String urlString);

    /**
     * 解析 url
     */
    UrlInfo parse(String url);
}
