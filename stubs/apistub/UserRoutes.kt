/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object UserRoutes {
    fun register(server: ApiServer) {
    }
}
