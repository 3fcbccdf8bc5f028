/*
 * Forwards a button click to the fragment's accessDetails, passing the package name fixed when the
 * listener was built, so one instance serves one app row.
 */
package br.com.solvovia.ilocate.app.antifraud;

import android.view.View;

class AccessDetailsClickListener implements View.OnClickListener {
    final WorkaroundFragment fragment;
    final String packageName;

    AccessDetailsClickListener(WorkaroundFragment fragment, final String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        fragment.accessDetails(packageName);
    }
}
