package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvovia.ilocate.app.R;

/**
 * Asks whether the delivery succeeded. Each answer needs a long press; a tap only shows a hint.
 */
public class DeliveryResultDialogFragment extends DialogFragment {

    public interface DeliveryResultListener {
        void onPositiveResult();

        void onNegativeResult();
    }

    DeliveryResultListener listener;

    public static DeliveryResultDialogFragment newInstance(DeliveryResultListener listener) {
        DeliveryResultDialogFragment fragment = new DeliveryResultDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delivery_result, container, false);
        View positive = view.findViewById(R.id.positive_button);
        positive.setOnClickListener(new PositiveHintClickListener(this));
        positive.setOnLongClickListener(new PositiveResultLongClickListener(this));
        View negative = view.findViewById(R.id.negative_button);
        negative.setOnClickListener(new NegativeHintClickListener(this));
        negative.setOnLongClickListener(new NegativeResultLongClickListener(this));
        return view;
    }
}
