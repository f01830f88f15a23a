package com.oplus.labelmanager

import app.db.entity.FileLabelEntity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.filelabel.list.LabelFileListActivity
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.Executors

/** Labels: another app hands files to the add-label panel; the label's page then lists them. */
@RunWith(RobolectricTestRunner::class)
class LabelsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val worker = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** The label store is read off the main thread, as the program does. */
    private fun labelNamed(name: String) = worker.submit<FileLabelEntity?> { FileLabelDbHelper.getLabelByName(name) }.get()

    @Test
    fun labelGivenInThePanelListsTheFileOnTheLabelsPage() {
        BrowserPages.startAgreed(app)
        val file = File(Environment.getExternalStorageDirectory(), "Documents/contract.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }

        val panel = Robolectric.buildActivity(AddLabelPanelActivity::class.java,
            Intent().putStringArrayListExtra("files", arrayListOf(file.absolutePath))).setup().get()
        BrowserPages.settle()
        val root = BrowserPages.find<AddLabelPanelFragment>(panel).requireView().rootView
        BrowserPages.views(root).first { it.id == id("editTextEditLabel") }.let { (it as EditText).setText("Work") }
        BrowserPages.views(root).filterIsInstance<Toolbar>().first { it.menu.findItem(id("save")) != null }
            .menu.performIdentifierAction(id("save"), 0)
        var label: FileLabelEntity? = null
        repeat(50) { if (label == null) { BrowserPages.settle(); label = labelNamed("Work") } }
        assertNotNull(label)

        val page = Robolectric.buildActivity(LabelFileListActivity::class.java,
            Intent("oplus.intent.action.filemanager.LABEL_FILE_LIST").putExtra("TITLE", "Work").putExtra("labelId", label!!.entityId))
            .setup().get()
        val names = {
            BrowserPages.views(page.window.decorView).filterIsInstance<RecyclerView>().flatMap {
                (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().mapNotNull { item -> (item as? BaseFileBean)?.displayName }
            }.toSet()
        }
        repeat(50) { if (names().isEmpty()) BrowserPages.settle() }
        assertEquals(setOf("contract.pdf"), names())
    }
}
