/*
 * Reports whether the package manager finds any service for the intent built from the owner's
 * first service request and the app's package name.
 */
package com.velvatra.thumbnail

internal class ServiceAvailabilityCheck(
    private val owner: DocThumbnailLoader
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        val pm = owner.context.packageManager
        val request = owner.thumbServices.first() as ServiceRequest
        val intent = request.createIntent(owner.context.packageName)
        val intentServices = pm.queryIntentServices(intent, 0)
        return intentServices.isNotEmpty()
    }
}
