/*
 * Builds tag strings prefixed "DmpSdk-"; a null name yields "DmpSdk-Null".
 */
package app.dmp;

public abstract class DmpSdkTags {

    public static String createTag(String tag) {
        return "DmpSdk-" + (tag == null ? "Null" : tag);
    }
}
