/*
 * Finds the form fragment in the layout and answers navigation requests: a dialog to pick the
 * attachment source, the camera or the gallery, and the success dialog. A camera or gallery result
 * is written to a new .jpg-named file in the cache directory and handed to the delegate stored
 * when the request was made. The success dialog sets RESULT_OK and finishes, which is the result
 * the help desk and ticket details screens wait for.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.navigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.model.AttachmentSource;
import br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view.TicketMessageCreationFragment;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;

/**
 * Base of the new ticket and reply screens: the form fragment, the attachment sources and the
 * success dialog. Subclasses build their presenter after onCreate.
 */
public abstract class TicketMessageCreationActivity extends AppCompatActivity implements ITicketMessageCreationNavigator {

    /**
     * Request codes that onActivityResult uses to choose how to read the returned data.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    protected TicketMessageCreationFragment ticketMessageCreatorFragment;
    /**
     * The delegate from the last camera or gallery request. The source dialog's own delegate
     * parameter is separate and is only used for the choice.
     */
    private AttachmentDelegate attachmentDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is in the layout, so its views exist once the content is set.
        setContentView(R.layout.activity_ticket_message_creation);
        // The cast needs the layout's fragment to be a TicketMessageCreationFragment.
        ticketMessageCreatorFragment = (TicketMessageCreationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ticket_message_creator_fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSender.sendScreenView(AnalyticsScreen.NewTicket, this);
    }

    @Override
    public void showAttachmentSourceQuestionWithOptions(final AttachmentSource[] values, final AttachmentDelegate attachmentDelegate) {
        // Titles follow the order of values, so the row position and the which index both point
        // back into values.
        String[] titles = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            titles[i] = getString(values[i].getTitleRes());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView returns the TextView of select_dialog_item. The icon is set on
                // every call because rows are recycled.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(values[position].getDrawableRes(), 0, 0, 0);
                return row;
            }
        };
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachmentDelegate.didSelectAttachmentSource(values[which]);
                    }
                })
                .show();
    }

    @Override
    public void showSuccessDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.ticket_sent)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK tells the screen that opened this one that a message was sent;
                        // the dialog cannot be cancelled, so this is the only way out of it.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    /**
     * The camera hands back a small picture in the result's "data" extra.
     */
    @Override
    public void showCameraAttachmentSource(AttachmentDelegate delegate) {
        attachmentDelegate = delegate;
        // No output URI is passed, so the camera app returns its picture in the result extras.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void showGalleryAttachmentSource(AttachmentDelegate delegate) {
        attachmentDelegate = delegate;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image MIME type.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a null Intent or a missing delegate adds nothing. The delegate field is not
        // saved, so it is null if the activity was recreated while the picker was open.
        if (resultCode != RESULT_OK || data == null || attachmentDelegate == null) {
            return;
        }
        try {
            // The time in milliseconds keeps the names apart, giving names like
            // attachment_<millis>.jpg.
            File file = new File(getCacheDir(), "attachment_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_CAMERA) {
                // The small picture from the extra is written as a JPEG at quality 90.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else if (requestCode == REQUEST_GALLERY) {
                // The gallery content is copied byte for byte, 8 KB at a time, without decoding it
                // as an image.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The loop stops when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                // For any other request code no stream is opened, so the file is never created.
                return;
            }
            // Reached only after try-with-resources has closed the streams, so the file is
            // complete.
            attachmentDelegate.addAttachment(file);
        } catch (Exception e) {
            // Any failure, such as a null bitmap or a stream that cannot be opened, is logged and
            // the attachment is dropped.
            android.util.Log.e(TicketMessageCreationActivity.class.getSimpleName(), "Erro ao ler o anexo", e);
        }
    }
}
