/*
 * A process-wide flag, true from a session's first activity start until its last stop.
 */
package lifecycle

/** Whether a foreground session has started the CMP work. */
internal object LifecycleState {
    var started = false
}
