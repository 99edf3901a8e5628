/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object CommonRoutes {
    fun register(server: ApiServer) {
    }
}
