/*
 * Shows how to remove one app that fakes the location, named by the arguments that newInstance
 * stores. The two buttons get listeners that hold this fragment and the package name.
 * accessDetails opens the system settings page for that package, and showErrorToast shows a long
 * toast. Build the fragment only through newInstance, because onCreateView expects both argument
 * keys to be present.
 */
package br.com.solvovia.ilocate.app.antifraud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;

/**
 * How to remove one app that fakes the location: its details screen (to uninstall it) or the
 * developer options (to turn the mock location off).
 */
public class WorkaroundFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreateView reads, so the two must stay in step.
     */
    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_NAME = "appName";

    /**
     * The values go into the arguments Bundle rather than into fields, because the framework keeps
     * arguments when it recreates the fragment.
     */
    static WorkaroundFragment newInstance(String packageName, String appName) {
        WorkaroundFragment fragment = new WorkaroundFragment();
        Bundle args = new Bundle();
        args.putString(PACKAGE_NAME, packageName);
        args.putString(APP_NAME, appName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workaround, container, false);
        // The package name is read once and passed to both listeners.
        String packageName = getArguments().getString(PACKAGE_NAME);
        ((TextView) view.findViewById(R.id.workaround_text))
                .setText(getString(R.string.antifraud_workaround, getArguments().getString(APP_NAME)));
        view.findViewById(R.id.details_button).setOnClickListener(new AccessDetailsClickListener(this, packageName));
        view.findViewById(R.id.settings_button).setOnClickListener(new SettingsClickListener(this, packageName));
        return view;
    }

    void accessDetails(String packageName) {
        // The URI must be "package:" followed by the package name, for example
        // package:com.example.app, so the settings screen opens for that app.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    /**
     * The int is a string resource id, since it goes to the resource overload of Toast.makeText.
     */
    void showErrorToast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
