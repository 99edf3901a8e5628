package com.galritix.fishing

import android.preference.PreferenceManager
import apistub.ApiServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Base of the app's tests: the API server stand-in runs on this machine (the app reaches it through
 * `fishing.api.host`), its data is the seed again and its request log empty before each test, and user 1 is signed in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        init {
            ApiServer.start()
        }
    }

    @Before
    fun signIn() {
        ApiServer.store.reset()
        ApiServer.log.clear()
        signIn(1)
    }

    /** Stores the user under the preference keys the app reads (signing in is no part of the app). */
    fun signIn(id: Int) {
        val user = ApiServer.store.table("users").first { it.get("userid").asInt == id }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .putInt("userid", id)
                .putString("phone", user.get("telphone")?.asString ?: "")
                .putString("user_name", user.get("uname")?.asString ?: "")
                .putInt("auth_sm", user.get("auth_sm")?.asInt ?: -1)
                .commit()
    }

    /** Runs the main looper until [done] holds, as replies from the server's worker threads arrive there. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            Thread.sleep(20)
        }
    }
}
