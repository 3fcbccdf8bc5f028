/*
 * Declares a single action that runs against an Android Context.
 */
package br.com.solvovia.ilocate.app.sos.presenter;

import android.content.Context;

public interface ActionHandler {
    void perform(Context context);
}
