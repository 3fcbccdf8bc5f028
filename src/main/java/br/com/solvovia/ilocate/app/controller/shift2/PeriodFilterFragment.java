package br.com.solvovia.ilocate.app.controller.shift2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;
import br.com.solvovia.ilocate.app.model.shift2.ShiftPeriod;

/**
 * Lists the periods of a slot that still have a vacancy. It reads the arguments "selection" (the
 * slot, a ShiftDateSelection) and "period" (a ShiftPeriod); the chosen period goes to the host's
 * OnPeriodSelectionListener.onPeriodSelected with the slot's selection.
 */
public class PeriodFilterFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private List<Shift> periods;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShiftPeriod period = (ShiftPeriod) getArguments().getSerializable("period");
        periods = withVacancy(period.getShiftList());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.shift_period_title);
        if (periods.isEmpty()) {
            builder.setMessage(R.string.no_vacancy);
        } else {
            builder.setAdapter(new ShiftPeriodAdapter(getActivity(), R.layout.item_shift_period, periods), this);
        }
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShiftDateSelection selection = (ShiftDateSelection) getArguments().getSerializable("selection");
        selection.setShift(periods.get(which));
        if (getActivity() instanceof OnPeriodSelectionListener) {
            ((OnPeriodSelectionListener) getActivity()).onPeriodSelected(selection);
        }
    }

    /**
     * Keeps the periods not marked unavailable that have at least one vacancy, in their order.
     */
    static List<Shift> withVacancy(List<Shift> shifts) {
        List<Shift> kept = new ArrayList<>();
        for (Shift shift : shifts != null ? shifts : new ArrayList<Shift>()) {
            if (!Boolean.FALSE.equals(shift.getAvailable())
                    && shift.getVacancyCounter() != null && shift.getVacancyCounter() > 0) {
                kept.add(shift);
            }
        }
        return kept;
    }
}
