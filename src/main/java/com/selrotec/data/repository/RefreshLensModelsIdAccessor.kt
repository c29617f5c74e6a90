/*
 * Exposes a lens model DTO's id through get, so RefreshLensModelsIdAccessor[m] returns it.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.LensModelDto

private object RefreshLensModelsIdAccessor {
    operator fun get(m: LensModelDto): String = m.id
}
