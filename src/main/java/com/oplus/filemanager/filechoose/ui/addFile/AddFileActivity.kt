/*
 * Opens the add-file panel from an injected AddFileService when the activity is created, passing
 * the requested item limit and this activity's marker string. All setup happens in onCreate, and
 * the other hooks are left empty.
 */
package com.oplus.filemanager.filechoose.ui.addFile

import android.os.Bundle
import app.addfile.AddFileService
import app.resources.LayoutIds
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.LazyResolver

/**
 * Hosts the add-file flow provided by the injected [AddFileService].
 */
class AddFileActivity : BaseVMActivity() {

    private val addFileDelegate: AddFileService? = LazyResolver.injectFactory<AddFileService>()

    override val layoutId: Int get() {
        return LayoutIds.add_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launching intent has no LIMIT_COUNT extra, the limit is 0.
        val expectCount = intent.getIntExtra("LIMIT_COUNT", 0)
        val whoAction = this.resources.getString(FileManagerStringIds.activity_mark)
        // If no AddFileService implementation resolves, the ?. call skips the panel and only the
        // layout is shown.
        addFileDelegate?.showAddFilePanel(whoAction, supportFragmentManager, lifecycle, this, expectCount)
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initObservers() {
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }
}
