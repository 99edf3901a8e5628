/* Part of the API server stand-in (see ApiServer.kt). */
package apistub

object MessageRoutes {
    fun register(server: ApiServer) {
    }
}
