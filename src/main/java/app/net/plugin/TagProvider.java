package app.net.plugin;

/**
 * Returns an extension object looked up by its class, typed as that class.
 */
public interface TagProvider {
    
    /**
     * @param clazz the tag's class
     * @param <T>  the tag's type
     * @return the tag's value
     */
    
    <T> T tag(Class<T> clazz);

}
