// Stand-in for the InMobi consent SDK (com.inmobi.cmp), which no registry serves: only the members
// the app calls. Loading marks the CMP info loaded; nothing reaches a network.
package com.inmobi.cmp

import kotlinx.coroutines.CoroutineScope

object ChoiceCmp {
    val viewModel = CmpViewModel()

    /** Set once the consent UI has been shown in this session. */
    var j = false

    /** The scope that CMP loads run in. */
    var h: CoroutineScope? = null

    fun startLoadCmpInfo() {
        viewModel.isInfoLoaded = true
    }

    class CmpViewModel {
        var isInfoLoaded = false

        suspend fun loadCmpInfo() {
            isInfoLoaded = true
        }
    }
}
