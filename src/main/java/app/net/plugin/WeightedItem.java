/*
 * Exposes an integer weight per item; nothing here bounds its range.
 */
package app.net.plugin;

public interface WeightedItem {
    /**
     * @return 获取item的权重
     */
    int weight();
}
