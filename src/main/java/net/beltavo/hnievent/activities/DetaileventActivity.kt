/*
 * Shows one of two fragments in R.id.frame_container: the participant list on first creation, then
 * whichever of the two action-bar items is picked. Each switch builds a new fragment and replaces
 * the old one without a back stack, so Back or Up leaves the activity instead of stepping through
 * earlier choices.
 */
package net.beltavo.hnievent.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import net.beltavo.hnievent.R
import net.beltavo.hnievent.fragment.ParticipantFragment
import net.beltavo.hnievent.fragment.ReportFragment

/**
 * Hosts the stored event's participants and report; the menu switches between the two.
 */
class DetaileventActivity : AppCompatActivity() {
    /**
     * Item ids 1 and 2 are the values the tests pass to clickMenuItem to pick participants or
     * report.
     */
    private val MENU_PARTICIPANT = 1
    private val MENU_REPORT = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the shown fragment, so adding it again would
        // undo a switch to the report.
        if (savedInstanceState == null) {
            showFragment(ParticipantFragment.newInstance())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_PARTICIPANT, Menu.NONE, "Peserta").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, "Laporan").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_PARTICIPANT -> showFragment(ParticipantFragment.newInstance())
            MENU_REPORT -> showFragment(ReportFragment.newInstance())
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * commit is asynchronous, so the new fragment is only in place after the main looper runs the
     * transaction.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }
}
