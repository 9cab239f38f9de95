package app.net.callback;

import app.net.helper.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body as destDir + fileName, creating destDir if needed, and reports the
 * progress on the main thread while it downloads.
 */
public abstract class FileCallback extends HttpCallback<File> {

    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    /**
     * @param progress the fraction written so far, 0 to 1; stays 0 when the length is unknown
     * @param total    the body length in bytes, or -1 when unknown
     */
    public abstract void onProgress(float progress, long total);

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = null;
        boolean done = false;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            long written = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                written += len;
                final float progress = total > 0 ? (float) written / total : 0f;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress, total);
                    }
                });
            }
            out.flush();
            done = true;
            return file;
        } finally {
            body.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // A partial file is not left behind.
            if (!done) {
                file.delete();
            }
        }
    }
}
