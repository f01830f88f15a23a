// Stand-in for a minified name of kotlin-stdlib's Charsets, used by the ad SDK.
package z00;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class CharsetHolder {
    public static final Charset UTF_8 = Charsets.UTF_8;

    private CharsetHolder() {
    }
}
