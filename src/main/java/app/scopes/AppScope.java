/*
 * Provides one shared coroutine scope on the immediate main dispatcher; its supervisor job keeps a
 * failing child from cancelling its siblings.
 */
package app.scopes;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class AppScope {
	public static final CoroutineScope scope = new CoroutineScopeHolder(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));

	public static final CoroutineScope getScope() {
		return scope;
	}
}
