/*
 * Adds the tags stored for one work spec id to a list owned by the caller, then returns that spec,
 * reading both from the same WorkDatabase in a single call.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkTagDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 加载工作任务的标签与工作规格
 */
public final class WorkTagsLoader implements Callable {
	public final WorkManagerOwner owner;
	public final ArrayList tags;
	public final String workSpecId;

	public WorkTagsLoader(WorkManagerOwner owner, ArrayList tags, String workSpecId) {
		this.owner = owner;
		this.tags = tags;
		this.workSpecId = workSpecId;
	}

	@Override
	public final Object call() {
		WorkDatabase database = owner.workDatabase;
		WorkTagDao tagDao = database.workTagDao();
		// 查询工作规格的所有标签并添加到标签列表
		List<String> tagList = tagDao.getTagsForWorkSpecId(workSpecId);
		// Entries are appended, so tags already in the list stay there and a repeated call adds
		// duplicates.
		tags.addAll(tagList);
		// 返回工作规格的完整数据
		return database.workSpecDao().getWorkSpec(workSpecId);
	}
}
