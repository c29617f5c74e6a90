package unnamed

import android.content.Context
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import java.io.File

/** The locally stored source files of netdisk photos. */
object AssetFiles {
    /** The Baidu fs_id a photo's asset identifier names, or null for other photos. */
    @JvmStatic
    fun resolveAssetKey(assetIdentifier: String?): String? = parseBaiduFsidFromAssetIdentifier(assetIdentifier)?.toString()

    /** The downloaded source file of the Baidu file [fsid], or null when there is none. */
    @JvmStatic
    fun findLocalFile(context: Context, fsid: String): File? = findSourceFile(context, fsid)
}
