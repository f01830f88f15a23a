package app.net.plugin;

/**
 * Supplies a name for the implementing object.
 */
public interface LabelProvider {
    /**
     * 获取名称
     *
     * @return 名称
     */
    String getName();
}
