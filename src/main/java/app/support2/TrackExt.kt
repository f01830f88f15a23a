package app.support2

import netcore.Logger2
import org.json.JSONObject

/** The tracking SDK's logger. */
fun getLogger(): Logger2 = LogManager.getLogger()

/** The object's JSON text. */
fun JSONObject.stringify(): String = toString()

/** The logger the balance store's remote calls write to. */
fun logger3(): Logger2 = LogManager.getLogger()
