package app.json

import com.google.gson.Gson

/** The app's Gson, as the DI graph hands it on. */
class GsonWrapper(val gson: Gson)
