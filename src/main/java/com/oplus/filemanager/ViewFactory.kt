/*
 * Supplies the license footer view; each createView call builds a new ICPLicenseView for the given
 * context.
 */
package com.oplus.filemanager

import android.content.Context
import android.view.View
import view.factory.ViewFactory as ViewCreator

object ViewFactory : ViewCreator {
    override fun createView(context: Context): View {
        return ICPLicenseView(context)
    }
}
