/*
 * Every start or reset rebuilds the routes from the parts, wiping data even while the server keeps
 * running. A request goes to the route named by its method and trimmed path. Unknown routes and
 * refusals answer 400 with a message, and a null answer is sent as {}.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine's
 * loopback that keeps its data in memory and does the work of each endpoint the app calls.
 * Routes are "METHOD path", e.g. "GET sms/details"; a refused request answers 400 with a message.
 */
object StubServer {
    class Call(val query: Map<String, String>, val body: JsonObject) {
        fun orgId() = query["orgId"]?.toInt() ?: 0
    }

    class Refused(message: String) : Exception(message)

    private val gson = Gson()
    private var http: HttpServer? = null
    private val routes = HashMap<String, (Call) -> Any?>()

    /** The parts of the backend: each puts its endpoints, with fresh data, into the routes. */
    private val parts = listOf<(MutableMap<String, (Call) -> Any?>) -> Unit>(::smsRoutes, ::folderRoutes, ::recordingRoutes, ::otpRoutes, ::feedbackRoutes, ::categoryRoutes)

    /** Starts the server (once) with fresh data on the given port (0: any free one); returns its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        reset()
        val server = http ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).also {
            it.createContext("/", ::handle)
            it.start()
            http = it
        }
        return "http://127.0.0.1:${server.address.port}/"
    }

    @Synchronized
    fun reset() {
        routes.clear()
        parts.forEach { it(routes) }
    }

    /** Runs a route in-process, as a request would. */
    @Synchronized
    fun call(route: String, query: Map<String, String> = emptyMap(), body: JsonObject = JsonObject()) =
        (routes[route] ?: throw Refused("No such endpoint: $route"))(Call(query, body))

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery?.split("&")?.associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val (code, answer) = try {
            200 to gson.toJson(call("${exchange.requestMethod} ${exchange.requestURI.path.trim('/')}", query, body) ?: JsonObject())
        } catch (e: Refused) {
            400 to gson.toJson(mapOf("message" to e.message))
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
