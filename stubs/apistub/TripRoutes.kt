/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object TripRoutes {
    fun register(server: ApiServer) {
    }
}
