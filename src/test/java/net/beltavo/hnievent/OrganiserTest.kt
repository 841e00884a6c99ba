/*
 * Exercises the organiser side after loginAsOrganiser: the organiser's own event list,
 * DetaileventActivity's switch between participants and report, participant paging and search, and
 * the participant detail dialog. openParticipants stores EV001 as the event code and opens
 * DetaileventActivity directly. It keeps the activity in host for tests that click its menu later.
 * Menu ids 1 and 2 pick participants and report, and idle lets the fragment transaction commit
 * before each check.
 */
package net.beltavo.hnievent

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import net.beltavo.hnievent.activities.DetaileventActivity
import net.beltavo.hnievent.activities.ListeventActivity
import net.beltavo.hnievent.fragment.ParticipantFragment
import net.beltavo.hnievent.utils.GlobalUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrganiserTest : AppTest() {
    /**
     * Set by openParticipants; the first test uses its own local host instead.
     */
    private lateinit var host: DetaileventActivity

    @Test
    fun organiserSeesOwnEventsAndSwitchesBetweenParticipantsAndReport() {
        loginAsOrganiser()
        val list = launch(ListeventActivity::class.java).findViewById<RecyclerView>(R.id.rv_event)
        waitFor { list.childCount > 0 }
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_event_title).text.toString() }
        // Rows appear in server order, so the second row is EV002.
        assertEquals(listOf("Seminar Teknologi Digital", "Workshop Fotografi Dasar", "Pameran Batik Nusantara"), titles)

        list.getChildAt(1).performClick()
        assertEquals("EV002", GlobalUtils.getCodeEvent(app))
        // The recorded intent is launched by hand, since Robolectric does not start it.
        val host = launch(DetaileventActivity::class.java, nextStarted()!!.also {
            assertEquals(DetaileventActivity::class.java.name, it.component!!.className)
        })
        // Participants show first because DetaileventActivity adds ParticipantFragment on a fresh
        // start.
        assertTrue(shown(host) is ParticipantFragment)
        shadowOf(host).clickMenuItem(2)
        idle(10)
        assertEquals("Workshop Fotografi Dasar", shown(host).requireView().findViewById<TextView>(R.id.et_name_event).text.toString())
        shadowOf(host).clickMenuItem(1)
        idle(10)
        assertTrue(shown(host) is ParticipantFragment)
    }

    @Test
    fun participantsAreSearchedAndLoadedTenMoreOnScroll() {
        val rows = openParticipants()
        assertEquals(10, rows.adapter!!.itemCount)
        // Each scroll to the bottom loads ten more: 10 to 20, then the last five to 25, and a
        // further scroll must leave the count at 25.
        for (count in listOf(20, 25, 25)) {
            rows.scrollBy(0, 100000)
            waitFor { rows.adapter!!.itemCount == count }
        }
        for (row in (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_labelVoucher) }) {
            // A label has the checked background colour exactly when its text is "umum", and never
            // otherwise.
            assertEquals(row.text == "umum", (row.background as ColorDrawable).color == Color.parseColor("#FF5722"))
        }

        // An upper-case query finds P010 and P020, and only those.
        search(rows, "SARI", listOf("P010", "P020"))
    }

    @Test
    fun tapShowsRoomAndScansOrNotFound() {
        val rows = openParticipants()
        // The lower-case query "p001" still finds P001.
        search(rows, "p001", listOf("P001"))
        rows.getChildAt(0).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Nomor Kamar : 101", dialog.findViewById<TextView>(R.id.tv_room_Detailparticipant).text.toString())
        // The dialog shows P001's room and lists its three scans.
        assertEquals(3, dialog.findViewById<RecyclerView>(R.id.rvDetailparticipant).adapter!!.itemCount)

        search(rows, "P015", listOf("P015"))
        rows.getChildAt(0).performClick()
        // Tapping P015 ends in this toast and no dialog.
        waitFor { ShadowToast.getTextOfLatestToast() == "Data tidak ditemukan" }

        // P001's detail answer reaches a list that was replaced meanwhile, and must not crash it.
        search(rows, "p001", listOf("P001"))
        rows.getChildAt(0).performClick()
        shadowOf(host).clickMenuItem(1)
        idle(10)
        // Choosing participants again builds a new fragment with a new list, so its rows are
        // looked up afresh.
        val fresh = shown(host).requireView().findViewById<RecyclerView>(R.id.rvPeserta)
        waitFor { fresh.childCount > 0 }
        // Gives the earlier detail answer time to arrive; the test passes as long as nothing
        // throws.
        idle(100)
    }

    private fun shown(host: DetaileventActivity): Fragment = host.supportFragmentManager.findFragmentById(R.id.frame_container)!!

    private fun openParticipants(): RecyclerView {
        loginAsOrganiser()
        GlobalUtils.setCodeEvent(app, "EV001")
        host = launch(DetaileventActivity::class.java)
        val rows = host.findViewById<RecyclerView>(R.id.rvPeserta)
        waitFor { rows.childCount > 0 }
        return rows
    }

    private fun search(rows: RecyclerView, text: String, ids: List<String>) {
        rows.rootView.findViewById<EditText>(R.id.et_search).setText(text)
        // Waiting on the count alone could pass while old rows are still shown, so the visible ids
        // must match too.
        waitFor { rows.adapter!!.itemCount == ids.size && ids(rows) == ids }
    }

    private fun ids(rows: RecyclerView): List<String> {
        // Reads only the rows currently laid out as children, not every adapter item.
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_pesertaID).text.toString() }
    }
}
