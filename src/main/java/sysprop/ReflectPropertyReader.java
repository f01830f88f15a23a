package sysprop;

/**
 * Reader for the vendor properties on releases without the vendor property class; it reads the
 * same store as FallbackPropertyReader.
 */
public final class ReflectPropertyReader {
    private ReflectPropertyReader() {
    }

    public static String read(String key, String def) {
        return FallbackPropertyReader.read(key, def);
    }
}
