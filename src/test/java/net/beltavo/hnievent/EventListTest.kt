/*
 * Checks the public screens under Robolectric against the API server that AppTest starts for each
 * test. It covers the list's rows and what a tap or the menu starts, the event detail with its
 * underlined location and map link, and an unknown event code sending the user back to the list
 * with the server's message. Answers arrive asynchronously, so each check first waits with waitFor
 * until the views reflect them.
 */
package net.beltavo.hnievent

import android.content.Intent
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.beltavo.hnievent.activities.DetaileventmemberActivity
import net.beltavo.hnievent.activities.ListeventmemberActivity
import net.beltavo.hnievent.activities.LoginActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventListTest : AppTest() {

    @Test
    fun publicListShowsTheEventsAndOpensDetailAndLogin() {
        val activity = launch(ListeventmemberActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_event_member)
        // Waits for laid-out rows, since the adapter is attached only once the answer arrives.
        waitFor { list.childCount > 0 }
        assertEquals(5, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Seminar Teknologi Digital", row.findViewById<TextView>(R.id.tv_event_title_member).text.toString())
        assertEquals("Gedung Sate, Bandung - Jawa Barat", row.findViewById<TextView>(R.id.tv_event_location_member).text.toString())

        // Robolectric only records started activities; nextStarted pops the recorded intent so its
        // target and extras can be checked.
        row.performClick()
        val detail = nextStarted()!!
        assertEquals(DetaileventmemberActivity::class.java.name, detail.component!!.className)
        assertEquals("Seminar Teknologi Digital", detail.getStringExtra("title"))
        assertEquals("EV001", detail.getStringExtra("ecode"))

        // The "Login" item was added without an id, so its id is 0.
        shadowOf(activity).clickMenuItem(0)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun detailShowsTheEventAndOpensItsMap() {
        val activity = launch(DetaileventmemberActivity::class.java, detailIntent("EV002"))
        // The container turning visible is the sign that the detail answer has been shown.
        waitFor { activity.findViewById<View>(R.id.rl_event_member_detail).visibility == View.VISIBLE }
        assertEquals("Workshop Fotografi Dasar", activity.findViewById<TextView>(R.id.tv_event_detail_title_member).text.toString())
        assertEquals("20 Februari 2027", activity.findViewById<TextView>(R.id.tv_event_date_member).text.toString())
        assertEquals("Workshop", activity.findViewById<TextView>(R.id.tv_event_detai_category_member).text.toString())
        val location = activity.findViewById<TextView>(R.id.tv_event_location_member)
        val text = location.text as Spanned
        assertEquals("Taman Ismail Marzuki, DKI Jakarta", text.toString())
        // Exactly one UnderlineSpan must cover the whole location text, from its first character
        // to its last.
        val underline = text.getSpans(0, text.length, UnderlineSpan::class.java).single()
        assertEquals(text.length, text.getSpanEnd(underline) - text.getSpanStart(underline))

        location.performClick()
        val map = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The expected ACTION_VIEW link carries the event's coordinates as its query.
        assertEquals("https://www.google.com/maps/search/?api=1&query=-6.1897,106.8388", map.data.toString())
    }

    @Test
    fun unknownEventReturnsToTheListWithTheServersMessage() {
        val activity = launch(DetaileventmemberActivity::class.java, detailIntent("EV999"))
        // The activity finishes itself and starts the list again instead of staying on an empty
        // detail.
        waitFor { activity.isFinishing }
        assertEquals(ListeventmemberActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals("Event tidak ditemukan", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Carries the same two extras that a tap on the public list puts in.
     */
    private fun detailIntent(ecode: String): Intent {
        return Intent(app, DetaileventmemberActivity::class.java).putExtra("title", "Event").putExtra("ecode", ecode)
    }
}
