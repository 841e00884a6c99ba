package net.beltavo.hnievent

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test (the default test run leaves it out): `mvn -B -q test -Dtest=Launch`.
 * With the stand-in API server running, it opens the app from its launcher activity under
 * Robolectric, moves the clock past the splash, opens the screen that the splash starts and prints
 * its title and the texts of its rows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch : AppTest() {

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(activityOf(launcher.component!!.className), launcher)
        idle(5000)
        val next = nextStarted()!!
        val screen = launch(activityOf(next.component!!.className), next) as AppCompatActivity
        val rows = find(screen.window.decorView, RecyclerView::class.java)!!
        waitFor { rows.childCount > 0 }

        println("== " + screen.supportActionBar!!.title)
        for (i in 0 until rows.childCount) {
            println(texts(rows.getChildAt(i)).joinToString(" | "))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityOf(name: String) = Class.forName(name) as Class<Activity>

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view !is ViewGroup) return null
        return (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
