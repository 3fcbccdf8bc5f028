/*
 * On click, reserves a uniquely named .png file in the app's Camera files folder, turns its path
 * into a Uri and asks a camera app to write the picture there, tagging the request with the
 * constructor's request code. The Uri is kept in a static field shared by every instance, so
 * getTempFile returns the target of the most recent click from any listener, or null before any
 * click.
 */
package br.com.solvovia.ilocate.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotoButtonListener implements View.OnClickListener {
    private final int mRequestCode;

    /**
     * The activity is held weakly so a listener kept by a view does not keep a destroyed activity
     * alive.
     */
    private final WeakReference<Activity> mContext;

    private static Uri sFile;

    public PhotoButtonListener(int requestCode, Activity activityContext) {
        this.mRequestCode = requestCode;
        this.mContext = new WeakReference<>(activityContext);
    }

    @Override
    public void onClick(View view) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            File photo = createTemporaryFile("picture", ".png", mContext.get());
            // The temporary file only reserves a unique name; it is deleted at once so the camera
            // app creates the file itself.
            photo.delete();

            // API 19 and below get a plain file Uri; newer versions get a content Uri from the
            // app's FileProvider.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                sFile = Uri.fromFile(photo);
            } else {
                sFile = FileProvider.getUriForFile(mContext.get(), "br.com.solvovia.ilocate.app.fileprovider", photo);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sFile);

            // When no app can handle the capture intent, nothing is started and nothing is logged.
            if (takePictureIntent.resolveActivity(mContext.get().getPackageManager()) != null) {
                mContext.get().startActivityForResult(takePictureIntent, mRequestCode);
            }
        } catch (Exception e) {
            Log.e(PhotoButtonListener.class.getSimpleName(), "Erro ao salvar foto", e);
        }
    }

    public static File createTemporaryFile(String part, String ext, Context context) throws Exception {

        // Falls back to internal storage when external storage is unavailable; createTempFile puts
        // random digits between prefix and suffix, so "picture" and ".png" give picture, digits,
        // then .png.
        File tempDir = context.getExternalFilesDir("Camera");

        if (tempDir == null) {
            tempDir = context.getFilesDir();
        }

        if (tempDir != null && !tempDir.exists()) {
            tempDir.mkdir();
        }

        return File.createTempFile(part, ext, tempDir);
    }

    public static Uri getTempFile() {
        return sFile;
    }
}
