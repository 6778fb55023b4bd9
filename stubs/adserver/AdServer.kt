// Stand-in for the house-ad server: answers POST /getAds/ by identifier from its data file and serves the ads' images.
package adserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object AdServer {

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    // Data: a JSON object of ads keyed by identifier; an Image without a scheme names a file beside the data file.
    fun start(port: Int): HttpServer {
        val data = File(System.getProperty("adserver.data", "stubs/adserver/ads.json"))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/getAds/") { exchange ->
            if (exchange.requestMethod != "POST") return@createContext send(exchange, 405, "text/plain", "POST only".toByteArray())
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').associate {
                val pair = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
                pair[0] to pair.getOrElse(1) { "" }
            }
            val ads = gson.fromJson(data.readText(), JsonObject::class.java)
            val ad = form["identifier"]?.let { ads.get(it) as? JsonObject }?.deepCopy()
            val image = ad?.get("Image")
            if (ad != null && image != null && image.isJsonPrimitive && !image.asString.contains("://"))
                ad.addProperty("Image", "http://" + exchange.requestHeaders.getFirst("Host") + "/" + image.asString)
            val found = ad != null
            val response = mapOf(
                "BaseResponse" to mapOf("Success" to found, "ResponseCode" to (if (found) 200 else 404), "ResponseMessage" to (if (found) "OK" else "No ad for this identifier")),
                "Advertisement" to ad)
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(response).toByteArray())
        }
        server.createContext("/") { exchange ->
            val file = File(data.absoluteFile.parentFile, File(exchange.requestURI.path).name)
            if (exchange.requestURI.path.endsWith(".png") && file.isFile) send(exchange, 200, "image/png", file.readBytes())
            else send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
        server.start()
        return server
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = System.getProperty("adserver.port", "8085").toInt()
        start(port)
        println("Ad server listening on http://localhost:$port/")
    }
}
