/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object OrderRoutes {
    fun register(server: ApiServer) {
    }
}
