// Stand-in for Anko's logging (org.jetbrains.anko), which no registry here serves: AnkoLogger and
// warn write real lines to android.util.Log.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The log tag: the class's simple name, cut to the 23 characters that Log allows. */
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.warn(message: Any?) {
    // Writes without the Log.isLoggable check that Anko makes.
    Log.w(loggerTag, message.toString())
}
