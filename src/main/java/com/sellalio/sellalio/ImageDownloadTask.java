/*
 * Loads a bitmap by name in the background, from the app cache directory if a file with that name
 * exists there, otherwise from the server's download route. A downloaded image is re-encoded as
 * PNG into the cache. The listener gets the bitmap, or null, on the main thread.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sellalio.sellalio.server.ServerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>
{
  /**
   * Placed between the server URL and the image name, e.g. SERVER_URL + "/download/" + "logo.png".
   */
  public static final String DOWNLOAD_ROUTE = "/download/";

  private Context context;
  private ImageDownloadListener listener;

  private Bitmap image;

  public ImageDownloadTask(Context context, ImageDownloadListener listener)
  {
    this.context = context;
    this.listener = listener;
  }

  /*########################## Override Methods ##################################################*/

  protected Bitmap doInBackground(String... urls) {
    // Only the first argument is used; it is both the URL path segment and the cache file name.
    String imageName = urls[0];

    File cacheFile = new File(context.getCacheDir(), imageName);

    try
    {
      if (cacheFile.exists())
      {
        InputStream inputStream = new FileInputStream(cacheFile);
        image = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
      }
      else
      {
        InputStream inputStream =
            new URL(ServerHelper.SERVER_URL + DOWNLOAD_ROUTE + imageName)
                .openStream();
        image = BitmapFactory.decodeStream(inputStream);
        inputStream.close();

        // Nothing is cached for a response that is not an image, so a later load downloads again.
        if (image == null)
          return null;

        cacheFile.createNewFile();

        OutputStream stream = new FileOutputStream(cacheFile);
        // Stored as PNG at quality 100 whatever the downloaded format was.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
      }
    }
    catch (Exception e)
    {
      // Any failure is only printed; the method then returns whatever image holds, which may be
      // null or an image whose caching failed.
      e.printStackTrace();
    }

    return image;
  }

  protected void onPostExecute(Bitmap result)
  {
    // Runs on the main thread; the listener must handle a null result.
    listener.onDownloaded(result);
  }

  /*########################## Helper Classes ####################################################*/
  public interface ImageDownloadListener
  {
    void onDownloaded(Bitmap result);
  }
}
