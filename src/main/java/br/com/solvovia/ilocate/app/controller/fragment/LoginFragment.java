/*
 * Signs the worker in and lets the server be chosen before any request is sent. The Mexico switch
 * stores the country. The radio group stores the mode and sets the host at once. Text in the
 * server field is applied only when login, registration or forgotten password starts, so it
 * overrides the radio choice from then on. Login and forgotten password share the progress bar and
 * button state through setWaiting. A successful login is saved, and control passes back to
 * LoginActivity.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.LoginActivity;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.Firebase.FirebaseAnalyticsSender;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Login form, forgotten password, and the server chooser: production or QAS, a server typed by
 * hand, and the Mexico switch.
 */
public class LoginFragment extends Fragment {

    EditText mUsername;
    EditText mPassword;
    ProgressBar mProgress;
    Button mButton;
    TextView mServerStatus;
    Switch switchMX;
    EditText mIpChangerEditText;
    RadioGroup serverGrp;
    TextView forgotPasswordButton;

    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // The view fields are filled by this bind and released in onDestroyView, so they can be
        // used only between the two.
        unbinder = ButterKnife.bind(this, view);

        // The switch shows Mexico whenever the stored country is not Brazil. Toggling it stores
        // the Mexico or Brazil code straight away.
        switchMX.setChecked(!SharedPreferencesManager.shared().isBrazil());
        switchMX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesManager.shared().setUserCountry(isChecked
                        ? SharedPreferencesManager.mexicoCode() : SharedPreferencesManager.brazilCode());
            }
        });
        serverGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the QAS button means production, including -1 when the
                // group is cleared.
                boolean qas = checkedId == R.id.server_qas;
                SharedPreferencesManager.shared().setMode(qas ? SharedPreferencesManager.QAS_MODE : SharedPreferencesManager.PROD_MODE);
                // Changes the host used by later requests at once.
                Constants.setURL_HOST(qas ? Constants.DEBUG_HOST_URL : Constants.PROD_HOST_URL);
                showServer();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed server also applies to registration, which opens without sending a login
                // request.
                applyTypedServer();
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
        showServer();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void showServer() {
        // Shows the host and the MQTT value on two lines. It is refreshed after each server
        // change.
        mServerStatus.setText(Constants.URL_HOST() + "\n" + Constants.MQTT);
    }

    /**
     * A server typed by hand wins over the radio choice; it is kept for the next starts.
     */
    private void applyTypedServer() {
        String typed = mIpChangerEditText.getText().toString().trim();
        if (!typed.isEmpty()) {
            if (!typed.contains("://")) {
                typed = "http://" + typed;
            }
            Constants.setURL_HOST(typed.endsWith("/") ? typed : typed + "/");
            showServer();
        }
    }

    private void login() {
        // The username is trimmed, but the password is sent as typed, spaces included.
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (username.isEmpty()) {
            mUsername.setError(getString(R.string.error));
            return;
        }
        if (password.isEmpty()) {
            mPassword.setError(getString(R.string.error));
            return;
        }
        applyTypedServer();
        // Hides the button's effect while a request is pending by disabling it. Each listener
        // callback turns it back on, for success and failure alike.
        setWaiting(true);
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildLoginUrl(username, password), new LoginListener());
    }

    void forgotPassword() {
        String username = mUsername.getText().toString().trim();
        if (username.isEmpty()) {
            mUsername.setError(getString(R.string.error));
            return;
        }
        applyTypedServer();
        setWaiting(true);
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildForgotPasswordUrl(username), new ForgotPasswordListener());
    }

    private void setWaiting(boolean waiting) {
        mProgress.setVisibility(waiting ? View.VISIBLE : View.GONE);
        mButton.setEnabled(!waiting);
    }

    private void showMessage(String message) {
        // No dialog is built once the activity is gone or finishing, where it could not be shown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.attention)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private class LoginListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            setWaiting(false);
            LoginRequest login = GsonHelper.getInstance().parseString(response, LoginRequest.class);
            // Success needs a parsed answer, the success code and a data part. A missing data part
            // counts as a failure. The outcome is logged either way.
            boolean success = login != null && Constants.CODE_SUCCESS.equals(login.getCode()) && login.getData() != null;
            FabricUtil.logAnswersLogin(success);
            if (success) {
                SharedPreferencesManager.shared().setLoginBean(login);
                FirebaseAnalyticsSender.sendLogin(getActivity());
                // LoginActivity goes on to home when a login is saved.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Extras of the intent that opened this screen are passed on to the new
                // LoginActivity.
                intent.putExtras(getActivity().getIntent());
                startActivity(intent);
                // This screen finishes, so back does not return to the form.
                getActivity().finish();
            } else {
                // The server's message is shown when there is one. With no answer or no message,
                // the generic error is shown instead.
                showMessage(login != null && login.getMessage() != null ? login.getMessage() : getString(R.string.error));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            setWaiting(false);
            // A network failure is logged as a failed login too.
            FabricUtil.logAnswersLogin(false);
            showMessage(getString(R.string.error));
        }
    }

    private class ForgotPasswordListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            setWaiting(false);
            BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
            // The server's message is shown whether it reports success or not. Nothing is stored.
            showMessage(answer != null && answer.getMessage() != null ? answer.getMessage() : getString(R.string.error));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            setWaiting(false);
            showMessage(getString(R.string.error));
        }
    }
}
