/*
 * The vouchers response; missing fields become null or empty strings.
 */
package com.talvafen.panther.sdk.feature.voucher.entities

data class VoucherResponse(val results: List<Voucher>? = null)

data class Voucher(val id: String = "", val title: String = "")
