package testing

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL

/** The overlay SDK's server stand-in that the build starts on the port the app's settings name. */
object OverlayServer {
    const val URL = "http://127.0.0.1:8090"

    /** What the SDK sent so far: events, users, logs, captures, screenshots, ... */
    fun recorded(kind: String): List<JsonObject> =
        (JsonParser.parseString(URL("$URL/recorded/$kind").readText()) as JsonArray).map { it.asJsonObject }
}
