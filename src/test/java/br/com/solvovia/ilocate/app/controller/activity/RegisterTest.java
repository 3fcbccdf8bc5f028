/*
 * Drives the pre-worker sign-up screen against a local backend started for each test, then checks
 * what that backend stored. The helpers wrap the steps the tests repeat: next() taps the menu's
 * next action and waits for the activity's step counter, pick() chooses a row in the list dialog
 * that opens next, and firstStep() fills and saves the first page. The pre-worker record only
 * exists once the first step is saved, so saved() is only meaningful after firstStep(). The first
 * test walks all pages and compares the stored fields; the second feeds a fake camera result and
 * checks the photo upload.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Backend backend;
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started backend, so the pre-worker list starts from the same
        // state every time and tearDown must stop it again.
        backend = TestServers.startBackend();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Fails fast if the menu item is not handled, then blocks until the activity's step reaches
     * savedSteps; for example next(2) returns only once the second page has been saved.
     */
    private void next(final int savedSteps) throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_next));
        TestServers.waitUntil(() -> activity.step == savedSteps);
    }

    /** Picks row `row` of the list dialog that opens next. */
    private static void pick(final Dialog before, int row) throws Exception {
        // A dialog counts only if it differs from `before` and is showing, so passing the dialog
        // that was already on screen makes this wait for the newly opened one; with null, any
        // showing dialog is accepted.
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen may open either the support-library or the framework AlertDialog, and the
        // list view has to be fetched through the matching class.
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // The row index is passed as both the position and the id.
        list.performItemClick(null, row, row);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Delivery types and a bike, saved: the pre-worker gets its id and the cities for a bike. */
    private void firstStep() throws Exception {
        ((CompoundButton) activity.findViewById(R.id.delivery_food)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.delivery_adm)).setChecked(true);
        ((RadioGroup) activity.findViewById(R.id.modal_radioGroup)).check(R.id.modal_bike);
        // Reaching step 1 is what creates the pre-worker on the backend, so saved() and the photo
        // path both depend on this call.
        next(1);
    }

    private JsonObject saved() {
        // The first test expects exactly one stored pre-worker, so index 0 is the record this test
        // created.
        return backend.getState().preworkers.get(0);
    }

    @Test
    public void aCompletedFormIsSavedWithTheValuesEntered() throws Exception {
        firstStep();
        tap(R.id.city_vehicle);
        // No dialog has opened on this screen yet, so null lets pick accept the city list as soon
        // as it shows.
        pick(null, 0);
        next(2);

        ((RadioGroup) activity.findViewById(R.id.person_type_group)).check(R.id.person_type_pf);
        ((RadioGroup) activity.findViewById(R.id.account_type_group)).check(R.id.account_checking);
        type(R.id.name, "Ana Souza");
        type(R.id.document, "12345678909");
        // The city dialog is still the latest one here; keeping it makes pick below wait for the
        // bank list rather than click the old dialog.
        Dialog none = ShadowDialog.getLatestDialog();
        tap(R.id.bank_name_selector);
        pick(none, 3);                     // Itaú, from the served list
        type(R.id.agency, "0123");
        // The assertion at the end expects only the first five digits, 45678, to be stored.
        type(R.id.account, "456789");      // Itaú's accounts have 5 digits
        next(3);

        type(R.id.cnpj, "12345678000190");
        type(R.id.social_name, "Ana Souza Entregas");
        type(R.id.address_text, "Rua A, 10");
        type(R.id.neighborhood, "Centro");
        type(R.id.city, "São Paulo");
        type(R.id.zip_code, "01001000");
        type(R.id.phone, "11999990000");
        // Same pattern as before: the bank dialog is the latest one, so pick waits for the states
        // dialog that the tap opens.
        Dialog banks = ShadowDialog.getLatestDialog();
        tap(R.id.state);
        pick(banks, 24);                   // in the Brazilian states list
        next(4);

        assertEquals(1, backend.getState().preworkers.size());
        JsonObject p = saved();
        // The tags are stored as one bracketed string, in the order food then adm.
        assertEquals("[FOOD, ADM]", p.get("operationalTag").getAsString());
        assertEquals("BIKE", p.get("vehicleType").getAsString());
        // Expected id of the first city row picked on page two.
        assertEquals(11, p.get("areaConfigId").getAsLong());
        assertEquals("PF", p.get("personType").getAsString());
        assertEquals("Ana Souza", p.get("favoredName").getAsString());
        assertEquals("341", p.getAsJsonObject("bank").get("code").getAsString());
        assertEquals("45678", p.get("account").getAsString());
        assertEquals("Ana Souza Entregas", p.get("companyName").getAsString());
        assertEquals("São Paulo", p.get("companyState").getAsString());
        assertEquals("01001000", p.get("companyZipcode").getAsString());
        // The stored step matches the last value passed to next().
        assertEquals(4, p.get("actualStep").getAsLong());
    }

    @Test
    public void aPhotoIsUploadedForItsField() throws Exception {
        // Runs before the photo button is tapped, since the tap is expected to start a capture
        // activity for result.
        TestServers.installCamera();
        firstStep();

        tap(R.id.cnh_button);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The exact bytes come back from the backend and are compared with assertArrayEquals.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Written under the activity's external Camera folder with the same last path segment as
        // PhotoButtonListener's temp file, so the picture is found where the capture result
        // points.
        File taken = new File(activity.getExternalFilesDir("Camera"), PhotoButtonListener.getTempFile().getLastPathSegment());
        try (OutputStream out = new FileOutputStream(taken)) {
            out.write(png);
        }
        // The result carries no data intent; the photo is read from the file written above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // The upload key is built from the stored pre-worker id plus the field name, for example
        // preworker/<id>/cnh.png.
        final String path = "preworker/" + saved().get("id").getAsLong() + "/cnh.png";
        TestServers.waitUntil(() -> backend.getState().preworkerPhotos.containsKey(path));
        assertArrayEquals(png, backend.getState().preworkerPhotos.get(path));
        // Besides the upload, the activity's own pre-worker must mark the license photo as
        // present.
        assertTrue(activity.getPreWorker().getCnhPhoto());
    }
}
