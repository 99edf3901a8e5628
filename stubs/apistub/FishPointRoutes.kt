/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object FishPointRoutes {
    fun register(server: ApiServer) {
    }
}
