/*
 * Binds the bank-info form's views from an inflated layout onto fields of a BankInfoFragment, and
 * clears them again on unbind. The constructor looks up each view by id and assigns it to the
 * fragment. unbind may be called at most once afterwards, and it nulls the same fields so the
 * fragment no longer holds the view tree.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BankInfoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null, which marks the binding as
   * spent.
   */
  private BankInfoFragment target;

  @UiThread
  public BankInfoFragment_ViewBinding(BankInfoFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view there is not of the named
    // class; the quoted string names the field in that error message.
    target.mDocument = Utils.findRequiredViewAsType(source, R.id.document, "field 'mDocument'", EditText.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mAgency = Utils.findRequiredViewAsType(source, R.id.agency, "field 'mAgency'", EditText.class);
    target.mAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccount'", EditText.class);
    // The card-photo button is found under the generic button id, so the layout must contain a
    // Button with that id.
    target.mCardPhoto = Utils.findRequiredViewAsType(source, R.id.button, "field 'mCardPhoto'", Button.class);
    target.mPersonTypeGroup = Utils.findRequiredViewAsType(source, R.id.person_type_group, "field 'mPersonTypeGroup'", RadioGroup.class);
    target.mAccountTypeGroup = Utils.findRequiredViewAsType(source, R.id.account_type_group, "field 'mAccountTypeGroup'", RadioGroup.class);
    target.mNameHint = Utils.findRequiredViewAsType(source, R.id.name_hint, "field 'mNameHint'", TextInputLayout.class);
    target.mDocumentHint = Utils.findRequiredViewAsType(source, R.id.document_hint, "field 'mDocumentHint'", TextInputLayout.class);
    target.mSimpleOwnerName = Utils.findRequiredViewAsType(source, R.id.account_owner_name, "field 'mSimpleOwnerName'", EditText.class);
    target.mSimpleAgency = Utils.findRequiredViewAsType(source, R.id.agency_number, "field 'mSimpleAgency'", EditText.class);
    target.mSimpleAccount = Utils.findRequiredViewAsType(source, R.id.account_number, "field 'mSimpleAccount'", EditText.class);
    target.mSimpleBank = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'mSimpleBank'", EditText.class);
    target.mBankName = Utils.findRequiredViewAsType(source, R.id.bank_name_selector, "field 'mBankName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankInfoFragment target = this.target;
    // A second unbind call reaches this check with target already null and fails, rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDocument = null;
    target.mName = null;
    target.mAgency = null;
    target.mAccount = null;
    target.mCardPhoto = null;
    target.mPersonTypeGroup = null;
    target.mAccountTypeGroup = null;
    target.mNameHint = null;
    target.mDocumentHint = null;
    target.mSimpleOwnerName = null;
    target.mSimpleAgency = null;
    target.mSimpleAccount = null;
    target.mSimpleBank = null;
    target.mBankName = null;
  }
}
