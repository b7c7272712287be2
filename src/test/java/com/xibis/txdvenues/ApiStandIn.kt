/*
 * A JUnit rule that gives every test a new ApiStub on its own port and stops it after the test.
 * Its await is how tests wait for answers that are delivered to the main looper.
 */
package com.xibis.txdvenues

import android.os.Looper
import com.xibis.txdvenues.prefs.Preferences
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ApiStub

/** Runs the stand-in API server for a test, with the app's API base URL pointed at it. */
class ApiStandIn : ExternalResource() {
    lateinit var stub: ApiStub

    override fun before() {
        stub = ApiStub()
        // commit() writes the preference synchronously, so the address is stored before the test
        // body makes its first request.
        Preferences.getApplicationSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("apiBaseUrl", stub.baseUrl).commit()
    }

    override fun after() = stub.stop()

    companion object {
        /** Runs the main looper until the condition holds: API answers arrive there from another thread. */
        fun await(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
    }
}
