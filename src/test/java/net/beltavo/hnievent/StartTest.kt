/*
 * Robolectric tests of SplashScreenActivity: after the launch wait it opens the member event list.
 * The categories and provinces it fetches replace what Realm held, while a failed fetch shows an
 * error toast and keeps the stored rows.
 */
package net.beltavo.hnievent

import android.Manifest

import io.realm.Realm

import net.beltavo.hnievent.activities.ListeventmemberActivity
import net.beltavo.hnievent.activities.SplashScreenActivity
import net.beltavo.hnievent.model.Data_event_category
import net.beltavo.hnievent.model.Data_province

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun launcherStoresCategoriesAndProvincesThenOpensTheList() {
        // Built from the package's launch intent, so the splash must be the launcher activity. A
        // stale category stored before the fetch must be gone afterwards.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        val stale = Data_event_category()
        stale.id = "stale"
        splash.insertEventCategory(stale)

        // After idle(5000), the next started activity must be the member list, and the fetched
        // rows must appear in Realm.
        idle(5000)
        assertEquals(ListeventmemberActivity::class.java.name, nextStarted()!!.component!!.className)
        val realm = Realm.getDefaultInstance()
        waitFor { realm.where(Data_province::class.java).equalTo("id", "51").findFirst() != null }
        waitFor { realm.where(Data_event_category::class.java).equalTo("id", "5").findFirst() != null }
        assertNull(realm.where(Data_event_category::class.java).equalTo("id", "stale").findFirst())
    }

    @Test
    fun failedFetchShowsTheErrorAndKeepsStoredCategories() {
        val kept = Data_event_category()
        kept.id = "kept"
        Realm.getDefaultInstance().executeTransaction { it.insert(kept) }
        // With the local API stopped the fetch fails, and the category stored beforehand must
        // survive.
        server.stop()
        launch(SplashScreenActivity::class.java)
        idle(5000)
        waitFor { ShadowToast.getTextOfLatestToast() == "Gagal mengambil data!" }
        assertNotNull(Realm.getDefaultInstance().where(Data_event_category::class.java).equalTo("id", "kept").findFirst())
    }

    @Test
    fun locationPermissionIsAskedOrTheListOpens() {
        // Without the location permission, checkPermissions requests it and the list still opens
        // once. With the permission granted, a second launch adds exactly one more start.
        val denied = launch(SplashScreenActivity::class.java)
        denied.checkPermissions()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        idle(5000)
        val list = ListeventmemberActivity::class.java.name
        assertEquals(listOf(list), startedActivities())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        launch(SplashScreenActivity::class.java).checkPermissions()
        idle(5000)
        assertEquals(listOf(list, list), startedActivities())
    }
}
