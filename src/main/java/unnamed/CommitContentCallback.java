package unnamed;

import android.os.Bundle;

/**
 * Receives content committed through an input connection.
 */
public interface CommitContentCallback {
    /**
     * @return {@code true} if the content was handled.
     */
    boolean onCommitContent(ConfigHolder inputContentInfo, int flags, Bundle opts);
}
