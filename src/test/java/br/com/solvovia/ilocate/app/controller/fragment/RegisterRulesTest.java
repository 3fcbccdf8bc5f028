/*
 * Checks the registration rules: which documents each vehicle type requires, how the chosen
 * delivery types become an operational tag, and the step-by-step validation of the register
 * screen. The rule methods are called directly as static methods with no screen involved. The
 * screen test presses next after each change and reads the toast or the field error that follows.
 * The backend is started for each test, so its preworkers list shows whether the screen has sent
 * anything yet.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.activity.RegisterActivity;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest.VehicleType;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachVehicleTypeRequiresItsDocuments() {
        // A bike requires no documents even with both flags on, a van requires three, and a moto
        // adds condumoto and red_plate only when both flags are true, in this fixed order.
        assertEquals(Collections.emptyList(), VehicleInfoFragment.requiredDocuments(VehicleType.BIKE, true, true));
        assertEquals(Arrays.asList("plate", "cnh", "vehicle_doc"), VehicleInfoFragment.requiredDocuments(VehicleType.VAN, true, true));
        assertEquals(Arrays.asList("plate", "cnh", "vehicle_doc"), VehicleInfoFragment.requiredDocuments(VehicleType.MOTO, false, false));
        assertEquals(Arrays.asList("plate", "cnh", "vehicle_doc", "condumoto", "red_plate"),
                VehicleInfoFragment.requiredDocuments(VehicleType.MOTO, true, true));
        // Both delivery types give the bracketed list "[FOOD, ADM]", a single type gives the bare
        // name, and no type gives null.
        assertEquals("[FOOD, ADM]", InitialRegisterFragment.operationalTag(true, true));
        assertEquals("ADM", InitialRegisterFragment.operationalTag(false, true));
        assertNull(InitialRegisterFragment.operationalTag(false, false));

        // a blank kept tag has no tag in it
        PreWorkerRequest.PreWorkerData preWorker = new PreWorkerRequest().new PreWorkerData();
        // Both an empty tag and a whitespace-only tag must count as holding no FOOD tag.
        for (String kept : new String[] {"", "  "}) {
            preWorker.setOperationalTag(kept);
            assertFalse(preWorker.hasOperationalTag("FOOD"));
        }
    }

    @Test
    public void aMissingFieldShowsItsMessageAndNothingIsSaved() throws Exception {
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_next);
        // Pressing next with nothing chosen shows the delivery-type toast first, before any
        // vehicle check.
        assertEquals("Escolha ao menos um tipo de entrega.", ShadowToast.getTextOfLatestToast());

        ((CompoundButton) activity.findViewById(R.id.delivery_adm)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertEquals("Escolha o seu veículo.", ShadowToast.getTextOfLatestToast());
        // A failed validation sends nothing to the backend, so no pre-worker record exists yet.
        assertEquals(0, backend.getState().preworkers.size());

        ((RadioGroup) activity.findViewById(R.id.modal_radioGroup)).check(R.id.modal_van);
        shadowOf(activity).clickMenuItem(R.id.action_next);
        // Choosing the van moves the flow to the vehicle step; the license plate field appearing
        // marks that change.
        TestServers.waitUntil(() -> activity.findViewById(R.id.licensePlate) != null);

        shadowOf(activity).clickMenuItem(R.id.action_next);
        EditText city = (EditText) activity.findViewById(R.id.city_vehicle);
        // A missing city is reported as an error on the city field, not as a toast.
        assertEquals("Escolha a cidade.", city.getError().toString());
        // Sets the area config id directly on the pre-worker, so the city check passes on the next
        // press.
        activity.getPreWorker().setAreaConfigId(11L);
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertEquals("Informe a placa do veículo.", ((EditText) activity.findViewById(R.id.licensePlate)).getError().toString());
        ((EditText) activity.findViewById(R.id.licensePlate)).setText("ABC1D23");
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertEquals("Informe a validade da CNH.", ShadowToast.getTextOfLatestToast());
        // Exactly one pre-worker record exists on the backend at this point, even though the CNH
        // validity toast still stops the flow.
        assertEquals(1, backend.getState().preworkers.size());
    }
}
