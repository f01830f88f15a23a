/*
 * Declares a single callback that receives one key and one value, both as strings.
 */
package com.oplus.filemanager.interfaze.privacy;

public interface PrivacyListener {
    void onPrivacyEvent(String key, String value);
}
