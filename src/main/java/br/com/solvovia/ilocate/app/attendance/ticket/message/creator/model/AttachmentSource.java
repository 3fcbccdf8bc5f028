/*
 * Names the two places an attachment can come from, camera or gallery, each carrying a string
 * resource for its title and a drawable resource for its icon.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model;

import br.com.solvovia.ilocate.app.R;

public enum AttachmentSource {
    CAMERA(R.string.source_camera, R.drawable.ic_camera),
    GALLERY(R.string.source_gallery, R.drawable.ic_gallery);
    
    int titleRes;
    int drawableRes;
    
    AttachmentSource(int titleRes, int drawableRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
