package app.net.plugin;

import com.heytap.common.Event;

/**
 * Event Handler
 *
 * @title Consume the [Event]
 */
public interface EventHandler {

    /**
     * On Event
     *
     * @param event       [Event] , collected event detail
     * @param tagProvider 扩展对象可以通过这里获取
     * @param params      other params
     */
    void onEvent(Event event,
                 TagProvider tagProvider,
                 Object... params);
}
