/*
 * Registers lifecycle callbacks on the application as soon as it is constructed, passing itself to
 * them.
 */
package cmp

import android.app.Application

import lifecycle.CmpLifecycleCallbacks

/** Ties the CMP work to the app's foreground sessions. */
class CmpController(app: Application) {
    init {
        app.registerActivityLifecycleCallbacks(CmpLifecycleCallbacks(this))
    }
}
