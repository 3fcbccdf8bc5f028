/*
 * ButterKnife view binding for ContactActivity. The constructor looks up the two number containers
 * and the two text views by id and stores them in the activity's fields. It also wires two buttons
 * to the activity's callFood and callAdm methods through debouncing click listeners. unbind
 * reverses all of it, nulling the activity's fields and removing the listeners, and it may be
 * called only once.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactActivity_ViewBinding implements Unbinder {
  private ContactActivity target;

  /**
   * The buttons are kept only so that unbind can detach their listeners.
   */
  private View foodNumberButton;
  private View admNumberButton;

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target) {
    // Uses the window's decor view as the root, so each id is searched for in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the error message
    // names the field.
    target.viewFoodNumber = Utils.findRequiredViewAsType(source, R.id.food_number_view, "field 'viewFoodNumber'", LinearLayout.class);
    target.viewAdmNumber = Utils.findRequiredViewAsType(source, R.id.adm_number_view, "field 'viewAdmNumber'", LinearLayout.class);
    target.textviewAdmNumber = Utils.findRequiredViewAsType(source, R.id.adm_number_textview, "field 'textviewAdmNumber'", TextView.class);
    target.textviewFoodNumber = Utils.findRequiredViewAsType(source, R.id.food_number_textview, "field 'textviewFoodNumber'", TextView.class);

    foodNumberButton = Utils.findRequiredView(source, R.id.button_food_number, "method 'callFood'");
    // The debouncing listener drops clicks that arrive right after one it has just handled, so a
    // double tap runs callFood once.
    foodNumberButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callFood();
      }
    });

    admNumberButton = Utils.findRequiredView(source, R.id.button_adm_number, "method 'callAdm'");
    admNumberButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callAdm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactActivity target = this.target;
    // Clearing target first makes a second unbind fail fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewFoodNumber = null;
    target.viewAdmNumber = null;
    target.textviewAdmNumber = null;
    target.textviewFoodNumber = null;

    foodNumberButton.setOnClickListener(null);
    foodNumberButton = null;
    admNumberButton.setOnClickListener(null);
    admNumberButton = null;
  }
}
