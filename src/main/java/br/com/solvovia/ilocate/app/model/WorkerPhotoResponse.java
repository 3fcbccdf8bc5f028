/*
 * Response whose payload holds a worker photo as Base64 text; the text is decoded once into cached
 * bytes and then into a Bitmap through BitmapHelper.
 */
package br.com.solvovia.ilocate.app.model;

import android.graphics.Bitmap;
import android.util.Base64;

import br.com.solvovia.ilocate.app.util.BitmapHelper;

public class WorkerPhotoResponse extends BaseRequest {

    public WorkerPhoto data;

    public WorkerPhoto getData() {
        return data;
    }

    public static class WorkerPhoto {
        private String WorkerPhotoInputStream;
        private byte[] decoded;

        /**
         * Returns null for null or empty text; otherwise it fills the byte cache and decodes it
         * with the arguments 60, 60 and true.
         */
        public Bitmap getBitmap() {
            Bitmap bitmap = null;
            if (WorkerPhotoInputStream != null && !WorkerPhotoInputStream.equals("")) {
                decode();
                bitmap = BitmapHelper.decode(decoded, 60, 60, true);
            }
            return bitmap;
        }

        /**
         * Decodes only on the first call; later calls return the cached array even if the text has
         * changed.
         */
        public byte[] decode() {
            if (decoded == null) {
                decoded = Base64.decode(WorkerPhotoInputStream, Base64.DEFAULT);
            }
            return decoded;
        }
    }
}
