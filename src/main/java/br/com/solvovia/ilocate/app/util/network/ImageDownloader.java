/*
 * The callback given to the constructor hears only of a success, because onPostExecute drops a
 * null bitmap; a failed download or undecodable data shows up as no call at all.
 */
package br.com.solvovia.ilocate.app.util.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one picture in the background and hands the bitmap over on the UI thread.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    public interface Callback {
        void onBitmapResult(Bitmap bitmap);
    }

    private Callback callback;

    public ImageDownloader(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read, and execute() with no URL fails inside the try, so it yields null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onBitmapResult(bitmap);
        }
    }
}
