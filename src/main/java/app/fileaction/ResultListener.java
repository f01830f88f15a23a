/*
 * A callback that receives one result as an untyped kotlin Pair.
 */
package app.fileaction;

import kotlin.Pair;

public interface ResultListener {
    void onResult(Pair result);
}
