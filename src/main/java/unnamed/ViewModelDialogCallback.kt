/*
 * Suspend callback that returns the result of viewModel.loadNextCameraModelsPage.
 */
package unnamed

class ViewModelDialogCallback(
    val viewModel: FilmRollViewModel,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        FilmRollViewModel.backgroundScope
        return viewModel.loadNextCameraModelsPage()
    }
}
