/*
 * Callbacks a download gives on a final md5 mismatch and on storage errors.
 */
package lib.downloader.core.listener;

import com.dalsaria.downloader.entities.DownloadEntry;

import java.io.File;

public interface DownloadListener {
    void onMd5Mismatch(String url, File file);

    void onStorageError(DownloadEntry entry);
}
