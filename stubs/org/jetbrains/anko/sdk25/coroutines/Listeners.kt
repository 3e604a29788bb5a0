// Stand-in for Anko's listener helpers (org.jetbrains.anko.sdk25.coroutines), which no registry
// here serves: onClick sets a real click listener that runs the handler on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    // Calls the handler directly, not in a coroutine as Anko does.
    setOnClickListener { handler(it) }
}
