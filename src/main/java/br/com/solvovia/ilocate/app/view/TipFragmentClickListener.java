/*
 * Dismisses the tip fragment on click, then runs the fragment's listener if one is set, so the
 * listener runs after dismissal has begun.
 */
package br.com.solvovia.ilocate.app.view;

import android.view.View;

class TipFragmentClickListener implements View.OnClickListener {
    final TipFragment tipFragment;

    TipFragmentClickListener(TipFragment tipFragment) {
        this.tipFragment = tipFragment;
    }

    @Override
    public void onClick(View view) {
        tipFragment.dismiss();
        if (tipFragment.listener != null) {
            tipFragment.listener.run();
        }
    }
}
