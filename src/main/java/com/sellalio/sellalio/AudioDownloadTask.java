/*
 * Fetches an audio file by name off the UI thread, caches it in the app's cache directory and
 * hands its file URI to a listener. doInBackground resolves the name inside the cache directory,
 * reuses an existing file or downloads it once, and returns the URI. onPostExecute then calls the
 * listener only when that URI is non-null.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Asynchronous task used to download an audio file from web server
 */
public class AudioDownloadTask extends AsyncTask<String, Void, Uri> {

    /**
     * Web server download route
     */
    public static final String DOWNLOAD_ROUTE = "/download/";

    public interface AudioDownloadListener {
        void onDownloaded(Uri audioUrl);
    }

    private Context context;
    private AudioDownloadListener listener;
    private Uri audio;

    public AudioDownloadTask(Context context, AudioDownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Uri doInBackground(String... arguments) {
        String audioName = arguments[0];
        File audioFile = new File(context.getCacheDir(), audioName);

        try {
            // Names that resolve outside the cache directory, such as ../other, return null before
            // any network access.
            if (!isInsideDirectory(context.getCacheDir(), audioFile)) {
                return null;
            }
            if (!audioFile.exists()) {
                // The server base comes from the sellalio.audio.server system property, else a
                // built-in default, followed by the download route and the name.
                URL url = new URL(System.getProperty("sellalio.audio.server", "http://203.0.113.18:3000") + DOWNLOAD_ROUTE + audioName);
                InputStream in = url.openStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);

                int current = 0;
                // The whole response is read into memory before the file is created, so a failed
                // read leaves no partial file behind.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                audioFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(audioFile);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                audio = Uri.fromFile(audioFile);
                bis.close();
            } else {
                audio = Uri.fromFile(audioFile);
            }
        } catch (Exception e) {
            // Any failure is printed, and the method returns audio, which is still null unless the
            // URI was set before the failure.
            e.printStackTrace();
        }
        return audio;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // The trailing separator stops a sibling such as cache2 from passing the prefix test for
        // cache.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    @Override
    protected void onPostExecute(Uri audioUrl) {
        if (audioUrl != null) {
            listener.onDownloaded(audioUrl);
        }
    }
}
