/*
 * Fetches the vouchers endpoint as a one-shot LiveData that emits the parsed response, or null,
 * once it is observed.
 */
package com.talvafen.panther.sdk.feature.voucher.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talvafen.commons.api.endpoint.BALEndPoints
import com.talvafen.panther.sdk.feature.voucher.entities.VoucherResponse

class WalletViewModel : ViewModel() {
    fun launchGetVouchers() = liveData { emit(BALEndPoints.get("vouchers", VoucherResponse::class.java)) }
}
