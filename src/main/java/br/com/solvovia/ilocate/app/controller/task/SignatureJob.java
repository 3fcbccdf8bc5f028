/*
 * Queues a signature upload that runs exactly as the parent photo job, after first pointing mUrl
 * at the signature endpoint.
 */
package br.com.solvovia.ilocate.app.controller.task;

import android.content.Context;

import br.com.solvovia.ilocate.app.util.Constants;
import br.com.normemex.module.storage.database.model.S3;

public class SignatureJob extends PhotoJob {

    public SignatureJob(Context context, S3 s3, String path, String fileName) {
        super(context, s3, path, fileName);
    }

    @Override
    public void onRun() throws Throwable {
        this.mUrl = Constants.URL_UPLOAD_SIGNATURE + "?api_key=" + Constants.API_KEY;

        super.onRun();
    }
}
