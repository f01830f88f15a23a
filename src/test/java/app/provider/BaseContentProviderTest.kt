package app.provider

import android.content.ContentValues
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.oplus.filemanager.provider.content.FileLabelContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseContentProviderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val helper: SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context)
            .name("labels-test.db")
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE file_label (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)")
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            })
            .build()
    )
    private val uri = Uri.parse("content://labels.test/file_label")

    @After
    fun tearDown() {
        stopKoin()
        helper.close()
    }

    private fun values(name: String) = ContentValues().apply { put("name", name) }

    @Test
    fun cursorOpenedBeforeAWriteStaysReadable() {
        val content = FileLabelContent(helper, context)
        assertNotNull(content.insert(uri, values("Work")))
        val cursor = content.query(uri, arrayOf("name"), null, null, null)!!
        assertNotNull(content.insert(uri, values("Travel")))
        assertEquals(1, content.update(uri, values("Home"), "name = ?", arrayOf("Work")))
        cursor.use {
            assertEquals(2, it.count)
        }
    }
}
