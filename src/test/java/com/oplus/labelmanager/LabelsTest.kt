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
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oplus.filemanager.action.MainAction
import com.oplus.filemanager.filelabel.ui.MainFileLabelFragment
import com.oplus.filemanager.main.ui.MainActivity
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** Labels: another app hands files to the add-label panel; the label's page then lists them. */
@RunWith(RobolectricTestRunner::class)
class LabelsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        // A fresh process opens its database anew: the one an earlier test opened holds that test's labels.
        com.oplus.filemanager.room.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // A large-screen start leaves its size in the UI monitor.
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        stopKoin()
        BrowserPages.forgetEarlierTaps()
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** The label store is read off the main thread, as the program does. */
    private fun labelNamed(name: String) = worker.submit<FileLabelEntity?> { FileLabelDbHelper.getLabelByName(name) }.get()

    /** Another app hands [file] (and [more]) to the add-label panel and the user saves it under [name]. */
    private fun labelThroughThePanel(file: File, name: String, vararg more: File): FileLabelEntity {
        BrowserPages.startAgreed(app)
        val panel = Robolectric.buildActivity(AddLabelPanelActivity::class.java,
            Intent().putStringArrayListExtra("files", ArrayList((listOf(file) + more).map { it.absolutePath }))).setup().get()
        BrowserPages.settle()
        val root = BrowserPages.find<AddLabelPanelFragment>(panel).requireView().rootView
        BrowserPages.views(root).first { it.id == id("editTextEditLabel") }.let { (it as EditText).setText(name) }
        save(root)
        var label: FileLabelEntity? = null
        repeat(50) { if (label == null) { BrowserPages.settle(); label = labelNamed(name) } }
        return label!!
    }

    private fun save(panel: View) = BrowserPages.views(panel).filterIsInstance<Toolbar>()
        .first { it.menu.findItem(id("save")) != null }.menu.performIdentifierAction(id("save"), 0)

    /** A label given before is among the panel's recommended chips; tapping it and saving labels the next file. */
    @Test
    fun panelRecommendsALabelInUseAndAppliesIt() {
        val dir = File(Environment.getExternalStorageDirectory(), "Documents").apply { mkdirs() }
        labelThroughThePanel(File(dir, "a.pdf").apply { writeText("a") }, "Reading")
        val next = File(dir, "b.pdf").apply { writeText("b") }
        val panel = Robolectric.buildActivity(AddLabelPanelActivity::class.java,
            Intent().putStringArrayListExtra("files", arrayListOf(next.absolutePath))).setup().get()
        val root = { BrowserPages.find<AddLabelPanelFragment>(panel).requireView().rootView }
        val chips = { BrowserPages.views(root()).first { it.id == id("recommend_label_group") } as android.view.ViewGroup }
        repeat(50) { if (chips().childCount == 0) BrowserPages.settle() }
        BrowserPages.views(chips()).filterIsInstance<android.widget.CompoundButton>().single { it.text.toString() == "Reading" }.performClick()
        save(root())
        val labels = { worker.submit<List<String>> {
            com.oplus.filemanager.provider.FileLabelMappingDBHelper.getFileLabelsByPath(next.absolutePath).orEmpty().map { it.labelName }
        }.get() }
        repeat(50) { if (labels().isEmpty()) BrowserPages.settle() }
        assertEquals(listOf("Reading"), labels())
    }

    /** The names of the files a label's page lists. */
    private fun listed(page: android.app.Activity) = BrowserPages.views(page.window.decorView).filterIsInstance<RecyclerView>().flatMap {
        (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().mapNotNull { item -> (item as? BaseFileBean)?.displayName }
    }.toSet()

    @Test
    fun labelGivenInThePanelListsTheFileOnTheLabelsPage() {
        val file = File(Environment.getExternalStorageDirectory(), "Documents/contract.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        val label = labelThroughThePanel(file, "Work")

        val page = Robolectric.buildActivity(LabelFileListActivity::class.java,
            Intent("oplus.intent.action.filemanager.LABEL_FILE_LIST").putExtra("TITLE", "Work").putExtra("labelId", label.entityId))
            .setup().get()
        repeat(50) { if (listed(page).isEmpty()) BrowserPages.settle() }
        assertEquals(setOf("contract.pdf"), listed(page))
    }

    /** On a phone set to Turkish, Select all on a label's page chooses its file by the key its list gives it. */
    @Test
    fun selectAllOnATurkishPhoneChoosesTheListedFile() {
        val phoneLocale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr", "TR"))
        try {
            val file = File(Environment.getExternalStorageDirectory(), "Documents/Invoice.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
            val label = labelThroughThePanel(file, "Bills")
            val page = Robolectric.buildActivity(LabelFileListActivity::class.java,
                Intent("oplus.intent.action.filemanager.LABEL_FILE_LIST").putExtra("TITLE", "Bills").putExtra("labelId", label.entityId))
                .setup().get()
            repeat(50) { if (listed(page).isEmpty()) BrowserPages.settle() }
            val vm = BrowserPages.find<com.oplus.filemanager.filelabel.list.LabelFileListFragment>(page).fragmentViewModel!!
            vm.toggleSelectAll()
            val state = vm.selectionState.value!!
            assertEquals(1, state.selectedList.size)
            assertTrue(state.keyMap.keys.containsAll(state.selectedList))
        } finally {
            java.util.Locale.setDefault(phoneLocale)
        }
    }

    /** The home's label tab as its navigation opens it (the phone's storage mounted). */
    private fun openLabelTab(): Pair<MainActivity, MainFileLabelFragment> {
        BrowserPages.mountInternalStorage(app)
        BrowserPages.forgetEarlierTaps()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        BrowserPages.settle()
        assertTrue(MainAction.startFragment(home, 1012, Bundle()))
        BrowserPages.settle()
        return home to BrowserPages.find(home)
    }

    /** A label opened from the label tab: its add-file panel lists a recent picture; the one picked joins the label's page. */
    @Test
    fun labelOpenedFromTheTabAddsAFilePickedInItsAddFilePanel() {
        labelThroughThePanel(File(Environment.getExternalStorageDirectory(), "Documents/plan.txt").apply { parentFile!!.mkdirs(); writeText("p") }, "Home")
        com.oplus.filemanager.category.MediaStoreRows.install()
        com.oplus.filemanager.category.MediaStoreRows.addFile(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "Pictures", "lease.jpg", "image/jpeg")
        val (home, tab) = openLabelTab()
        repeat(20) { if (tab.isLabelListEmpty() != false) BrowserPages.settle() }
        tile(tab, "Home").performClick()
        val page = Robolectric.buildActivity(LabelFileListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        BrowserPages.settle()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        BrowserPages.views(page.window.decorView).filterIsInstance<Toolbar>().first { it.menu.findItem(id("action_add")) != null }
            .menu.performIdentifierAction(id("action_add"), 0)
        BrowserPages.settle()
        val panel = BrowserPages.find<com.oplus.filemanager.filelabel.controller.AddFilePanelFragment>(page).requireView()
        val rows = panel.findViewById<RecyclerView>(id("add_file_recycle_view"))
        val position = { (rows.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == "lease.jpg" } }
        repeat(50) { if (position() < 0) BrowserPages.settle() }
        BrowserPages.layout(rows)
        (rows.findViewHolderForAdapterPosition(position()) as com.oplus.filemanager.filelabel.controller.AddFileListAdapter.ViewHolder)
            .getContentView()!!.performClick()
        panel.findViewById<View>(id("btn_add_file")).performClick()
        // The page reloads half a second after the add.
        repeat(50) { if ("lease.jpg" !in listed(page)) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); BrowserPages.settle() } }
        assertEquals(setOf("plan.txt", "lease.jpg"), listed(page))
        BrowserPages.forgetEarlierTaps()
    }

    /** The label tab on a phone: its title is drawn in the bar, and the first label's name shows below the bar. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun labelTabShowsItsTitleAboveTheLabels() {
        labelThroughThePanel(File(Environment.getExternalStorageDirectory(), "Documents/plan.txt").apply { parentFile!!.mkdirs(); writeText("p") }, "Home")
        val (_, tab) = openLabelTab()
        val name = { BrowserPages.views(tab.getRecyclerView()!!).firstOrNull { (it as? TextView)?.text?.toString() == "Home" } }
        repeat(50) { if (name() == null) BrowserPages.settle() }
        val bar = tab.requireView().findViewById<View>(id("appBarLayout"))
        val title = BrowserPages.views(bar).filterIsInstance<com.garberex.appcompat.toolbar.COUIToolbar>().single().titleView!!
        assertEquals(app.getString(com.oplus.filemanager.R.string.label), title.text.toString())
        assertTrue(title.width > 0 && BrowserPages.drawsDark(title))
        val top = { view: View -> IntArray(2).also { view.getLocationOnScreen(it) }[1] }
        assertTrue(top(name()!!) >= top(bar) + bar.height)
    }

    /** Beside the side pane, a label held down: the bar's title reads the whole count beside Cancel and Select all. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun labelTabBesideTheSidePaneTitlesTheSelectionInFull() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        labelThroughThePanel(File(Environment.getExternalStorageDirectory(), "Documents/plan.txt").apply { parentFile!!.mkdirs(); writeText("p") }, "Home")
        val (_, tab) = openLabelTab()
        val list = tab.getRecyclerView()!!
        val name = { BrowserPages.views(list).firstOrNull { (it as? TextView)?.text?.toString() == "Home" } }
        repeat(50) { if (name() == null) BrowserPages.settle() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        generateSequence(name()) { it.parent as? View }.first { it.parent === list }.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        val bar = tab.requireView().findViewById<View>(id("appBarLayout"))
        val title = BrowserPages.views(bar).filterIsInstance<com.garberex.appcompat.toolbar.COUIToolbar>().single().titleView!!
        assertEquals(app.resources.getQuantityString(com.oplus.filemanager.R.plurals.mark_selected_items_new, 1, 1), title.text.toString())
        assertTrue(title.layout.getEllipsisCount(0) == 0 && BrowserPages.drawsDark(title))
    }

    /** Beside the side pane, 16 labels, one held down: scrolled to its end, the label list ends above the label page's bar, its last label whole above it, and a tap on it chooses it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun labelTabBesideTheSidePaneEndsItsListAboveTheBarWhileChoosing() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed(app)
        worker.submit { (1..16).forEach { FileLabelDbHelper.insertLabel(FileLabelEntity(0, "L%02d".format(it), 0, 0, 0, it.toLong())) } }.get()
        val (home, tab) = openLabelTab()
        val list = tab.getRecyclerView()!!
        val tile = tile(tab, "L16")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tile.performLongClick()
        BrowserPages.settle()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        BrowserPages.settle()
        val last = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
        val at = { v: View -> IntArray(2).also { v.getLocationInWindow(it) } }
        val bar = home.findViewById<View>(id("navigation_tool_for_parent_label"))
        assertTrue("last label ends at ${at(last)[1] + last.height}, bar at ${at(bar)[1]}", bar.isShown && at(last)[1] + last.height <= at(bar)[1])
        val (x, y) = at(last).let { it[0] + last.width / 2f to it[1] + last.height / 2f }
        val down = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            home.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50 * action, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(BrowserPages.views(last).filterIsInstance<android.widget.CheckBox>().single().isChecked)
    }

    /** Types [name] into the label name dialog and confirms it. */
    private fun confirmName(name: String) {
        BrowserPages.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = BrowserPages.views(dialog.window!!.decorView).filterIsInstance<EditText>().first()
        // The dialog first fills in a suggested (or the old) name from off the main thread.
        repeat(50) { if (input.text.isNullOrEmpty()) BrowserPages.settle() }
        input.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun waitForLabel(name: String, present: Boolean): Boolean {
        repeat(50) { if ((labelNamed(name) != null) == present) return true; BrowserPages.settle() }
        return false
    }

    /** The label's tile on the label tab, once the list's reloads after the last change are in. */
    private fun tile(tab: MainFileLabelFragment, name: String): View {
        BrowserPages.settle(50)
        val list = tab.getRecyclerView()!!
        BrowserPages.layout(list)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { row -> BrowserPages.views(row).any { (it as? TextView)?.text?.toString() == name } }
    }

    /** Long-presses the label's tile (selection mode), then taps [action] in the bottom bar. */
    private fun selectAndRun(tab: MainFileLabelFragment, name: String, action: String) {
        // A late reload would drop the selection: tile() waits for them.
        val tile = tile(tab, name)
        // A user's press comes well after the last mode change (quick ones are dropped).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tile.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tapInBar(tab.requireActivity(), action)
    }

    /** The bottom bar's item [action] shows enabled and drawn inside the window beside the ticked choice, and is tapped. */
    private fun tapInBar(home: android.app.Activity, action: String) {
        val root = home.window.decorView
        val item = BrowserPages.views(root).single { it.id == id(action) && it.isShown }
        val at = IntArray(2).also { item.getLocationInWindow(it) }
        assertTrue(item.isEnabled && item.width > 0 && at[0] >= 0 && at[0] + item.width <= root.width && at[1] + item.height <= root.height)
        assertTrue(BrowserPages.views(root).any { it is android.widget.CheckBox && it.isShown && it.isChecked } && BrowserPages.drawsDark(item))
        item.performClick()
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun labelTabCreatesRenamesAndDeletesALabel() {
        BrowserPages.startAgreed(app)
        val (_, tab) = openLabelTab()

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tab.requireView().findViewById<com.garberex.appcompat.floatingactionbutton.COUIFloatingButton>(id("add_label_fab"))
            .mainFloatingButton.performClick()
        confirmName("Trips")
        assertTrue(waitForLabel("Trips", true))

        repeat(20) { if (tab.isLabelListEmpty() != false) BrowserPages.settle() }
        selectAndRun(tab, "Trips", "navigation_rename")
        confirmName("Journeys")
        assertTrue(waitForLabel("Journeys", true))
        assertNull(labelNamed("Trips"))
        // Leaving selection hides the bar.
        assertTrue(BrowserPages.views(tab.requireActivity().window.decorView).none { it.id == id("navigation_rename") && it.isShown })

        selectAndRun(tab, "Journeys", "navigation_delete_label")
        assertEquals(1, tab.getSelectedCount())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(waitForLabel("Journeys", false))
        BrowserPages.forgetEarlierTaps()
    }

    /** The user picks a label for a launcher card in its settings; the card then shows that label's files. */
    @Test
    fun labelCardShowsTheFilesOfTheLabelChosenForIt() {
        val file = File(Environment.getExternalStorageDirectory(), "Documents/invoice.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        labelThroughThePanel(file, "Bills")
        val info = app.packageManager.getProviderInfo(android.content.ComponentName(app,
            com.oplus.filemanager.cardwidget.label.LabelCardWidgetProvider::class.java), 0)
        Robolectric.buildContentProvider(com.oplus.filemanager.cardwidget.label.LabelCardWidgetProvider::class.java).create(info)
        val uri = android.net.Uri.parse("content://com.oplus.filemanager.cardwidget.label")
        val widgetCode = "222220067&0&1"
        // The card host calls the provider from its own thread (Room refuses the main thread).
        val call = { method: String -> worker.submit { app.contentResolver.call(uri, method, widgetCode, null) }.get() }
        call("subscribed")

        val settings = Robolectric.buildActivity(com.oplus.filemanager.cardwidget.label.LabelCardSettingActivity::class.java,
            Intent().putExtra("cardType", 222220067).putExtra("cardId", 0).putExtra("hostId", 1)).setup().get()
        BrowserPages.settle()
        val panel = BrowserPages.find<com.oplus.filemanager.cardwidget.label.dialog.LabelCardSettingPanelFragment>(settings)
        val labels = panel.requireView().findViewById<RecyclerView>(id("label_recycler"))
        repeat(50) { if ((labels.adapter?.itemCount ?: 0) == 0) BrowserPages.settle() }
        BrowserPages.layout(labels)
        (0 until labels.adapter!!.itemCount).map { labels.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { row -> BrowserPages.views(row).any { (it as? TextView)?.text?.toString() == "Bills" } }.performClick()
        BrowserPages.views(panel.requireView()).filterIsInstance<Toolbar>().first { it.menu.findItem(id("save")) != null }
            .menu.performIdentifierAction(id("save"), 0)
        BrowserPages.settle()

        call("onResume")
        val card = { com.oplus.cardwidget.domain.action.CardWidgetAction.cardState(widgetCode) }
        repeat(50) { if (card()?.layoutName != "label_card_widget_layout_2_to_4.json") BrowserPages.settle() }
        assertEquals("label_card_widget_layout_2_to_4.json", card()!!.layoutName)
        assertTrue(card()!!.data!!, card()!!.data!!.contains("invoice.pdf"))
        call("unSubscribed")
    }

    /** Beside the side pane, pinning a label moves it to the top of the label tab; sending a label shares the files it holds. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun labelTabPinsTheChosenLabelOnTopAndSendsItsFiles() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        val docs = File(Environment.getExternalStorageDirectory(), "Documents").apply { mkdirs() }
        labelThroughThePanel(File(docs, "menu.txt").apply { writeText("soup") }, "Food")
        labelThroughThePanel(File(docs, "atlas.txt").apply { writeText("maps") }, "Travel")
        val (home, tab) = openLabelTab()
        repeat(20) { if (tab.isLabelListEmpty() != false) BrowserPages.settle() }
        val order = {
            val list = tab.getRecyclerView()!!
            BrowserPages.layout(list)
            (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }.mapNotNull { row ->
                BrowserPages.views(row).mapNotNull { (it as? TextView)?.text?.toString() }.firstOrNull { it == "Food" || it == "Travel" }
            }
        }
        val last = order().last()
        selectAndRun(tab, last, "navigation_pin")
        repeat(50) { if (order().first() != last) BrowserPages.settle() }
        assertEquals(last, order().first())

        selectAndRun(tab, "Food", "navigation_send")
        BrowserPages.settle()
        val send = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.clipData!!.getItemAt(0).uri.toString().endsWith("menu.txt"))
        BrowserPages.forgetEarlierTaps()
    }

    /** On a tablet a label opens beside the labels: one of its files held down, the bar for its files shows and Send shares it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun fileOfTheOpenLabelIsSentFromItsBar() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        shadowOf(app.packageManager).setSystemFeature("oplus.hardware.type.tablet", true)
        labelThroughThePanel(File(Environment.getExternalStorageDirectory(), "Documents/plan.txt").apply { parentFile!!.mkdirs(); writeText("p") }, "Home")
        val (home, tab) = openLabelTab()
        repeat(20) { if (tab.isLabelListEmpty() != false) BrowserPages.settle() }
        tile(tab, "Home").also { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1)) }.performClick()
        val files = { com.oplus.filemanager.filelabel.list.LabelFileListFragment.getRecyclerViewOf(BrowserPages.find(home))!! }
        val row = { BrowserPages.views(files()).firstOrNull { (it as? TextView)?.text?.toString() == "plan.txt" } }
        repeat(50) { if (row() == null) BrowserPages.settle() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        BrowserPages.tap(files(), files().getChildAdapterPosition(generateSequence(row()) { it.parent as? View }.first { it.parent === files() }), holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tapInBar(home, "navigation_send")
        BrowserPages.settle()
        val send = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.clipData!!.getItemAt(0).uri.toString().endsWith("plan.txt"))
    }

    // The label page's choice and tiles.

    /** The label "Home" holds Documents/plan.txt and lease.txt; the home's label tab shows it. */
    private fun labelOfTwoFiles(): Pair<MainActivity, MainFileLabelFragment> {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        val docs = File(Environment.getExternalStorageDirectory(), "Documents").apply { mkdirs() }
        labelThroughThePanel(File(docs, "plan.txt").apply { writeText("p") }, "Home", File(docs, "lease.txt").apply { writeText("l") })
        return openLabelTab().also { (_, tab) -> repeat(20) { if (tab.isLabelListEmpty() != false) BrowserPages.settle() } }
    }

    /** The label held down is chosen; Back ends the choice (no boxes, no bar) and the label page stays, its label shown. */
    private fun backEndsTheChoice(home: MainActivity, tab: MainFileLabelFragment) {
        val root = home.window.decorView
        val tile = tile(tab, "Home")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        tile.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(BrowserPages.views(root).any { it is android.widget.CheckBox && it.isShown && it.isChecked })
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        BrowserPages.settle()
        assertEquals(0, tab.getSelectedCount())
        assertTrue(BrowserPages.views(root).none { it is android.widget.CheckBox && it.isShown })
        assertTrue(BrowserPages.views(root).none { it.id == id("navigation_rename") && it.isShown })
        assertTrue(BrowserPages.views(tab.getRecyclerView()!!).any { it.isShown && (it as? TextView)?.text?.toString() == "Home" })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun backOnAPhoneEndsTheChoiceOfLabels() {
        val (home, tab) = labelOfTwoFiles()
        backEndsTheChoice(home, tab)
    }

    /** Beside the side pane the label's two file tiles stand apart in the label column, their names drawn whole; Back ends a choice there too. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneALabelsFileTilesStandApartAndBackEndsTheChoice() {
        val (home, tab) = labelOfTwoFiles()
        val list = tab.getRecyclerView()!!
        val name = { text: String -> BrowserPages.views(list).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text } as TextView? }
        repeat(50) { if (name("lease.txt") == null) BrowserPages.settle() }
        val x = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[0] }
        val names = listOf("plan.txt", "lease.txt").map { name(it)!! }.sortedBy { x(it) }
        val icons = names.map { (it.parent as View).findViewById<View>(id("label_file_icon")) }
        // The thumbnails lie apart inside the column, and the names, centred below them, are drawn whole without meeting.
        assertTrue("icons ${x(icons[0])}+${icons[0].width}, ${x(icons[1])}", x(icons[0]) + icons[0].width <= x(icons[1]) && x(icons[1]) + icons[1].width <= x(list) + list.width)
        val half = { v: TextView -> v.paint.measureText(v.text.toString()) / 2 }
        val root = home.window.decorView
        val screen = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }
        // The names are grey: drawn is any pixel of theirs unlike their corner's (the background).
        val drawn = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }.let { (l, t) -> (l until l + v.width).any { i -> (t until t + v.height).any { screen.getPixel(i, it) != screen.getPixel(l, t) } } } }
        assertTrue(names.all { it.layout.getEllipsisCount(0) == 0 && drawn(it) })
        assertTrue(x(names[1]) + names[1].width / 2f - half(names[1]) >= x(names[0]) + names[0].width / 2f + half(names[0]))
        backEndsTheChoice(home, tab)
    }
}
