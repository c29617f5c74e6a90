/*
 * One page of payment orders with optional pagination; the order list defaults to empty.
 */
package com.selrotec.data.remote.subscription

data class PaymentOrdersPageResponse(
    val data: List<PaymentOrderListItemDto> = emptyList(),
    val pagination: PaymentOrdersPagination? = null,
)
