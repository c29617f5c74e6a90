/*
 * Image source identified by one long fsid. equals and hashCode both use only that value, so two
 * instances with the same fsid compare equal and hash alike.
 */
package unnamed;

/**
 * 通过百度网盘 fsid 获取缩略图。
 */
public final class BaiduThumbId extends ImageSource2 {
    public final long fsid;

    public BaiduThumbId(long fsid) {
        this.fsid = fsid;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also returns false for null.
        if (!(o instanceof BaiduThumbId)) {
            return false;
        }
        BaiduThumbId other = (BaiduThumbId) o;
        return fsid == other.fsid;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(fsid);
    }

    @Override
    public final String toString() {
        return "BaiduThumb(fsid=" + fsid + ")";
    }
}
