/*
 * Builds a titled list dialog of Brazilian or Mexican state names read from string-array
 * resources, choosing the list once, at construction, from the shared preferences country setting.
 * Tapping a row passes the tapped name to the StatesSelectedListener.
 */
package br.com.solvovia.ilocate.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.Arrays;
import java.util.List;

public class StatesDialog implements DialogInterface.OnClickListener{

    AlertDialog.Builder builder;
    StatesSelectedListener statesSelectedListener;

    public StatesDialog(Activity activity, StatesSelectedListener statesSelectedListener){
        this.statesSelectedListener = statesSelectedListener;
        // The builder is kept so show can be called repeatedly; each call creates and shows a new
        // dialog with the same items.
        builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.DarkDialogTheme));

        builder.setTitle("Estado");

        ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(
                activity,
                R.layout.dialog_layout
        );
        // Brazil (also when no country is set yet) gets the Brazilian list, any other the Mexican.
        if (SharedPreferencesManager.shared().isBrazil()) {
            mStates = Arrays.asList(activity.getResources().getStringArray(R.array.brazilian_states));
        } else { //mexico
            mStates = Arrays.asList(activity.getResources().getStringArray(R.array.mexican_states));
        }
        // Rows are added in array order, so an adapter position is also an index into mStates.
        for (String state : mStates) {
            statesAdapter.add(state);
        }

        builder.setAdapter(statesAdapter, this);
    }

    public void show() {
        builder.show();
    }

    List<String> mStates;

    public interface StatesSelectedListener{
        public void stateSelected(String state);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which is the tapped row index; for example 0 yields the first name in the resource
        // array.
        statesSelectedListener.stateSelected(mStates.get(which));
    }
}
