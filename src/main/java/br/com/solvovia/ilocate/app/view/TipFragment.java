/*
 * The tip text travels in the fragment's arguments, while the listener is only a field that
 * newInstance sets. onCreateView reads the text back and hands the button to a
 * TipFragmentClickListener built on this fragment.
 */
package br.com.solvovia.ilocate.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;

/**
 * A tip over the screen; its button dismisses it and then runs the listener, when there is one.
 */
public class TipFragment extends DialogFragment {

    private static final String TEXT = "text";

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system recreates
     * has it null.
     */
    Runnable listener;

    public static TipFragment newInstance(String text, Runnable listener) {
        TipFragment tip = new TipFragment();
        Bundle args = new Bundle();
        args.putString(TEXT, text);
        tip.setArguments(args);
        tip.listener = listener;
        return tip;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip, container, false);
        ((TextView) view.findViewById(R.id.tip_text)).setText(getArguments().getString(TEXT));
        view.findViewById(R.id.tip_ok).setOnClickListener(new TipFragmentClickListener(this));
        return view;
    }
}
