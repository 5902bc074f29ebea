package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the SDK's ad server, which cannot be had here. It listens on 127.0.0.1 and answers
 * every path with the file of that name from its data folder (the offers answer is the file
 * "OfferSdkApi.aspx"), the analytics, crash-report and BNS endpoints with 200, and anything else
 * with 404. It holds no offers of its own and records each request it receives.
 */
class AdServerStub(private val dataDir: File) : AutoCloseable {

    data class Request(val method: String, val path: String, val query: String, val body: String)

    val requests = CopyOnWriteArrayList<Request>()

    /** A status to answer a path with instead of its file, as a failing server would. */
    val statuses = ConcurrentHashMap<String, Int>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    fun received(path: String): List<Request> = requests.filter { it.path.endsWith(path) }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add(Request(exchange.requestMethod, path, exchange.requestURI.rawQuery.orEmpty(), body))
        val file = File(dataDir, path.trimStart('/'))
        val status = statuses[path] ?: when {
            path.substringAfterLast('/').lowercase() in REPORT_ENDPOINTS -> 200
            file.isFile -> 200
            else -> 404
        }
        val bytes = if (status == 200 && file.isFile) file.readBytes() else ByteArray(0)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    override fun close() = server.stop(0)

    private companion object {
        val REPORT_ENDPOINTS = setOf("analytics", "ex", "bns")
    }
}
