package network;

import config.NetworkConfig;

/**
 * WiFi 制式的 {@link NetworkConfig}。
 */
public class WifiConfig extends NetworkConfig {
    
    /**
     * 构造时将成员 {@link NetworkConfig#type} 设为 {@code "wifi"}。
     */
    public WifiConfig() {
        // Only type is set here. Every other field keeps the value the base constructor gives it.
        this.type = "wifi";
    }
}
