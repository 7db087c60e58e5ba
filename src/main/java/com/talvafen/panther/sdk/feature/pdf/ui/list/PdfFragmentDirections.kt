/*
 * Builds the NavDirections for the PDF detail screen, putting its id and title under fixed keys.
 */
package com.talvafen.panther.sdk.feature.pdf.ui.list

import android.os.Bundle
import androidx.navigation.NavDirections
import com.talvafen.panther.sdk.R

/** The actions from the PDF list, as Safe Args would write them. */
class PdfFragmentDirections private constructor() {
    private class ActionToPdfDetailFragment(val pdfId: Int, val title: String) : NavDirections {
        override fun getActionId() = R.id.action_to_pdfDetailFragment

        override fun getArguments() = Bundle().apply {
            // These keys must match the argument names the destination reads.
            putInt("pdfId", pdfId)
            putString("title", title)
        }
    }

    companion object {
        fun actionToPdfDetailFragment(pdfId: Int, title: String): NavDirections = ActionToPdfDetailFragment(pdfId, title)
    }
}
