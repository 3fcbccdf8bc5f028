/*
 * Uploads a pre-worker photo by posting its base64 content to the server instead of using the
 * parent's S3 upload. onRun reads the whole file into memory, encodes it, adds the record's path
 * as a query parameter and blocks on the POST. A reply without the success code throws, so the
 * parent's rules retry it: up to 10 runs with a 2 s pause.
 */
package br.com.solvovia.ilocate.app.controller.task;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.normemex.module.storage.database.model.S3;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class RegisterPhotoJob extends PhotoJob {

    public RegisterPhotoJob(Context context, S3 s3, String path, String fileName) {
        super(context, s3, path, fileName);
    }

    @Override
    public void onRun() throws Throwable {

        this.mUrl = Constants.URL_UPLOAD_PREWORKER_PHOTO + "?api_key=" + Constants.API_KEY;

        // A pre-worker has no S3 keys: the photo goes to mUrl in base64, under the record's path.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(mImagePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // NO_WRAP keeps the encoded body free of the line breaks Base64 would otherwise insert.
        final byte[] photo = Base64.encode(bytes.toByteArray(), Base64.NO_WRAP);
        // appendQueryParameter escapes the path, which is added after the api_key already in mUrl.
        String url = Uri.parse(mUrl).buildUpon().appendQueryParameter("path", s3.getPath()).build().toString();
        RequestFuture<String> future = RequestFuture.newFuture();
        // The same future serves as the success and error listener, and the overrides send the
        // base64 bytes as a plain-text body.
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            public byte[] getBody() {
                return photo;
            }

            @Override
            public String getBodyContentType() {
                return "text/plain; charset=utf-8";
            }
        };
        RequestHelper.shared().postToDefaultQueue(request);

        // get blocks until Volley responds and throws on a network or HTTP error, which the queue
        // retries like the exception below.
        BaseRequest answer = GsonHelper.getInstance().parseString(future.get(), BaseRequest.class);
        if (answer == null || !Constants.CODE_SUCCESS.equals(answer.getCode())) {
            throw new Exception("Photo not saved");
        }
    }
}
