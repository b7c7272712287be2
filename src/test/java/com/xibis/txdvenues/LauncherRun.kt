/*
 * Waits until the launcher's venue list has rows and the style phrase has loaded. It then sizes
 * the window to the display by hand, walks the view tree and prints every non-empty text. Native
 * graphics mode lets drawing into a Bitmap produce real pixels for the saved picture.
 */
package com.xibis.txdvenues

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.alnomex.stylehelper.StyleHelperStyleKeys
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would, with the stand-in API server, prints the texts on the launcher's
 * screen and writes it to target/launcher.png. Not part of the tests: `mvn -B test -Dtest=LauncherRun`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherRun {
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun run() {
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
        // Both conditions are awaited so that the capture shows the filled list and the loaded
        // style together, not a screen that is still partly empty.
        ApiStandIn.await { launcher.findViewById<ListView>(R.id.venue_list).adapter.count > 0 && StyleHelperStyleKeys.globalVenuePhrase == "Pub" }
        val screen = launcher.window.decorView
        val metrics = launcher.resources.displayMetrics
        // EXACTLY specs at the display's width and height give the decor view the same bounds as
        // the bitmap made below. Without this measure and layout pass, draw would not cover the
        // whole picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels)

        // The walk is depth-first in child order, so texts print in view-tree order, not by
        // position on screen. Buttons and other TextView subclasses count as text; any other leaf
        // view gives nothing.
        fun texts(view: View): List<CharSequence> = when (view) {
            is TextView -> listOf(view.text)
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(screen).filter { it.isNotEmpty() }.forEach { println("screen: $it") }

        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist,
        // or opening the stream throws FileNotFoundException.
        File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/launcher.png")
    }
}
