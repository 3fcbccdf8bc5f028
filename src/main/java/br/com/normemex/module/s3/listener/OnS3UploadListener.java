/*
 * Reports the start, success or failure of a single upload.
 */
package br.com.normemex.module.s3.listener;

public interface OnS3UploadListener {

    void onStarted();

    void onSuccess();

    void onFailed();

}
