package app.intent;

/**
 * Actions 工厂：基于 action 返回处理器
 */
public interface ActionFactory {
    /**
     * Returns the handler for one action string; each implementation decides what an action it
     * does not know yields.
     */
    IntentActionHandler createHandler(String action);
}
