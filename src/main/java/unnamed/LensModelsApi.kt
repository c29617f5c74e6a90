package unnamed

/** Pages and searches of the lens catalog for the lens picker. */
interface LensModelsApi {
    /** The page of lenses at [offset], filtered by [query] when set; empty after the last page. */
    suspend fun list(query: String?, offset: Int): Result<List<LensModelList>>

    /** Lenses matching [query] in the remote catalog. */
    suspend fun search(query: String?): Result<List<LensModelList>>
}
