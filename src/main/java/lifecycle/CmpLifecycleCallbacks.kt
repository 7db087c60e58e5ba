/*
 * Starts CMP info loading once when the app's first activity starts and cancels that coroutine
 * work when the same activity stops. onActivityStarted and onActivityStopped share activityRef and
 * the global LifecycleState.started flag, so a session ends only on the stop of the activity
 * recorded last.
 */
package lifecycle

import cmp.CmpController

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.inmobi.cmp.ChoiceCmp

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/*
 * Starts the CMP work when the app comes to the foreground and cancels it when the app goes to the background.
 */
internal class CmpLifecycleCallbacks(
    private val controller: CmpController
) : Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so a stopped activity can still be collected; only the most recently started
     * activity is kept.
     */
    private var activityRef: WeakReference<Activity>? = null

    /*
    * Runs once per foreground session, for the first started activity.
    */
    override fun onActivityStarted(activity: Activity) {
        activityRef?.let {
            if (it.get() == activity) {
                return
            }
        }

        if (!LifecycleState.started) {
            // Before the info is loaded the full load path runs; afterwards loadCmpInfo is
            // relaunched on a scope, creating one only when none exists.
            if (!ChoiceCmp.viewModel.isInfoLoaded) {
                ChoiceCmp.startLoadCmpInfo()
            } else if (!ChoiceCmp.j) {
                ChoiceCmp.h = ChoiceCmp.h ?: CoroutineScope(SupervisorJob())

                ChoiceCmp.h?.launch {
                    ChoiceCmp.viewModel.loadCmpInfo()
                }
            }

            LifecycleState.started = true
        }

        activityRef = WeakReference(activity)
    }

    /**
     * Stopping an older activity after a newer one started does nothing, because activityRef
     * already points at the newer one.
     */
    override fun onActivityStopped(activity: Activity) {
        activityRef.takeIf {
            it?.get() == activity
        }?.let {
            if (LifecycleState.started) {
                ChoiceCmp.h?.cancel()
                // Clearing the cancelled scope makes the next start build a fresh one.
                ChoiceCmp.h = null
                LifecycleState.started = false
            }

            activityRef = null
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) { }
}
