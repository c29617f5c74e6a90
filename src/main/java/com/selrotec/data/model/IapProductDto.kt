/*
 * Pairs a product id with a nullable display name.
 */
package com.selrotec.data.model

data class IapProductDto(val productId: String, val displayName: String?)
