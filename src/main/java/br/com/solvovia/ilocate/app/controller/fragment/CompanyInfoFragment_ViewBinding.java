/*
 * Wires a CompanyInfoFragment's company form: it assigns the text fields and the photo button from
 * the layout, and routes clicks on the state field to the fragment's showStates method. unbind
 * reverses both steps, nulling the fields and detaching that click listener.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CompanyInfoFragment_ViewBinding implements Unbinder {
  private CompanyInfoFragment target;

  /**
   * Kept only so unbind can remove the click listener from the same view it was attached to.
   */
  private View stateView;

  @UiThread
  public CompanyInfoFragment_ViewBinding(final CompanyInfoFragment target, View source) {
    this.target = target;

    target.cnpj = Utils.findRequiredViewAsType(source, R.id.cnpj, "field 'cnpj'", EditText.class);
    target.zipCode = Utils.findRequiredViewAsType(source, R.id.zip_code, "field 'zipCode'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.social_name, "field 'companyName'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'address'", EditText.class);
    target.neighborhood = Utils.findRequiredViewAsType(source, R.id.neighborhood, "field 'neighborhood'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", EditText.class);
    target.meiPhoto = Utils.findRequiredViewAsType(source, R.id.button, "field 'meiPhoto'", Button.class);
    View view;
    // One lookup serves both the state field and its click handler; castView then checks that the
    // view is an EditText.
    view = Utils.findRequiredView(source, R.id.state, "field 'state' and method 'showStates'");
    target.state = Utils.castView(view, R.id.state, "field 'state'", EditText.class);
    stateView = view;
    // The debouncing listener drops rapid repeat clicks before they reach showStates, and it
    // passes the clicked view along.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showStates(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cnpj = null;
    target.zipCode = null;
    target.phone = null;
    target.companyName = null;
    target.address = null;
    target.neighborhood = null;
    target.city = null;
    target.meiPhoto = null;
    target.state = null;

    // Detaching the listener releases the fragment reference that the anonymous class captured.
    stateView.setOnClickListener(null);
    stateView = null;
  }
}
