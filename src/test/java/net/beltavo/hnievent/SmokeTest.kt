package net.beltavo.hnievent

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import net.beltavo.hnievent.activities.ListeventmemberActivity
import net.beltavo.hnievent.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splash() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.beltavo.hnievent.com.squareup.picasso")
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(ListeventmemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
