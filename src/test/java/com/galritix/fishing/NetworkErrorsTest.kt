/*
 * Drives CallServer requests at a closed port, a malformed scheme, an unresolvable host and a
 * local server that answers 503, and checks that each one ends in the listener's onFailed and
 * never in onSucceed. SlimResponseListener wraps the test's listener, and for the first three
 * cases the latest toast must be the message resource paired with that URL. The 503 case uses a
 * real JDK HttpServer and checks that the body is still parsed into Thin, and that the waiting
 * dialog the activity overload shows is dismissed once the failure arrives.
 */
package com.galritix.fishing

import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.common.WaitingDialog
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SlimResponseListener
import com.sun.net.httpserver.HttpServer
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket

class NetworkErrorsTest : AppTest() {
    /**
     * An empty BaseActivity subclass, so the request overload that takes an activity has one to
     * show its dialog on.
     */
    class Host : BaseActivity()

    /**
     * The listener fails the test on success and passes the parsed body to the callback; the body
     * is null when there is no response.
     */
    private fun failing(failed: (Thin?) -> Unit) = object : ResponseListener<Thin> {
        override fun onSucceed(what: Int, response: Response<Thin>?) = fail("onSucceed")
        override fun onFailed(what: Int, response: Response<Thin>?) = failed(response?.get())
    }

    /** Each failure shows its own message; a reply other than 200 goes to onFailed, behind the waiting dialog. */
    @Test
    fun failuresReachOnFailedWithTheirMessages() {
        val context = RuntimeEnvironment.getApplication()
        // Binding port 0 and closing the socket at once gives a local port with nothing listening
        // on it, so the connection is refused.
        val refusedPort = ServerSocket(0).use { it.localPort }
        val cases = listOf(
                "http://127.0.0.1:$refusedPort/bgapi/x" to R.string.error_please_check_network,
                "htp://127.0.0.1/bgapi/x" to R.string.error_url_error,
                "http://no-such-host.invalid/bgapi/x" to R.string.error_not_found_server)
        // Each case waits for onFailed before it reads the toast, so the latest toast belongs to
        // that URL; the URL doubles as the assertion message that names the failing case.
        for ((url, message) in cases) {
            var failed = false
            CallServer.get().request(0, BeanRequest(url, RequestMethod.GET, Thin::class.java), SlimResponseListener(context, failing { failed = true }))
            waitFor { failed }
            assertEquals(url, context.getString(message), ShadowToast.getTextOfLatestToast())
        }

        // Port 0 lets the server pick a free port. The handler answers every path with 503 and a
        // JSON body whose success is false.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = """{"success":false,"msg":"维护中"}""".toByteArray()
                ex.sendResponseHeaders(503, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val activity = Robolectric.buildActivity(Host::class.java).setup().get()
            var reply: Thin? = null
            // The activity passed here is where the WaitingDialog appears; ShadowDialog reads it
            // back after the reply.
            CallServer.get().request(activity, 0, BeanRequest("http://127.0.0.1:${server.address.port}/", RequestMethod.GET, Thin::class.java),
                    failing { reply = it }, true, true)
            waitFor { reply != null }
            assertEquals("维护中", reply!!.msg)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is WaitingDialog)
            // The dialog must already be dismissed when onFailed has delivered the reply.
            assertFalse(dialog.isShowing)
        } finally {
            // Stopping with no delay runs even when an assertion above throws, so the port is not
            // left open.
            server.stop(0)
        }
    }
}
