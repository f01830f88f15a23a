/*
 * Hosts an AddLabelPanelFragment that is created once and reused, and hands it the current file
 * list on every showPanel call.
 */
package com.oplus.labelmanager

import androidx.fragment.app.FragmentManager

import com.garberex.appcompat.panel.f_2

import app.base.BaseFileBean

class AddLabelDialog : f_2() {

    var mFileList: List<BaseFileBean> = arrayListOf()
    private var panelFragment: AddLabelPanelFragment? = null

    fun showPanel(fragmentManager: FragmentManager, tag: String) {
        if (panelFragment == null) {
            panelFragment = AddLabelPanelFragment()
        }
        // Set mFileList before calling showPanel, since the list is copied here on each call.
        panelFragment?.mFileList = mFileList
        if (!isAdded) {
            P1(panelFragment)
            show(fragmentManager, tag)
        } else {
            K1(panelFragment)
        }
    }
}
