/*
 * Builds an AlertDialog describing one booked shift from the ShiftDateSelection in its arguments.
 * It shows the date with the lunch or dinner slot, the start and end hours, the hub and the
 * removal instructions. The delete button passes the selection back to the host activity for
 * confirmation when the activity implements OnShiftDeleteListener, then dismisses the dialog. The
 * close button only dismisses.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;

/**
 * A booked shift: its date, hours, hub and the rules for removing it. It reads the argument
 * "selection"; the cancel button is shown only for removable shifts.
 *
 * No anonymous classes here: DeleteShiftClickListener and CloseClickListener are its listeners.
 */
public class ShiftDetailsDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a ShiftDateSelection under the key "selection". Null arguments
        // throw here, and a missing key leaves selection null so getShift() throws.
        ShiftDateSelection selection = (ShiftDateSelection) getArguments().getSerializable("selection");
        Shift shift = selection.getShift();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_shift_details, null);

        // Only Boolean.TRUE picks the dinner label, so a null dinner flag reads as lunch.
        String slot = getString(Boolean.TRUE.equals(selection.getDinner()) ? R.string.shift_dinner : R.string.shift_lunch);
        ((TextView) view.findViewById(R.id.details_date)).setText(
                new SimpleDateFormat("EEEE dd/MM").format(new Date(selection.getDate())) + " - " + slot);

        // Formats epoch millis as the hour followed by a literal h in the default time zone,
        // dropping minutes. For example, from at 14:30 and to at 18:00 give "14h - 18h".
        SimpleDateFormat ft = new SimpleDateFormat("HH'h'");
        ((TextView) view.findViewById(R.id.details_time)).setText(
                ft.format(new Date(shift.getFrom())) + " - " + ft.format(new Date(shift.getTo())));
        ((TextView) view.findViewById(R.id.details_hub)).setText(shift.getHubByType());
        ((TextView) view.findViewById(R.id.details_remove_instructions)).setText(selection.getRemoveInstructions());

        View delete = view.findViewById(R.id.delete_shift_button);
        // Only an explicit FALSE hides the button; a null removable flag still shows it.
        delete.setVisibility(Boolean.FALSE.equals(shift.getRemovable()) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new DeleteShiftClickListener(this, selection));
        view.findViewById(R.id.close_button).setOnClickListener(new CloseClickListener(this));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.shift_details_title)
                .setView(view)
                .create();
    }

    static class DeleteShiftClickListener implements View.OnClickListener {

        final ShiftDetailsDialogFragment fragment;

        final ShiftDateSelection selection;

        DeleteShiftClickListener(ShiftDetailsDialogFragment fragment, ShiftDateSelection selection) {

            this.fragment = fragment;
            this.selection = selection;
        }

        public void onClick(View view) {

            // When the activity does not implement the interface, the tap just closes the dialog
            // without asking for deletion.
            if (fragment.getActivity() instanceof OnShiftDeleteListener)
                ((OnShiftDeleteListener) fragment.getActivity()).confirmShiftDeletion(selection);

            // getActivity() is read before dismiss(), so the callback reaches the activity the
            // dialog was shown in.
            fragment.dismiss();
        }
    }

    static class CloseClickListener implements View.OnClickListener {

        final ShiftDetailsDialogFragment fragment;

        CloseClickListener(ShiftDetailsDialogFragment fragment) {

            this.fragment = fragment;
        }

        public void onClick(View view) {

            fragment.dismiss();
        }
    }
}
