/*
 * Turns a SingleSelectionAlertModel into a non-cancelable AlertDialog and forwards the user's taps
 * to an ISingleSelectionPresenter. The dismiss button closes the dialog, then calls
 * dialogDidDismiss. Tapping a list row reports that row's index. setPresenter must be called
 * before the user can tap, since both callbacks go straight to the stored presenter.
 */
package br.com.solvovia.ilocate.app.sos.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.sos.model.SingleSelectionAlertModel;
import br.com.solvovia.ilocate.app.sos.presenter.ISingleSelectionPresenter;

public class SingleSelectionAlertDialogBuilder {

    private SingleSelectionAlertModel model;
    private ISingleSelectionPresenter presenter;


    public SingleSelectionAlertDialogBuilder(SingleSelectionAlertModel model) {
        this.model = model;
    }

    public AlertDialog build(Context context) {
        AlertDialog.Builder builder;
        // Captured so the anonymous listeners below can reach this builder's private forwarding
        // methods.
        final SingleSelectionAlertDialogBuilder self = this;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_Light_Dialog_Alert));
        builder.setTitle(model.getTitle());
        // The back key and outside touches do not close the dialog, so the user must use the
        // button or pick an item.
        builder.setCancelable(false);
        builder.setPositiveButton(model.getDismissButtonTitle(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                self.dialogDidDismiss();
            }
        });

        // Items and message are exclusive: with one or more items the message is never set, and
        // with none the message becomes the body.
        if (model.getItems().size() > 0) {
            String[] items = model.getItems().toArray(new String[model.getItems().size()]);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the zero-based position in the items array, in the model list's
                    // order; for example, 0 means the first option.
                    self.didSelectOptionWithIndex(which);
                }
            });
        } else {
            builder.setMessage(model.getMessage());
        }

        return builder.create();
    }


    public void setPresenter(ISingleSelectionPresenter presenter) {
        this.presenter = presenter;
    }



    private void dialogDidDismiss() {
        this.presenter.dialogDidDismiss();
    }

    private void didSelectOptionWithIndex(Integer optionIndex) {
        this.presenter.didSelectOptionWithIndex(optionIndex);
    }
}
