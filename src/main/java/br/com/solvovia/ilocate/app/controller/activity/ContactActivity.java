/*
 * Reads the two base phone numbers from the stored login bean, fills one row per number, and hides
 * the row of a number that is absent. Tapping a number dials the text its row shows. The close
 * button plays the slide-out animation.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import butterknife.ButterKnife;

/**
 * The support numbers of the worker's base, for food and for adm deliveries; each is dialed with a
 * tap. A number the base does not have is not shown.
 */
public class ContactActivity extends SouNormemexActivity {

    LinearLayout viewFoodNumber, viewAdmNumber;
    TextView textviewAdmNumber, textviewFoodNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Binding happens before show() runs, because show writes into these row and number views.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        toolbar.setNavigationOnClickListener(new ContactCloseListener(this));

        // A missing login bean or phone list turns both numbers into null, which show treats like
        // an absent number.
        LoginRequest login = SharedPreferencesManager.shared().getLoginBean();
        LoginRequest.Data.WorkerPhonesList phones = login != null ? login.getData().getWorkerBasePhoneList() : null;
        show(viewFoodNumber, textviewFoodNumber, phones != null ? phones.getFoodWorkerPhoneNumber() : null);
        show(viewAdmNumber, textviewAdmNumber, phones != null ? phones.getNormemexWorkerPhoneNumber() : null);
    }

    /**
     * A number is shown trimmed, so " 3333 " displays as "3333". A null, empty or blank number
     * hides the row and leaves its text as "".
     */
    private static void show(View row, TextView number, String phone) {
        boolean known = phone != null && !phone.trim().isEmpty();
        row.setVisibility(known ? View.VISIBLE : View.GONE);
        number.setText(known ? phone.trim() : "");
    }

    /**
     * Dials whatever the TextView holds, which is the trimmed number that show set.
     */
    void callFood() {
        dial(textviewFoodNumber.getText().toString());
    }

    void callAdm() {
        dial(textviewAdmNumber.getText().toString());
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the worker still places the
     * call.
     */
    private void dial(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    void animatedFinish() {
        // Called after finish: the screen underneath gets no enter animation (0), and this one
        // slides out to the right.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Close button handler. It delegates to the activity's animatedFinish rather than calling
     * finish().
     */
    static class ContactCloseListener implements View.OnClickListener {

        final ContactActivity activity;

        ContactCloseListener(ContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.animatedFinish();
        }

    }
}
