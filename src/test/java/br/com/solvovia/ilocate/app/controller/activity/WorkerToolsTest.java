/*
 * Drives the worker's own screens (settings, earnings report, diagnostic, instructions, profile
 * editing, rating rules and fake-location detection) through Robolectric against a local backend
 * that is started fresh for each test. Each test builds its activity and uses
 * TestServers.waitUntil to wait until the asynchronous load has reached the views. It then asserts
 * on the visible text and on the backend's in-memory State. setUp stores a login bean for worker
 * 101 before any activity is built, so every screen reads that worker's id. tearDown stops the
 * backend, so the next test starts from the seed again.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.antifraud.AntiFraudActivity;
import br.com.solvovia.ilocate.app.controller.adapter.DiagnosticListAdapter;
import br.com.solvovia.ilocate.app.controller.service.TrackingDeliveryService;
import br.com.solvovia.ilocate.app.model.Diagnostic;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.profile.ProfileActivity;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.rating.details.navigator.RatingDetailsActivity;
import br.com.solvovia.ilocate.app.util.RatingUtils;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;
import localbackend.State;
import lecho.lib.hellocharts.view.ColumnChartView;

/** The worker's tools, each from its screen against the seeded backend (worker joao, 101). */
@RunWith(RobolectricTestRunner.class)
public class WorkerToolsTest {

