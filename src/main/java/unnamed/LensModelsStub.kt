package unnamed

import com.selrotec.data.model.LensModelsListResponseDto

object LensModelsStub {
    /**
     * Ignores make, gear key and limit and always succeeds with a default-constructed response.
     */
    suspend operator fun invoke(make: String?, gearKey: String?, limit: Int): Result<LensModelsListResponseDto> {
        return Result.success(LensModelsListResponseDto())
    }
}
