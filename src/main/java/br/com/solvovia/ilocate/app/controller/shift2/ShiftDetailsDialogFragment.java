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
 * No anonymous classes here: ShiftDetailsDialogFragment$1 and $2 are its listeners (own files).
 */
public class ShiftDetailsDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShiftDateSelection selection = (ShiftDateSelection) getArguments().getSerializable("selection");
        Shift shift = selection.getShift();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_shift_details, null);

        String slot = getString(Boolean.TRUE.equals(selection.getDinner()) ? R.string.shift_dinner : R.string.shift_lunch);
        ((TextView) view.findViewById(R.id.details_date)).setText(
                new SimpleDateFormat("EEEE dd/MM").format(new Date(selection.getDate())) + " - " + slot);

        SimpleDateFormat ft = new SimpleDateFormat("HH'h'");
        ((TextView) view.findViewById(R.id.details_time)).setText(
                ft.format(new Date(shift.getFrom())) + " - " + ft.format(new Date(shift.getTo())));
        ((TextView) view.findViewById(R.id.details_hub)).setText(shift.getHubByType());
        ((TextView) view.findViewById(R.id.details_remove_instructions)).setText(selection.getRemoveInstructions());

        View delete = view.findViewById(R.id.delete_shift_button);
        delete.setVisibility(Boolean.FALSE.equals(shift.getRemovable()) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new ShiftDetailsDialogFragment$1(this, selection));
        view.findViewById(R.id.close_button).setOnClickListener(new ShiftDetailsDialogFragment$2(this));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.shift_details_title)
                .setView(view)
                .create();
    }
}
