/*
 * Turns delta tombstones into trimmed ids, skipping null or blank ones.
 */
package com.selrotec.data.model

internal fun List<CatalogTombstoneDto>.toDeleteIds(): List<String> = mapNotNull { it.id?.trim()?.takeIf(String::isNotEmpty) }
