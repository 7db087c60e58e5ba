package com.talvafen.panther.sdk.payment.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The premium subscription sheet. */
class PaymentSheetDialogFragment : BottomSheetDialogFragment()
