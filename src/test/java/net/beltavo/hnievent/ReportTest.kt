/*
 * Robolectric tests of the event report fragment, which is reached from DetaileventActivity's menu
 * for event EV001 while logged in as organiser. Results are checked on screen and also by asking
 * the API directly: code 000 means a report or photo is stored, and 001 means none is.
 */
package net.beltavo.hnievent

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vincent.filepicker.activity.ImagePickActivity

import java.io.File

import net.beltavo.hnievent.activities.DetaileventActivity
import net.beltavo.hnievent.activities.ListeventActivity
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportTest : AppTest() {
    /**
     * Kept so that later steps can use its menu again and deliver permission and picker results to
     * it.
     */
    private lateinit var host: DetaileventActivity

    /**
     * Waits for at least one event row before making EV001 the current event. The menu item with
     * id 2 then shows the report fragment, whose root view is returned.
     */
    private fun openReport(): View {
        loginAsOrganiser()
        val events = launch(ListeventActivity::class.java).findViewById<RecyclerView>(R.id.rv_event)
        waitFor { events.childCount > 0 }
        GlobalUtils.setCodeEvent(app, "EV001")
        host = launch(DetaileventActivity::class.java)
        shadowOf(host).clickMenuItem(2)
        idle(10)
        return host.supportFragmentManager.findFragmentById(R.id.frame_container)!!.requireView()
    }

    /**
     * Synchronous API read of EV001's report, bypassing the screen.
     */
    private fun storedReport() = ApiService.create().checkEventReport("EV001").execute().body()!!

    @Test
    fun reportIsSentOnlyWhenFilledAndThenShownLocked() {
        var view = openReport()
        assertEquals("Seminar Teknologi Digital", view.findViewById<TextView>(R.id.et_name_event).text.toString())
        // With the participant count still empty, the click must store nothing, so the API still
        // answers 001.
        view.findViewById<EditText>(R.id.et_keterangan_event).setText("Ramai")
        view.findViewById<View>(R.id.btn_report_event).performClick()
        idle(100)
        assertEquals("001", storedReport().code)

        view.findViewById<EditText>(R.id.et_amount_participant_event).setText("120")
        view.findViewById<View>(R.id.btn_report_event).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Laporan berhasil dikirim" }
        assertEquals("120", storedReport().result.guest)

        // Reopening loads the stored report asynchronously, hence the wait for the count field to
        // lock.
        shadowOf(host).clickMenuItem(2)
        idle(10)
        view = host.supportFragmentManager.findFragmentById(R.id.frame_container)!!.requireView()
        val guest = view.findViewById<EditText>(R.id.et_amount_participant_event)
        waitFor { !guest.isEnabled }
        assertEquals("120", guest.text.toString())
        assertEquals("Ramai", view.findViewById<EditText>(R.id.et_keterangan_event).text.toString())
        assertFalse(view.findViewById<EditText>(R.id.et_keterangan_event).isEnabled)

        // On the locked form, a click shows a new toast and leaves the stored report unchanged.
        val toasts = ShadowToast.shownToastCount()
        view.findViewById<View>(R.id.btn_report_event).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals("120", storedReport().result.guest)
        assertEquals("Ramai", storedReport().result.note)
    }

    @Test
    fun reportAnswerEndsTheLoadingOnAnErrorAndAfterLeaving() {
        val view = openReport()
        view.findViewById<EditText>(R.id.et_amount_participant_event).setText("80")
        view.findViewById<EditText>(R.id.et_keterangan_event).setText("Sepi")
        // Appending missing/ points requests at a path the local API does not serve, yet the
        // loading dialog must still close. The URL is restored before the next send.
        val base = ApiService.BASE_URL
        ApiService.BASE_URL = base + "missing/"
        view.findViewById<View>(R.id.btn_report_event).performClick()
        val failed = ShadowDialog.getLatestDialog()
        waitFor { !failed.isShowing }

        ApiService.BASE_URL = base
        view.findViewById<View>(R.id.btn_report_event).performClick()
        val sent = ShadowDialog.getLatestDialog()
        // Menu item 1 leaves the screen while the send is in flight; the dialog must still close
        // and the report must still arrive.
        shadowOf(host).clickMenuItem(1)
        waitFor { !sent.isShowing }
        assertEquals("80", storedReport().result.guest)
    }

    @Test
    fun photoIsUploadedThroughThePickerAndDeleted() {
        val view = openReport()
        val empty = view.findViewById<View>(R.id.no_data_gallery)
        waitFor { empty.visibility == View.VISIBLE }
        // The first click only asks for the storage permission; the grant and its result are
        // delivered by hand.
        view.findViewById<View>(R.id.btn_add_image).performClick()
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The picker lists the Pictures folder, so a PNG from the test resources is written there
        // first.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        pictures.mkdirs()
        val png = javaClass.getResourceAsStream("/event.png")!!.readBytes()
        File(pictures, "foto.png").writeBytes(png)
        // Drains earlier activity starts, so the next nextStarted call gives the picker intent
        // from the second click.
        generateSequence { nextStarted() }.count()
        view.findViewById<View>(R.id.btn_add_image).performClick()
        val pick = nextStarted()!!
        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, pick).setup().get()
        val files = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Tapping row 0 picks foto.png, and the picker's result intent is returned to the detail
        // screen.
        files.performItemClick(files.adapter.getView(0, null, files), 0, 0)
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        val photos = view.findViewById<RecyclerView>(R.id.rv_image_gallery)
        waitFor { photos.childCount == 1 && empty.visibility == View.GONE }
        assertEquals("000", ApiService.create().getGallery("EV001", "C001").execute().body()!!.code)

        // The photo opens a confirmation dialog that deletes it on the positive button. Afterwards
        // the list, the placeholder and the API all show no photo.
        photos.getChildAt(0).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(0, photos.adapter!!.itemCount)
        assertEquals("001", ApiService.create().getGallery("EV001", "C001").execute().body()!!.code)
    }
}
