package net.beltavo.hnievent

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper

import apiserver.ApiServer

import com.squareup.picasso.PicassoProvider

import java.time.Duration

import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a new stand-in API server, and does the host's part: Picasso's provider,
 * and the main looper idled until the app's callbacks have run.
 */
abstract class AppTest {
    init {
        // Retrofit hands its callbacks to the main looper only on Android's VM, as the app expects.
        System.setProperty("java.vm.name", "Dalvik")
    }

    val server = ApiServer()
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        ApiService.BASE_URL = server.start(0)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.beltavo.hnievent.com.squareup.picasso")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            idle(10)
        }
    }

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T {
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun startedActivities(): List<String> = generateSequence { nextStarted() }.mapNotNull { it.component?.className }.toList()

    fun loginAsOrganiser() {
        GlobalUtils.setLoginToken(app, "token", "C001", "Panitia")
    }
}
