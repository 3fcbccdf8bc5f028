/*
 * Checks, under Robolectric, the rules behind the worker's screens: daily earnings totals and
 * their currency text, diagnostic card colours and rows, the profile editors' change tracking and
 * password check, and the whitelist applied to apps that may fake the location. Each test builds
 * its input by parsing JSON through the shared Gson helper, so fixtures take the same path as
 * server responses. The adapter and whitelist tests first store state in shared singletons (the
 * login bean, the cached app config), and the code under test reads that state back.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.DiagnosticListAdapter;
import br.com.solvovia.ilocate.app.controller.adapter.FinancialReportAdapter;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.DiagnoseListRequest;
import br.com.solvovia.ilocate.app.model.Diagnostic;
import br.com.solvovia.ilocate.app.model.FinancialEntryRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;
import br.com.solvovia.ilocate.app.profile.EditorFragment;
import br.com.solvovia.ilocate.app.profile.FinancialEditorFragment;
import br.com.solvovia.ilocate.app.profile.PersonalEditorFragment;
import br.com.solvovia.ilocate.app.profile.ProfileActivity;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

/** The rules the worker's tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class WorkerToolsRulesTest {

    /**
     * The Robolectric application of the running test, used as the context for adapters, views,
     * formatting and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Parses a JSON fixture with the app's own Gson setup, so field names and types must match
     * what the model classes expect.
     */
    private static <T> T parse(String json, Class<T> type) {
        return GsonHelper.getInstance().parseString(json, type);
    }

    @Test
    public void earningsAreSummedPerDayAndShownInReais() {
        // Values are in cents; the fourth entry has no value field at all.
        List<FinancialEntryRequest.FinancialEntry> entries = parse("{\"data\":{\"financialEntryList\":["
                + "{\"value\":1000,\"creationDate\":\"2026-12-14T09:00:00.000Z\"},"
                + "{\"value\":-50,\"creationDate\":\"2026-12-16T10:00:00.000Z\"},"
                + "{\"value\":250,\"creationDate\":\"2026-12-14T21:30:00.000Z\"},"
                + "{\"creationDate\":\"2026-12-15T10:00:00.000Z\"}]}}", FinancialEntryRequest.class)
                .getData().getFinancialEntryList();
        // Two entries fall on the first day (1000 + 250 = 1250) and one on a later day (-50). The
        // entry with no value drops out instead of adding a zero day, so only two totals remain,
        // ordered by day.
        SortedMap<?, Long> totals = FinancialReportFragment.totalsByDay(entries);
        assertEquals(Arrays.asList(1250L, -50L), new ArrayList<>(totals.values()));

        // Values are in cents: 1850 becomes 18 reais and 50 centavos with a comma separator, and 5
        // keeps its leading zero as 0,05. A negative value puts the minus sign before the currency
        // symbol.
        assertEquals("R$ 18,50", FinancialReportFragment.formatValue(app, 1850));
        assertEquals("R$ 0,05", FinancialReportFragment.formatValue(app, 5));
        assertEquals("-R$ 2,50", FinancialReportFragment.formatValue(app, -250));

        // the list rows, for a worker who is not a disk cook
        SharedPreferencesManager.shared().setLoginBean(parse("{\"data\":{\"workerId\":101}}", LoginRequest.class));
        // Rows follow the order of the parsed list, not the day totals: row 0 is the 1000 entry,
        // row 1 the -50 entry and row 3 the entry without a value.
        FinancialReportAdapter rows = new FinancialReportAdapter(app, entries);
        ListView parent = new ListView(app);
        assertEquals("R$ 10,00", ((TextView) rows.getView(0, null, parent).findViewById(R.id.entry_value)).getText().toString());
        assertEquals("-R$ 0,50", ((TextView) rows.getView(1, null, parent).findViewById(R.id.entry_value)).getText().toString());
        // An entry with no value shows a dash placeholder instead of an amount.
        assertEquals("R$ --", ((TextView) rows.getView(3, null, parent).findViewById(R.id.entry_value)).getText().toString());
    }

    @Test
    public void diagnosticStatusGivesTheCardsColourAndACardShowsOnlyItsOwnRows() {
        List<Diagnostic> cards = parse("{\"data\":{\"diagnostic\":["
                + "{\"status\":1,\"info\":[{\"label\":\"A\",\"result\":\"1\"},{\"label\":\"B\",\"result\":\"2\"}]},"
                + "{\"status\":2,\"info\":[{\"label\":\"C\",\"result\":\"3\"}]},"
                + "{\"status\":3,\"info\":[]}]}}", DiagnoseListRequest.class).getData().getDiagnoseList();
        DiagnosticListAdapter adapter = new DiagnosticListAdapter(app, null);
        adapter.setList(cards);
        DiagnosticListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Status 1, 2 and 3 map in order to the ok, attention and error colours, and each card's
        // row count matches its info list (2, 1, 0).
        int[] colours = {R.color.card_diagnostic_ok, R.color.card_diagnostic_attention, R.color.card_diagnostic_error};
        int[] rows = {2, 1, 0};
        // The same holder is bound to every card, so the falling row counts show that binding
        // clears the rows left by the previous card instead of appending to them.
        for (int i = 0; i < cards.size(); i++) {
            adapter.onBindViewHolder(holder, i);
            assertEquals(ContextCompat.getColor(app, colours[i]), ((ColorDrawable) holder.container.getBackground()).getColor());
            assertEquals(rows[i], holder.rowContainer.getChildCount());
        }
    }

    @Test
    public void profileEditorsSendOnlyChangesAndNeedMatchingPasswords() {
        // A full ProfileActivity hosts the editors, so their views are attached and can be found
        // through the activity.
        AppCompatActivity host = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The stored profile has one personal and one financial field, which the edits below are
        // compared against.
        ProfileUpdate profile = parse("{\"personalData\":{\"phone\":\"11987654321\"},"
                + "\"financialData\":{\"bankName\":\"Banco do Brasil\"}}", ProfileUpdate.class);
        PersonalEditorFragment personal = open(host, new PersonalEditorFragment(), profile);
        EditText phone = (EditText) host.findViewById(R.id.phoneEdit);
        EditText password = (EditText) host.findViewById(R.id.password);
        EditText confirmation = (EditText) host.findViewById(R.id.confPassword);

        // With nothing edited there is no update to send.
        assertNull(personal.getEditedData());
        phone.setText("11900000000");
        assertEquals("11900000000", personal.getEditedData().getPersonalData().getPhone());
        password.setText("segredo1");
        confirmation.setText("segredo2");
        // A password and confirmation that differ make the form invalid and bring up an error
        // dialog.
        assertFalse(personal.isValid());
        assertNotNull(ShadowDialog.getLatestDialog());
        // the password cleared after the dialog: the new phone is still sent, and no password
        password.setText("");
        ProfileUpdate edited = personal.getEditedData();
        assertEquals("11900000000", edited.getPersonalData().getPhone());
        // The serialized update is searched for the password text, so neither field's value may be
        // present, even though the confirmation still holds its mismatched text.
        assertFalse(GsonHelper.getInstance().toJson(edited).contains("segredo"));
        password.setText("segredo1");
        confirmation.setText("segredo1");
        assertTrue(personal.isValid());

        // Replaces the personal editor in the same container; the financial editor starts from the
        // same stored profile.
        FinancialEditorFragment financial = open(host, new FinancialEditorFragment(), profile);
        assertNull(financial.getEditedData());
        ((EditText) host.findViewById(R.id.agencyEdit)).setText("0001");
        // The financial update carries the stored bank name along with the newly typed agency.
        assertEquals("Banco do Brasil", financial.getEditedData().getFinancialData().getBankName());
        assertEquals("0001", financial.getEditedData().getFinancialData().getAgency());
    }

    /**
     * Passes the profile to the editor as a Serializable argument under "data" and commits it
     * synchronously with commitNow. Its views therefore exist as soon as this returns, and the
     * test can type into them right away; a plain commit would leave them unbuilt.
     */
    private static <T extends EditorFragment> T open(AppCompatActivity host, T editor, ProfileUpdate profile) {
        Bundle args = new Bundle();
        args.putSerializable("data", profile);
        editor.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, editor).commitNow();
        return editor;
    }

    @Test
    public void whitelistedAppsAreNotCountedAsFakingTheLocation() {
        // Both installed packages request the mock-location permission, so both count as location
        // fakers until the whitelist says otherwise.
        for (String name : new String[] {"com.exemplo.gpsfalso", "com.exemplo.permitido"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The whitelist is a comma-separated string with a space after the comma, so the allowed
        // package only matches if entries are trimmed when split.
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG, parse(
                "{\"data\":{\"serviceConfigs\":{\"WHITELIST_ANTI_FRAUDE\":\"com.android.vending, com.exemplo.permitido\"}}}",
                AppConfigsRequest.class));

        // With true, the cached whitelist is applied and only the non-whitelisted package remains;
        // with false, both packages are listed.
        List<ApplicationInfo> listed = TrackingManager.getMockApplicationsList(app, true);
        assertEquals(1, listed.size());
        assertEquals("com.exemplo.gpsfalso", listed.get(0).packageName);
        assertEquals(2, TrackingManager.getMockApplicationsList(app, false).size());
    }
}
