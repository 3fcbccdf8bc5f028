/*
 * Connects a LoginFragment to its login layout: two text inputs for credentials, a progress bar, a
 * button, a status text, a switch, a further text input, a radio group, and a forgot-password link
 * whose clicks call the fragment's forgotPassword method. unbind nulls every bound field and
 * detaches that link's listener, and it may run only once.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Remembers the forgot-password view so unbind can remove the listener set on it.
   */
  private View forgotPasswordView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mButton'", Button.class);
    target.mServerStatus = Utils.findRequiredViewAsType(source, R.id.connection_test, "field 'mServerStatus'", TextView.class);
    target.switchMX = Utils.findRequiredViewAsType(source, R.id.switch_mx, "field 'switchMX'", Switch.class);
    target.mIpChangerEditText = Utils.findRequiredViewAsType(source, R.id.ip_edit_text, "field 'mIpChangerEditText'", EditText.class);
    target.serverGrp = Utils.findRequiredViewAsType(source, R.id.serverRdGrp, "field 'serverGrp'", RadioGroup.class);
    View view;
    // The view is fetched once, then castView checks that it is a TextView before it is stored;
    // the same view also receives the click listener.
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'forgotPasswordButton' and method 'forgotPassword'");
    target.forgotPasswordButton = Utils.castView(view, R.id.forgot_password, "field 'forgotPasswordButton'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is ignored because forgotPassword takes no arguments, unlike the state
        // handler in the company form binding.
        target.forgotPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsername = null;
    target.mPassword = null;
    target.mProgress = null;
    target.mButton = null;
    target.mServerStatus = null;
    target.switchMX = null;
    target.mIpChangerEditText = null;
    target.serverGrp = null;
    target.forgotPasswordButton = null;

    // Detaching the listener frees the fragment that the anonymous class captured.
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
