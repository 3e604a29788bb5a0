/*
 * Runs the app without a device under Robolectric's native graphics. It builds MainActivity and
 * lets queued main-thread work finish. It then prints the title, the three tabs with the one on
 * show, and the title and subtitle of each contact row laid out. Last, it saves the rendered
 * window as a PNG.
 */
package ru.allaro.fakecall

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): opens the app in Robolectric as a user does, with the storage
 * permission granted, prints what its first screen shows and draws it into target/screen.png.
 * The test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work MainActivity posted while starting, so the lists are filled before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        println("${activity.title}")
        val pages = listOf("contacts", "scheduled calls", "scheduled SMS")
        pages.forEachIndexed { i, page -> println("tab ${i + 1}: $page" + if (i == activity.findViewById<ViewPager>(R.id.pager).currentItem) " (shown)" else "") }
        // childCount counts only the rows laid out on screen, not every contact.
        val list = activity.contactListFragment.view!!.findViewById<RecyclerView>(R.id.list)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.title).text}  ${row.findViewById<TextView>(R.id.subtitle).text}")
        }

        val screen = activity.window.decorView
        // The decor view's size comes from the layout pass that setup ran.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        // PNG is lossless, so quality 100 has no effect, and the path is relative to the working
        // directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture of the screen: ${file.absolutePath}")
    }
}
