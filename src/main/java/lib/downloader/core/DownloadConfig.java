package lib.downloader.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where downloads are kept: a folder in the app's cache dir, one file per download url.
 */
public class DownloadConfig {
    private final Context context;

    public DownloadConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getDownloadPath() {
        return context.getCacheDir().getAbsolutePath() + "/download";
    }

    /**
     * The file for this url, created empty when missing so that a new download starts from it.
     */
    public File getDestFile(String url) {
        File dir = new File(getDownloadPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, Integer.toHexString(url.trim().hashCode()) + ".apk");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
