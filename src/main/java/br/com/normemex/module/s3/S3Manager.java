/*
 * Uploads files to an S3-compatible object store, using credentials passed in on each call. Both
 * methods build a fresh client through client() and hand it to a TransferUtility, which runs the
 * transfer in the background to the given bucket and key path. upload() also attaches a listener
 * that turns transfer states and errors into OnS3UploadListener calls. logger() only starts the
 * transfer.
 */
package br.com.normemex.module.s3;

import android.content.Context;

import br.com.normemex.module.s3.listener.OnS3UploadListener;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import br.com.solvovia.ilocate.app.util.Constants;

import java.io.File;

public class S3Manager {

    /**
     * Replaced on every logger() call, so it holds the client of the latest log upload only.
     */
    private AmazonS3Client loggerClient;
    private AmazonS3Client s3Client;

    /**
     * The object store answers under the app's server setting: HOST + "s3/<bucket>/<key>" (path-style).
     */
    private static AmazonS3Client client(String token, String secret) {
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(token, secret));
        client.setEndpoint(Constants.URL_HOST() + "s3");
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }

    /**
     * The returned observer is discarded, so the caller never learns whether this upload finished
     * or failed.
     */
    public void logger (Context mContext, String token, String secret, String bucket, String path, File file) {
        loggerClient = client(token, secret);

        TransferUtility tManager = new TransferUtility(loggerClient, mContext);

        tManager.upload(bucket, path, file);
    }

    public void upload (Context context, String token, String secret, String bucket, String path, File file, final OnS3UploadListener callback) throws AmazonClientException, InterruptedException {
        s3Client = client(token, secret);

        TransferUtility tManager = new TransferUtility(s3Client, context);

        // The observer tracks this one transfer, and its listener is the only way the result
        // reaches the caller.
        final TransferObserver observer = tManager.upload(bucket, path, file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState newState) {
                // Only IN_PROGRESS and COMPLETED are forwarded; every other state falls through
                // the switch with no call, and onStarted fires each time the state becomes
                // IN_PROGRESS.
                switch (newState) {
                    case IN_PROGRESS: callback.onStarted(); break;
                    case COMPLETED:   callback.onSuccess(); break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                callback.onFailed();
            }
        });
    }

}
