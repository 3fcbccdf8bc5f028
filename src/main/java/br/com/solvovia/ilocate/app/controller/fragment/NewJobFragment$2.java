package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;

import br.com.solvovia.ilocate.app.view.BonusDialog;

class BonusClickListener implements View.OnClickListener {
  final NewJobFragment fragment;

  BonusClickListener(NewJobFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Any tap shows the bonus dialog over the fragment's activity.
   */
  @Override public void onClick(View v) {
    BonusDialog.show(fragment.getActivity());
  }
}
