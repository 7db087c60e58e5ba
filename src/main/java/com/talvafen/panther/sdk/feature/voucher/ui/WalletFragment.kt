/*
 * Lists voucher titles in a vertical layout, one text line each, from a request made through the
 * wallet view model. launchGetVouchers can be called again to reload, and each response replaces
 * the whole list.
 */
package com.talvafen.panther.sdk.feature.voucher.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** The user's vouchers, one line each. */
class WalletFragment : Fragment() {
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        launchGetVouchers()
        return list
    }

    fun launchGetVouchers() {
        // Each call starts a new request observed with the view lifecycle, so the view must
        // already exist.
        ViewModelProvider(this)[WalletViewModel::class.java].launchGetVouchers().observe(viewLifecycleOwner) { response ->
            list.removeAllViews()
            // A null response or null results leaves the list empty.
            response?.results?.forEach { list.addView(TextView(requireContext()).apply { text = it.title }) }
        }
    }
}
