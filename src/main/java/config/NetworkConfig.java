package config;

/**
 * The settings of one kind of network (WifiConfig is the WiFi one): its type name.
 */
public class NetworkConfig {
    public String type;
}
