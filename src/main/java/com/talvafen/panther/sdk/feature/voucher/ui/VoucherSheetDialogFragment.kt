/*
 * A bottom sheet that shows one voucher's title as plain text.
 */
package com.talvafen.panther.sdk.feature.voucher.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talvafen.panther.sdk.feature.voucher.entities.Voucher

/** A sheet that presents one voucher. */
class VoucherSheetDialogFragment : BottomSheetDialogFragment() {
    private var voucher: Voucher? = null

    /**
     * Call this before the view is built: the title is read only in onCreateView, and the text
     * stays empty if no voucher was set.
     */
    fun setVoucher(voucher: Voucher) {
        this.voucher = voucher
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = voucher?.title }
}
