/*
 * Checks the contact screen: a login parsed from JSON supplies the food and admin phone numbers,
 * each button starts a dial intent with its number, and an empty number hides its row. The main
 * looper is idled between taps and after each test because a tap keeps the buttons locked until
 * queued work runs.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** A tap's lock lifts on the main looper; left locked, the taps of the tests after this one go unheard. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the login before building the screen, since the numbers shown come from the stored
     * login. An empty string for a number is the case that hides its row.
     */
    private static ContactActivity contactWith(String food, String adm) {
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerBasePhoneList\":{"
                        + "\"NORMEMEX_WORKER_PHONE_NUMBER_FOOD\":\"" + food + "\",\"NORMEMEX_WORKER_PHONE_NUMBER\":\"" + adm + "\"}}}",
                LoginRequest.class));
        return Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    @Test
    public void theContactButtonsDialTheShownNumbers() {
        ContactActivity contact = contactWith("1130001004", "1130001003");
        contact.findViewById(R.id.button_food_number).performClick();
        // getNextStartedActivity removes the intent it returns, so after the second tap the next
        // one read is that tap's intent.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1130001004", dial.getDataString());

        shadowOf(Looper.getMainLooper()).idle();   // the buttons take one tap at a time
        contact.findViewById(R.id.button_adm_number).performClick();
        assertEquals("tel:1130001003", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNumberTheBaseDoesNotHaveIsNotShown() {
        ContactActivity contact = contactWith("", "1130001003");
        assertEquals(View.GONE, contact.findViewById(R.id.food_number_view).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.adm_number_view).getVisibility());
    }
}
