package com.velvatra.thumbnail

import org.koin.core.context.stopKoin
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.bumptech.glide.Glide
import com.velvatra.thumbnail.appicon.AppIconThumbnail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

// Moves to the program's start (MyApplication's thumbnail set-up) once FileManagerApplication compiles.
@RunWith(RobolectricTestRunner::class)
class AppIconThumbnailTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        Glide.tearDown()
    }

    /** As a list row asks for it: Glide, with the app's module, loads the model off the main thread. */
    private fun load(packageName: String): Future<Bitmap> {
        val future = Executors.newSingleThreadExecutor().submit<Bitmap> {
            Glide.with(app).asBitmap().load(AppIconThumbnail(packageName, app)).submit().get(10, TimeUnit.SECONDS)
        }
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return future
    }

    @Test
    fun loadsAnInstalledAppsIconThroughTheGlideModule() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = VIEWER
            applicationInfo = ApplicationInfo().apply { packageName = VIEWER }
        })
        val appIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        shadowOf(app.packageManager).setApplicationIcon(VIEWER, BitmapDrawable(app.resources, appIcon))
        val icon = load(VIEWER).get()
        assertEquals(24, icon.width)
        assertEquals(Color.BLUE, icon.getPixel(12, 12))
    }

    @Test(expected = ExecutionException::class)
    fun anUnknownPackageGivesNoIcon() {
        load("com.example.absent").get()
    }

    private companion object {
        const val VIEWER = "com.example.viewer"
    }
}
