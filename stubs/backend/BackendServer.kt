// Stand-in for the app's backend API, which can't be had here: a loopback HTTP server that
// answers each path (with its query) with the JSON put into it for that path, 404 to any other
// and 401 to a request without the API key.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class BackendServer(private val apiKey: String) {
    private val answers = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val answer = answers[exchange.requestURI.toString().removePrefix("/")]
            val status = when {
                exchange.requestHeaders.getFirst("X-Api-Key") != apiKey -> 401
                answer == null -> 404
                else -> 200
            }
            val body = (if (status == 200) answer!! else "").toByteArray()
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /** Answers [path] with [value] as JSON. */
    fun put(path: String, value: Any) {
        answers[path] = Gson().toJson(value)
    }

    fun stop() = server.stop(0)
}
