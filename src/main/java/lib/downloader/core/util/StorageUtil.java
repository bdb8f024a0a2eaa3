package lib.downloader.core.util;

import java.io.File;

public class StorageUtil {

    /**
     * Bytes free for this app at the path, 0 when the path does not exist.
     */
    public static long getAvailableSize(String path) {
        return new File(path).getUsableSpace();
    }
}
