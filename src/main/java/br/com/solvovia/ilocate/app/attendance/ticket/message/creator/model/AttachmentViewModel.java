/*
 * A mutable holder with no logic. Which fields are set tells a local item (bitmap and status, then
 * a token) from a remote one (pictureUrl). No field is filled by default, so status starts null,
 * not NORMAL.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model;

import android.graphics.Bitmap;

/**
 * One attachment as listed: a local bitmap being uploaded (its token once done) or a remote picture.
 */
public class AttachmentViewModel {

    private Bitmap bitmap;
    private Status status;
    private String token;
    private String pictureUrl;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Only two states: UPLOADING while the bitmap is being sent, and NORMAL otherwise.
     */
    public enum Status {
        NORMAL, UPLOADING
    }
}
