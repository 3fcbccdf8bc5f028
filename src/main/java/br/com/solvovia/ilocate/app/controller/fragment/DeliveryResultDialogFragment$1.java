package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;

/**
 * A short tap records nothing and only shows a hint that the result needs a long press.
 */
class PositiveHintClickListener implements View.OnClickListener {
  final DeliveryResultDialogFragment fragment;

  PositiveHintClickListener(DeliveryResultDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hold_to_update), Toast.LENGTH_SHORT).show();
  }
}
