/*
 * setPackage keeps the broadcast inside this app, so only its own receivers for the command action
 * get it.
 */
package app.sync

import android.content.Context
import android.content.Intent

/**
 * Sends a command, such as COMMAND_WATCHLISTS_CHANGED, as a broadcast within the app.
 */
object WidgetCommands {
    fun send(context: Context, command: String) {
        context.sendBroadcast(Intent(command).setPackage(context.packageName))
    }
}
