package com.oplus.filemanager.keymove

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import com.oplus.filemanager.keymove.ui.keymovechoice.KeyMoveChoiceFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** One-key move, as the system's storage page starts it: guide, choose the photos, move them to the SD card. */
@RunWith(RobolectricTestRunner::class)
class KeyMoveTest {

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaStoreRows.install()
        app.media.PrivacyPolicyControllerR.setShouldShowPolicy(false)
        app.media.PrivacyPolicyControllerR.setRequestedAdditionalFunctions()
        BrowserPages.forgetEarlierTaps()
    }

    @After
    fun tearDown() {
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    /** An SD card with room, mounted beside the phone's storage. */
    private fun mountCard(): File {
        val app = RuntimeEnvironment.getApplication()
        BrowserPages.mountInternalStorage(app)
        val card = File(Environment.getExternalStorageDirectory().parentFile, "5678-ABCD").apply { mkdirs() }
        shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
            org.robolectric.shadows.StorageVolumeBuilder("public:179,1", card, "SD card", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build()
        )
        ShadowStatFs.registerStats(card, 1 shl 20, 1 shl 19, 1 shl 19)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        return card
    }

    /** The page as the system's storage page opens it, past the guide. */
    private fun openChoice(activity: AKeyToMoveActivity): KeyMoveChoiceFragment {
        BrowserPages.settle()
        activity.findViewById<View>(com.oplus.filemanager.R.id.start_btn).performClick()
        BrowserPages.settle(40)
        return BrowserPages.find(activity)
    }

    @Test
    fun photosMoveToTheSdCard() {
        val card = mountCard()
        val photo = MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "sea.jpg", "image/jpeg")
        val activity = Robolectric.buildActivity(AKeyToMoveActivity::class.java, Intent()).setup().get()
        val choice = openChoice(activity)
        // The first group (photos) is checked with its box.
        val list = choice.getRecyclerView()!!
        BrowserPages.layout(list)
        BrowserPages.views(list).first { it.id == com.oplus.filemanager.R.id.group_file_checkbox }.performClick()
        // The move button ignores a tap just after a box's.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        choice.requireView().findViewById<View>(com.oplus.filemanager.R.id.move_btn).performClick()
        BrowserPages.settle(60)
        assertFalse(photo.exists())
        assertEquals(1, card.walk().count { it.name == "sea.jpg" })
    }

    @Test
    fun aPhotoWhosePathHoldsThePhoneStoragePathAgainKeepsItsFoldersOnTheSdCard() {
        val card = mountCard()
        val phone = Environment.getExternalStorageDirectory().absolutePath
        val photo = MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Backup$phone", "sea.jpg", "image/jpeg")
        val activity = Robolectric.buildActivity(AKeyToMoveActivity::class.java, Intent()).setup().get()
        val choice = openChoice(activity)
        val list = choice.getRecyclerView()!!
        BrowserPages.layout(list)
        BrowserPages.views(list).first { it.id == com.oplus.filemanager.R.id.group_file_checkbox }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        choice.requireView().findViewById<View>(com.oplus.filemanager.R.id.move_btn).performClick()
        BrowserPages.settle(60)
        assertFalse(photo.exists())
        assertEquals(16L, File(card, "Backup$phone/sea.jpg").length())
    }

    @Test
    fun aPhotoWithoutExtensionWhoseNameIsTakenOnTheCardGetsAnIndexInItsOwnName() {
        val card = mountCard()
        val photo = MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/My.Trip", "sea", "image/jpeg")
        File(card, "DCIM/My.Trip/sea").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(4))
        val activity = Robolectric.buildActivity(AKeyToMoveActivity::class.java, Intent()).setup().get()
        val choice = openChoice(activity)
        val list = choice.getRecyclerView()!!
        BrowserPages.layout(list)
        BrowserPages.views(list).first { it.id == com.oplus.filemanager.R.id.group_file_checkbox }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        choice.requireView().findViewById<View>(com.oplus.filemanager.R.id.move_btn).performClick()
        BrowserPages.settle(60)
        assertFalse(photo.exists())
        assertEquals(16L, File(card, "DCIM/My.Trip/sea1").length())
    }

    @Test
    fun onlyThePhotoPickedInTheGalleryMovesToTheSdCard() {
        val card = mountCard()
        val picked = MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "sea.jpg", "image/jpeg")
        val kept = MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "hill.jpg", "image/jpeg")
        val activity = Robolectric.buildActivity(AKeyToMoveActivity::class.java, Intent()).setup().get()
        val choice = openChoice(activity)
        val list = choice.getRecyclerView()!!
        // The photos group opens on its batches; the batch of this month opens the gallery.
        BrowserPages.layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        BrowserPages.layout(list)
        val month = activity.getString(com.velvatra.common.FileManagerStringIds.string_one_month)
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { row -> BrowserPages.views(row).any { (it as? android.widget.TextView)?.text?.toString() == month } }.performClick()
        BrowserPages.settle(40)
        val gallery = BrowserPages.find<keymove.gallery.KeyMoveGalleryFragment>(activity)
        val grid = gallery.getRecyclerView()!!
        BrowserPages.layout(grid)
        assertEquals(2, grid.adapter!!.itemCount)
        // One photo is ticked, then the gallery goes back to the groups with it.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        BrowserPages.forgetEarlierTaps()
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(android.R.id.home))
        BrowserPages.settle(40)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        choice.requireView().findViewById<View>(com.oplus.filemanager.R.id.move_btn).performClick()
        BrowserPages.settle(60)
        assertEquals(1, listOf(picked, kept).count { it.exists() })
        assertEquals(1, card.walk().count { it.name == "sea.jpg" || it.name == "hill.jpg" })
    }
}
