/*
 * Dialog asking whether a delivery succeeded, reporting the answer to the listener given to
 * newInstance. Both buttons need a long press to answer. A tap only shows the hold hint, while a
 * long press calls the matching listener method, vibrates briefly and dismisses the dialog.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;

/**
 * Asks whether the delivery succeeded. Each answer needs a long press; a tap only shows a hint.
 */
public class DeliveryResultDialogFragment extends DialogFragment {

    public interface DeliveryResultListener {
        void onPositiveResult();

        void onNegativeResult();
    }

    /**
     * Set only by newInstance. When it is null, a long press still dismisses the dialog but
     * reports nothing and does not vibrate.
     */
    DeliveryResultListener listener;

    public static DeliveryResultDialogFragment newInstance(DeliveryResultListener listener) {
        DeliveryResultDialogFragment fragment = new DeliveryResultDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each button gets a hint listener for taps and a result listener for long presses.
        View view = inflater.inflate(R.layout.dialog_delivery_result, container, false);
        View positive = view.findViewById(R.id.positive_button);
        positive.setOnClickListener(new PositiveHintClickListener(this));
        positive.setOnLongClickListener(new PositiveResultLongClickListener(this));
        View negative = view.findViewById(R.id.negative_button);
        negative.setOnClickListener(new NegativeHintClickListener(this));
        negative.setOnLongClickListener(new NegativeResultLongClickListener(this));
        return view;
    }

    static class PositiveHintClickListener implements View.OnClickListener {
        final DeliveryResultDialogFragment fragment;

        PositiveHintClickListener(DeliveryResultDialogFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A tap never answers; it only reminds the user to hold the button.
         */
        @Override public void onClick(View v) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hold_to_update), Toast.LENGTH_SHORT).show();
        }
    }

    static class PositiveResultLongClickListener implements View.OnLongClickListener {
        final DeliveryResultDialogFragment fragment;

        PositiveResultLongClickListener(DeliveryResultDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override public boolean onLongClick(View view) {
            // The listener is called before the vibration and the dismissal; vibrate(50) lasts
            // fifty milliseconds.
            if (fragment.listener != null) {
                fragment.listener.onPositiveResult();
                ((Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
            }
            // dismissAllowingStateLoss closes the dialog even if the activity's state has already
            // been saved. Returning true consumes the long press, so no tap follows it.
            fragment.dismissAllowingStateLoss();
            return true;
        }
    }

    static class NegativeHintClickListener implements View.OnClickListener {
        final DeliveryResultDialogFragment fragment;

        NegativeHintClickListener(DeliveryResultDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onClick(View v) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hold_to_update), Toast.LENGTH_SHORT).show();
        }
    }

    static class NegativeResultLongClickListener implements View.OnLongClickListener {
        final DeliveryResultDialogFragment fragment;

        NegativeResultLongClickListener(DeliveryResultDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override public boolean onLongClick(View view) {
            // Same as the positive long press, but reports a failed delivery.
            if (fragment.listener != null) {
                fragment.listener.onNegativeResult();
                ((Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
            }
            fragment.dismissAllowingStateLoss();
            return true;
        }
    }
}
