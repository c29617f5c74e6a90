/*
 * Paging metadata; unset fields default to page 1, limit 20, total 0, no totalPages.
 */
package com.selrotec.data.remote.subscription

data class PaymentOrdersPagination(
    val page: Int = 1,
    val limit: Int = 20,
    val total: Int = 0,
    val totalPages: Int? = null,
)
