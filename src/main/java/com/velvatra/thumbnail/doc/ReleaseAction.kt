/*
 * Singleton callable that releases the shared loader so the next request probes again.
 */
package com.velvatra.thumbnail.doc

object ReleaseAction : Function0<Unit> {
    override fun invoke() = DocThumbnailLoaderFactory.release()
}