    /**
     * A new backend is created in setUp and stopped in tearDown; tests read its State to see what
     * the app's requests changed.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        // The login bean has to be stored before any activity is built, because the screens
        // request data for the worker id it carries; the JSON holds only the result code, the
        // worker id and the worker name.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João Silva\"}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        // Without this stop, the next test's setUp would start a second backend while this one was
        // still running.
        backend.stop();
    }

    /** The text of the view, "" while it is not shown (between fragments). */
    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        return v != null ? v.getText().toString() : "";
    }

    /**
     * Depth-first, pre-order search that returns the first TextView in v's tree whose text equals
     * the given text exactly, or null if none does; it finds views that have no fixed id, such as
     * a tag checkbox or a package row, by their label.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the loop condition is the type guard: for a leaf that is not a
        // ViewGroup the loop never runs, so a leaf that did not match returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks the worker up in the backend's live State on each call, so assertions see the values
     * the app's latest requests wrote.
     */
    private State.Worker joao() {
        return backend.getState().workerByLogin("joao");
    }

    /**
     * Blocks until the personal section shows the worker's name, which means the profile fetch has
     * been rendered; the edit tests depend on that load before they tap the edit buttons.
     */
    private Activity profileShown() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServers.waitUntil(() -> text(profile, R.id.profile_personal).contains("João Silva"));
        return profile;
    }

    @Test
    public void logOutForgetsTheLoginAndTheShiftsAndOpensOnlyTheLoginScreen() {
        // A non-empty shift list is stored first, so a null result afterwards proves that logout
        // cleared it.
        SharedPreferencesManager.shared().setLastShiftList(Collections.singletonList(new ShiftMessage()));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout_button).performClick();

        assertNull(SharedPreferencesManager.shared().getLoginBean());
        assertNull(SharedPreferencesManager.shared().getLastShiftList());
        // The first service stopped on the application must be the tracking service, so logging
        // out also stops delivery tracking.
        assertEquals(TrackingDeliveryService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is checked with a bit mask because the intent may carry other flags; CLEAR_TASK
        // makes the login screen the only screen left in the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void earningsReportShowsTheWorkersEntriesTotalsAndJobCounts() throws Exception {
        Activity report = Robolectric.buildActivity(FinancialReportActivity.class).setup().get();
        ListView entries = (ListView) report.findViewById(R.id.financial_list);
        // The adapter is set only after the financial list has arrived, so a non-null adapter is
        // the sign that the load finished.
        TestServers.waitUntil(() -> entries.getAdapter() != null);

        // The seeded report has seven entries; the total and the job counts come from the same
        // response and use Brazilian formatting, with a comma as the decimal separator.
        assertEquals(7, entries.getAdapter().getCount());
        assertEquals("Total: R$ 65,45", text(report, R.id.financial_total));
        assertEquals("Entregas aceitas: 4", text(report, R.id.textview_accepted_jobs));
        assertEquals("Entregas recusadas: 2", text(report, R.id.textview_rejected_jobs));
        // The chart built from the same report must contain exactly three columns.
        assertEquals(3, ((ColumnChartView) report.findViewById(R.id.chartFinances)).getColumnChartData().getColumns().size());
    }

    @Test
    public void diagnosticShowsOneCardPerCheckFromTheServer() throws Exception {
        Activity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        DiagnosticListAdapter adapter = (DiagnosticListAdapter) ((RecyclerView) diagnostic.findViewById(R.id.diagnostic_list)).getAdapter();
        // Waiting for four items is the only sign that all checks have been loaded; reading the
        // list earlier could see a partial list.
        TestServers.waitUntil(() -> adapter.getItemCount() == 4);

        List<Diagnostic> cards = adapter.getList();
        // The first card's status must be 1, while the next card, as the existing note says,
        // carries status 3.
        assertEquals(1, cards.get(0).getStatus());
        assertEquals(3, cards.get(1).getStatus()); // this worker has not logged in to the backend
        // In the second card, the second info row (index 1) is the last-access line.
        assertEquals("Último acesso", cards.get(1).getInfo().get(1).getLabel());
    }

    @Test
    public void dismissingADiagnosticTipRunsTheDiagnosticAgain() throws Exception {
        AppCompatActivity diagnostic = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        RecyclerView list = (RecyclerView) diagnostic.findViewById(R.id.diagnostic_list);
        DiagnosticListAdapter adapter = (DiagnosticListAdapter) list.getAdapter();
        // More than one child means that at least the second card is bound, so it can be clicked.
        TestServers.waitUntil(() -> list.getChildCount() > 1);
        // The list reference is kept so that a rerun can be detected by the adapter holding a
        // different list object; the later check compares identity, not contents.
        List<Diagnostic> first = adapter.getList();

        list.getChildAt(1).findViewById(R.id.linearLayoutCardDiagnostic).performClick();
        // The tip is added as a fragment tagged "tip" after the click, so the test waits for it
        // before reading its view.
        TestServers.waitUntil(() -> diagnostic.getSupportFragmentManager().findFragmentByTag("tip") != null);
        View tip = diagnostic.getSupportFragmentManager().findFragmentByTag("tip").getView();
        // The tip shows the message of the card that was clicked, here the second one.
        assertEquals(first.get(1).getMessage(), ((TextView) tip.findViewById(R.id.tip_text)).getText().toString());

        tip.findViewById(R.id.tip_ok).performClick();
        TestServers.waitUntil(() -> adapter.getList() != first);
        // Pressing OK also removes the tip fragment, so looking up its tag now gives null.
        assertNull(diagnostic.getSupportFragmentManager().findFragmentByTag("tip"));
    }

    @Test
    public void instructionsOpenTheTappedVideo() {
        Activity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        ListView videos = (ListView) instructions.findViewById(R.id.videos_list);
        // The list holds exactly two videos; the tap below picks position 1, the second row.
        assertEquals(2, videos.getAdapter().getCount());

        videos.performItemClick(videos.getChildAt(1), 1, 1);
        Intent watch = shadowOf(instructions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // The URL is the fixed watch address followed by the instruction_videos entry at the
        // tapped position, so the array order must match the list order.
        assertEquals("https://www.youtube.com/watch?v=" + instructions.getResources().getStringArray(R.array.instruction_videos)[1],
                watch.getDataString());
    }

    @Test
    public void settingsKeepTheMapAndVolumeChoices() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A single tap on the switch must leave hide-map stored as true.
        settings.findViewById(R.id.hide_map_switch).performClick();
        ((SeekBar) settings.findViewById(R.id.volume_seekbar)).setProgress(80);

        assertTrue(SharedPreferencesManager.shared().getHideMap());
        // The volume is stored as a fraction: progress 80 becomes 0.8, and the 0.001 tolerance
        // absorbs float rounding.
        assertEquals(0.8f, SharedPreferencesManager.shared().getVolume(), 0.001f);
    }

    @Test
    public void profileShowsTheServersDataOfTheWorker() throws Exception {
        Activity profile = profileShown();
        assertTrue(text(profile, R.id.profile_personal).contains("Telefone: 11987654321"));
        // The tags section puts the delivery types and the equipment on separate lines joined by a
        // newline.
        assertEquals("Tipos de entrega: Documentos\nEquipamentos: Baú", text(profile, R.id.profile_tags));
        assertTrue(text(profile, R.id.profile_financial).startsWith("Banco: Banco do Brasil"));
        assertTrue(text(profile, R.id.profile_company).contains("Rua das Flores, 100, São Paulo"));
    }

    @Test
    public void aPersonalDataEditReachesTheServerAndShowsAfterTheRefresh() throws Exception {
        Activity profile = profileShown();
        profile.findViewById(R.id.edit_personal).performClick();
        // The edit form appears only after the click, so the test waits for the phone field before
        // typing into it.
        TestServers.waitUntil(() -> profile.findViewById(R.id.phoneEdit) != null);
        ((EditText) profile.findViewById(R.id.phoneEdit)).setText("11911112222");
        ((EditText) profile.findViewById(R.id.password)).setText("nova1234");
        ((EditText) profile.findViewById(R.id.confPassword)).setText("nova1234");
        profile.findViewById(R.id.btnOk).performClick();

        // The new phone shows only after the save and the reload that follows it have both
        // finished.
        TestServers.waitUntil(() -> text(profile, R.id.profile_personal).contains("Telefone: 11911112222"));
        assertEquals("11911112222", joao().phone);
        // The backend record keeps the phone and the password exactly as they were typed.
        assertEquals("nova1234", joao().password);
    }

    @Test
    public void aDeliveryTypeTickedInTheTagEditorIsSaved() throws Exception {
        Activity profile = profileShown();
        profile.findViewById(R.id.edit_profile).performClick();
        View root = profile.findViewById(R.id.profile_container);
        // The delivery types in the tag editor are found by their label, because they have no
        // fixed id.
        TestServers.waitUntil(() -> withText(root, "Comida") != null);
        withText(root, "Comida").performClick();
        profile.findViewById(R.id.btnOk).performClick();

        // The newly ticked type is expected after the type already selected, separated by a comma.
        TestServers.waitUntil(() -> text(profile, R.id.profile_tags).startsWith("Tipos de entrega: Documentos, Comida"));
        // Index 1 of the backend's tags array is the food tag; its selected flag proves that the
        // tick was sent to the server.
        JsonObject food = joao().profile.getAsJsonArray("tags").get(1).getAsJsonObject();
        assertTrue(food.get("selected").getAsBoolean());
    }

    @Test
    public void aBankChangeFromTheProfileIsSaved() throws Exception {
        Activity profile = profileShown();
        profile.findViewById(R.id.edit_financial).performClick();
        TestServers.waitUntil(() -> profile.findViewById(R.id.bankEdit) != null);
        ((EditText) profile.findViewById(R.id.bankEdit)).setText("Banco Inter");
        profile.findViewById(R.id.btnOk).performClick();

        TestServers.waitUntil(() -> text(profile, R.id.profile_financial).startsWith("Banco: Banco Inter"));
        assertEquals("Banco Inter", joao().profile.getAsJsonObject("financialData").get("bankName").getAsString());
        // The agency still reads 1234, so saving a new bank name keeps the other financial fields
        // on the server.
        assertEquals("1234", joao().profile.getAsJsonObject("financialData").get("agency").getAsString());
    }

    @Test
    public void theRatingRulesOpenAsAPageInTheApp() {
        // A plain Activity hosts the stars layout, so the rating drawer is tested outside any app
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout stars = new LinearLayout(host);
        // Fills the layout for a rating of 4.5; the click that follows must start
        // RatingDetailsActivity.
        RatingUtils.showRatingDrawer(host, stars, 4.5);
        stars.performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(RatingDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The details screen is built from the exact intent the click started, so it receives the
        // extras the app sends.
        RatingDetailsActivity rating = Robolectric.buildActivity(RatingDetailsActivity.class, details).setup().get();
        rating.showWebViewWithUrl("http://127.0.0.1:8080/regras");
        Intent page = shadowOf(rating).getNextStartedActivity();
        // The web screen is built from the intent the rating screen started; the asserts check
        // that this intent carried both the page title and the URL.
        AppCompatActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Minha pontuação", web.getSupportActionBar().getTitle());
        assertEquals("http://127.0.0.1:8080/regras", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anAppThatFakesTheLocationIsListedWithTheWayToRemoveIt() throws Exception {
        // A package that requests the mock-location permission is installed in Robolectric's
        // package manager before the anti-fraud screen is built, so the screen's scan finds it.
        PackageInfo faker = new PackageInfo();
        faker.packageName = "com.exemplo.gpsfalso";
        faker.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
        faker.applicationInfo = new ApplicationInfo();
        faker.applicationInfo.packageName = faker.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(faker);

        Activity antiFraud = Robolectric.buildActivity(AntiFraudActivity.class).setup().get();
        RecyclerView apps = (RecyclerView) antiFraud.findViewById(R.id.bad_apps_list);
        // Exactly one row is expected: the package installed above.
        TestServers.waitUntil(() -> apps.getChildCount() == 1);
        assertNotNull(withText(apps, "com.exemplo.gpsfalso"));
        // Tapping verify on that row makes a details button appear, which the test waits for.
        apps.getChildAt(0).findViewById(R.id.verifyBtn).performClick();
        TestServers.waitUntil(() -> antiFraud.findViewById(R.id.details_button) != null);
        antiFraud.findViewById(R.id.details_button).performClick();

        Intent details = shadowOf(antiFraud).getNextStartedActivity();
        // The details button opens the system's app-details settings for the package, through a
        // package: data URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.exemplo.gpsfalso", details.getDataString());
    }
}
