/*
 * appendPair adds tag and then msg to the given builder and returns its whole content.
 */
package app.log2;

public abstract class LogBuilder {
    public static String appendPair(StringBuilder sb, String tag, String msg) {
        sb.append(tag);
        sb.append(msg);
        return sb.toString();
    }
}
