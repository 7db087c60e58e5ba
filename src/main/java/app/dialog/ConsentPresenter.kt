/*
 * Holds one callback and runs it each time close is called.
 */
package app.dialog

/** Ends the consent flow through the given action. */
class ConsentPresenter(private val onClose: () -> Unit) {
    fun close() = onClose()
}
