package unnamed

import com.selrotec.data.remote.baidu.BaiduFile
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the image details of one batch of fs_ids and pairs each detail with its listed file,
 * in the batch's order; an id whose file or detail is missing keeps the file with no detail.
 */
class BatchFetchBlock(
    private val repository: BaiduBrowseRepository,
    private val batch: List<Long>,
    private val filesMap: Map<Long, BaiduFile>,
) : suspend (CoroutineScope) -> List<CacheFileHolder> {
    override suspend fun invoke(scope: CoroutineScope): List<CacheFileHolder> {
        val metas = repository.netdiskService.fetchImageDetails(batch).associateBy { it.fs_id }
        return batch.mapNotNull { id -> filesMap[id]?.let { file -> CacheFileHolder(file, metas[id]) } }
    }
}
