package app.net.plugin;

import java.util.List;

/**
 * Receives changes to a host's ip list and to the whitelist.
 */
public interface NetworkListListener {
    /**
     * 通知ip列表发生变化
     *
     * @param host    主机地址
     * @param ipLists ip列表数据
     */
    void notifyIPListChange(String host, List<String> ipLists);

    /**
     * 通知白名单发生变化
     *
     * @param whiteLists 白名单数据
     */
    void notifyWhiteListChange(List<String> whiteLists);
}
