/*
 * Drives LoginActivity through its views against the test API server. A wrong password must store
 * nothing and start nothing. A right one must store the login in preferences and in Realm and open
 * the organiser's events, and a stored login must then skip the form. The eye icon's toggle of the
 * password field is checked too.
 */
package net.beltavo.hnievent

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import io.realm.Realm

import net.beltavo.hnievent.activities.ListeventActivity
import net.beltavo.hnievent.activities.LoginActivity
import net.beltavo.hnievent.model.Data_login
import net.beltavo.hnievent.utils.GlobalUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * Only the password differs between tests; the same username is used for the refused and the
     * accepted login.
     */
    private fun login(password: String): LoginActivity {
        val activity = launch(LoginActivity::class.java)
        activity.findViewById<EditText>(R.id.edit_text_username).setText("panitia")
        activity.findViewById<EditText>(R.id.edit_text_password).setText(password)
        activity.findViewById<Button>(R.id.btn_login).performClick()
        return activity
    }

    @Test
    fun wrongPasswordIsRefused() {
        login("salah")
        // The toast is the only visible sign of a refused login, so the test waits for its text.
        waitFor { ShadowToast.getTextOfLatestToast() == "Username & Password Salah" }
        assertNull(GlobalUtils.getLoginToken(app))
        assertNull(nextStarted())
    }

    @Test
    fun rightPasswordKeepsTheLoginAndOpensTheOrganisersEvents() {
        val activity = login("rahasia")
        waitFor { activity.isFinishing }
        assertEquals(ListeventActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals("C001", GlobalUtils.getLoginCustomeridByContext(app))
        assertEquals("Budi Santoso", GlobalUtils.getLoginCustomernameByContext(app))
        val stored = Realm.getDefaultInstance().where(Data_login::class.java).equalTo("ci", "C001").findFirst()!!
        // The Realm row and the preferences must hold the same token from one answer.
        assertEquals(GlobalUtils.getLoginToken(app), stored.token)

        // With a login already stored, LoginActivity finishes during setup and forwards straight
        // to ListeventActivity.
        assertTrue(launch(LoginActivity::class.java).isFinishing)
        assertEquals(ListeventActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun eyeIconShowsAndHidesThePassword() {
        val activity = launch(LoginActivity::class.java)
        val password = activity.findViewById<EditText>(R.id.edit_text_password)
        val eye = activity.findViewById<ImageView>(R.id.icon_show_password)
        // The first tap shows the text and the second hides it again. Both transformation methods
        // are framework singletons, hence assertSame.
        eye.performClick()
        assertSame(HideReturnsTransformationMethod.getInstance(), password.transformationMethod)
        eye.performClick()
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
    }
}
