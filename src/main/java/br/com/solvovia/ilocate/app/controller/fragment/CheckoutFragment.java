/*
 * Builds the checkout form for the job passed in the activity's intent and turns what was entered
 * into a CheckoutProtocol. onCreateView shows only the fields, signature pad and photo button that
 * the job's protocol flags as needed. onActivityResult records the camera file.
 * getCheckoutProtocol later reads the visible fields, saves the signature as a PNG, looks up the
 * photo and uses missing to reject the result when a needed value is absent. Visibility is the
 * shared state: read, the signature step and the photo step each look only at views left visible.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.CheckoutProtocol;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.Protocol;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import br.com.solvovia.ilocate.app.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The checkout fields the job's protocol asks for; the others stay hidden.
 */
public class CheckoutFragment extends Fragment {
    /**
     * Request code handed to PhotoButtonListener and matched again in onActivityResult; results
     * with any other code are ignored there.
     */
    static final int REQUEST_PHOTO = 4102;

    private EditText mName, mDocument, mInvoice;
    private SignatureView mSignature;
    private View mPhotoButton;
    private Protocol mProtocol;
    /**
     * Null until a camera result with RESULT_OK arrives, so takenPhoto gives null before that.
     */
    private Uri mPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        mName = (EditText) view.findViewById(R.id.receiver_name);
        mDocument = (EditText) view.findViewById(R.id.receiver_document);
        mInvoice = (EditText) view.findViewById(R.id.invoice);
        // Without the extra, mProtocol stays null, and needs(null) is false, so every field is
        // hidden; missing then reports nothing, which lets an empty checkout through.
        Job job = (Job) getActivity().getIntent().getSerializableExtra("br.com.solvovia.ilocate.app.EXTRA_JOB");
        mProtocol = job == null ? null : JobsBO.getJobProtocol(job);
        mName.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsName()) ? View.VISIBLE : View.GONE);
        mDocument.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsDocument()) ? View.VISIBLE : View.GONE);
        mInvoice.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsInvoice()) ? View.VISIBLE : View.GONE);
        mSignature = (SignatureView) view.findViewById(R.id.signature);
        mSignature.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsSignature()) ? View.VISIBLE : View.GONE);
        mPhotoButton = view.findViewById(R.id.photo_button);
        mPhotoButton.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsPhoto()) ? View.VISIBLE : View.GONE);
        mPhotoButton.setOnClickListener(new PhotoButtonListener(REQUEST_PHOTO, getActivity()));
        return view;
    }

    /** The camera's answer, handed on by CheckoutActivity: only a photo taken in this checkout counts. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            mPhoto = PhotoButtonListener.getTempFile();
        }
    }

    /**
     * A null flag counts as false, so an unset protocol flag hides its field instead of failing on
     * unboxing.
     */
    private static boolean needs(Boolean flag) {
        return flag != null && flag;
    }

    /**
     * The filled protocol, or null (with a toast) while a required field is empty.
     */
    public CheckoutProtocol getCheckoutProtocol() {
        CheckoutProtocol protocol = new CheckoutProtocol();
        protocol.setName(read(mName));
        protocol.setDocument(read(mDocument));
        protocol.setInvoice(read(mInvoice));
        // Only a visible, signed pad is saved; a failed save leaves the path null, which missing
        // flags when a signature is needed.
        if (mSignature.getVisibility() == View.VISIBLE && mSignature.isSigned()) {
            protocol.setSignaturePath(saveSignature(mSignature.getBitmap()));
        }
        if (mPhotoButton.getVisibility() == View.VISIBLE) {
            protocol.setPhotoPath(takenPhoto());
        }
        // Example: a protocol needing a name and a photo, with the name typed but no photo taken,
        // gives a null photo path, so the toast shows and null is returned.
        if (missing(mProtocol, protocol)) {
            Toast.makeText(getActivity(), R.string.checkout_missing_fields, Toast.LENGTH_SHORT).show();
            return null;
        }
        return protocol;
    }

    /** True when the protocol asks for a field the checkout left empty. */
    public static boolean missing(Protocol protocol, CheckoutProtocol filled) {
        // No protocol means nothing is required.
        if (protocol == null) {
            return false;
        }
        return (needs(protocol.getNeedsName()) && filled.getName() == null)
                || (needs(protocol.getNeedsDocument()) && filled.getDocument() == null)
                || (needs(protocol.getNeedsInvoice()) && filled.getInvoice() == null)
                || (needs(protocol.getNeedsSignature()) && filled.getSignaturePath() == null)
                || (needs(protocol.getNeedsPhoto()) && filled.getPhotoPath() == null);
    }

    private String saveSignature(Bitmap bitmap) {
        // The millisecond timestamp gives each save its own file in the app's internal files
        // directory.
        File file = new File(getActivity().getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The camera's file for the photo taken in this checkout, once the camera has written it. */
    private String takenPhoto() {
        if (mPhoto == null) {
            return null;
        }
        // Only the last path segment of the camera URI is kept and looked up in the external
        // Camera files directory; a missing or empty file has length 0 and gives null.
        File photo = new File(getActivity().getExternalFilesDir("Camera"), mPhoto.getLastPathSegment());
        return photo.length() > 0 ? photo.getAbsolutePath() : null;
    }

    private static String read(EditText field) {
        // Hidden fields read as empty and the text is trimmed, so both a hidden field and one
        // holding only spaces become null.
        String text = field.getVisibility() == View.VISIBLE ? field.getText().toString().trim() : "";
        return text.isEmpty() ? null : text;
    }
}
