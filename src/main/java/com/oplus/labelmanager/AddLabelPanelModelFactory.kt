/*
 * Builds a fresh AddLabelPanelModel on each invoke, so it can serve as a lazy initializer.
 */
package com.oplus.labelmanager

internal object AddLabelPanelModelFactory : () -> AddLabelPanelModel {
    override fun invoke(): AddLabelPanelModel = AddLabelPanelModel()
}
