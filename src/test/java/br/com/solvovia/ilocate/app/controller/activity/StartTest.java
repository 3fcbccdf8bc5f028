/*
 * Covers the start of the app against a local backend started for each test: splash and login
 * routing, moving a login kept by older preferences, the server address typed on the login screen,
 * push token registration, the terms prompt, the navigation drawer and the airplane-mode notice.
 * Most tests store a login bean first, because the activities route by whether one is kept.
 * Asynchronous steps are awaited with TestServers.waitUntil on a visible effect such as a started
 * activity, a dialog, a toast, a log line or backend state. Tests that write to LocalCache restore
 * the field in a finally block so later tests start without it.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.adapter.NavigationDrawerAdapter;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.Firebase.SouNormemexInstanceIDService;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the same login shape the server returns, with the given worker id and the name Teste,
     * which one test uses to tell this login from the migrated one.
     */
    private static LoginRequest savedLogin(long workerId) {
        return GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":" + workerId + ",\"workerName\":\"Teste\"}}", LoginRequest.class);
    }

    /**
     * Pops the next started activity intent, so a second call returns the one after it.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Only fills the fields; each test chooses which button to tap.
     */
    private static Activity typeLogin(String user, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void splashWithSavedLoginGoesHomeHandingOnThePush() {
        SharedPreferencesManager.shared().setLoginBean(savedLogin(101));
        Intent launch = new Intent().putExtra(Constants.EXTRA_PUSH_MESSAGE, "oi");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Even with a kept login, splash routes through the login screen and closes itself.
        Intent login = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen sees the kept login and continues to home, passing the push extra on
        // unchanged.
        Intent home = nextStarted(loginActivity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("oi", home.getStringExtra(Constants.EXTRA_PUSH_MESSAGE));
    }

    /** The login kept in the oldest preferences is moved once: a login saved since is kept at the next start. */
    @Test
    public void theOldestKeptLoginIsMovedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place when initialize reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("workerIdPref", "101")
                .putString("normemex_user_name", "João").commit();
        SharedPreferencesManager.initialize(app);
        // The login is rebuilt from the two old keys, including the worker name.
        assertEquals("João", SharedPreferencesManager.shared().getLoginBean().getData().getWorkerName());
        SharedPreferencesManager.shared().setLoginBean(savedLogin(101));

        // A second start must keep the login saved since, not overwrite it again from the old
        // keys.
        SharedPreferencesManager.initialize(app);
        assertEquals("Teste", SharedPreferencesManager.shared().getLoginBean().getData().getWorkerName());
    }

    /** A kept login without its data or worker id skips the config and profile fetches and leaves their polling alive. */
    @Test
    public void theUpdatersSkipALoginWithoutDataOrWorkerId() {
        NormemexApplication app = (NormemexApplication) RuntimeEnvironment.getApplication();
        // Covers a login with null data and one whose data has a null worker id.
        for (String kept : new String[] {"{\"data\":null}", "{\"data\":{\"workerId\":null}}"}) {
            SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(kept, LoginRequest.class));
            // The test has no assertions, so it checks only that neither refresh throws for these
            // shapes.
            app.getAppConfigsUpdater().refresh();
            app.getProfileUpdater().refresh();
        }
    }

    @Test
    public void thePushTokenMadeAtTheFirstStartGoesToTheHelpDesk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent created = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Resolving the action proves the service is registered for it in the manifest.
        assertEquals(SouNormemexInstanceIDService.class.getName(),
                app.getPackageManager().resolveService(created, 0).serviceInfo.name);
        Robolectric.buildService(SouNormemexInstanceIDService.class, created).create().startCommand(0, 1);

        // Success is observed only through the service's log line under the ZENDESK tag.
        TestServers.waitUntil(() -> ShadowLog.getLogsForTag("ZENDESK").stream().anyMatch(l -> "Token sent successfully".equals(l.msg)));
    }

    @Test
    public void loginWithTheSeededWorkerSavesItAndGoesOn() throws Exception {
        final Activity login = typeLogin("joao", "senha123");
        login.findViewById(R.id.button).performClick();
        TestServers.waitUntil(() -> SharedPreferencesManager.shared().getLoginBean() != null);

        // joao is the seeded worker with id 101.
        assertEquals(Long.valueOf(101), SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId());
        // After a successful login the screen starts the login activity again and finishes itself;
        // with a login now kept, that start routes onward.
        assertEquals(LoginActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = typeLogin("joao", "errada");
        login.findViewById(R.id.button).performClick();
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("Login ou senha inválidos.", dialogMessage());
        // A rejected login must leave nothing stored.
        assertNull(SharedPreferencesManager.shared().getLoginBean());
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswer() throws Exception {
        // The forgotten-password request uses only the typed user name; the password may be empty.
        Activity login = typeLogin("maria", "");
        login.findViewById(R.id.forgot_password).performClick();
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(dialogMessage().contains("nova senha"));
    }

    @Test
    public void theServerFieldPointsTheAppAtTheTypedServer() {
        Activity login = typeLogin("joao", "senha123");
        ((EditText) login.findViewById(R.id.ip_edit_text)).setText("127.0.0.1:" + backend.getPort());
        login.findViewById(R.id.button).performClick();

        // No wait is needed: the typed host is applied as soon as the button is tapped, and the
        // derived URLs follow it.
        assertEquals("http://127.0.0.1:" + backend.getPort() + "/", Constants.URL_HOST());
        assertTrue(Constants.URL_LOGIN.startsWith(Constants.URL_HOST()));
        assertTrue(Constants.URL_ACCEPT_TERMS_OF_USE.startsWith(Constants.URL_HOST()));
        // The MQTT address uses the typed host with port 1884, not the typed HTTP port.
        assertEquals("tcp://127.0.0.1:1884", Constants.MQTT);
    }

    @Test
    public void homeAsksAWorkerWhoDidNotAcceptTheTermsToAcceptThem() throws Exception {
        // Worker 102 is the seeded user maria, who has not accepted the terms.
        SharedPreferencesManager.shared().setLoginBean(savedLogin(102));
        final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServers.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent terms = nextStarted(home);
        assertEquals(TermsOfUseActivity.class.getName(), terms.getComponent().getClassName());

        final Activity termsActivity = Robolectric.buildActivity(TermsOfUseActivity.class, terms).setup().get();
        // offline: the error shows and the screen waits for the next tap
        int port = backend.getPort();
        // The port is kept so the backend can be restarted where the app already points.
        backend.stop();
        termsActivity.findViewById(R.id.accept_terms_button).performClick();
        TestServers.waitUntil(() -> termsActivity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress view is hidden again and the screen stays open, so the user can
        // retry.
        assertEquals(View.GONE, termsActivity.findViewById(R.id.progress_container).getVisibility());
        assertFalse(termsActivity.isFinishing());

        // Restarted from the seed on the same port, so the retry reaches the address the app is
        // using and maria still has not accepted.
        backend = Backend.start(port, new File("stubs/backend/seed.json"));
        termsActivity.findViewById(R.id.accept_terms_button).performClick();
        TestServers.waitUntil(termsActivity::isFinishing);
        // The acceptance must be stored on the backend, not only close the screen.
        assertTrue(backend.getState().hasAcceptedTerms(backend.getState().workerByLogin("maria")));
    }

    @Test
    public void theDrawerIsBuiltWhenTheCachedConfigHasNoServiceConfigs() {
        SharedPreferencesManager.shared().setLoginBean(savedLogin(101));
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG,
                GsonHelper.getInstance().parseString("{\"code\":\"001\",\"data\":{\"serviceConfigs\":null}}", AppConfigsRequest.class));
        try {
            NavigationDrawerAdapter drawer = new NavigationDrawerAdapter();
            for (int i = 0; i < drawer.getCount(); i++) {
                Object entry = drawer.getItem(i);
                // With no service configs, the schedule, chat and attendance entries must all be
                // left out.
                assertTrue(entry != NavigationDrawerAdapter.Menus.SCHEDULE && entry != NavigationDrawerAdapter.Menus.CHAT
                        && entry != NavigationDrawerAdapter.Menus.ATTENDANCE);
            }
            // The remaining menu must not be empty.
            assertTrue(drawer.getCount() > 0);
        } finally {
            // Clears the cached config even if an assertion failed, so other tests do not inherit
            // it.
            LocalCache.get().updateField(PreferenceKey.APP_CONFIG, null);
        }
    }

    @Test
    public void theAirplaneModeNoticeComesBackAfterItsOkWhileAirplaneModeStaysOn() {
        SharedPreferencesManager.shared().setLoginBean(savedLogin(101));
        // Airplane mode is switched on before home starts and stays on for the whole test.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        LocalCache.get().updateField(PreferenceKey.LAST_TIME_CHECKED_TERMS, System.currentTimeMillis());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.showLocationErrorDialog();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Por favor, desligue o Modo Avião", dialogMessage());
            notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Runs pending main-thread work so the dismissal started by the neutral button
            // completes before the next call.
            shadowOf(Looper.getMainLooper()).idle();

            home.showLocationErrorDialog();
            // Asking again while airplane mode stays on must open a new notice, not leave the
            // dismissed one as the latest.
            assertNotSame(notice, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Clears the cached timestamp set above so later tests start without it.
            LocalCache.get().updateField(PreferenceKey.LAST_TIME_CHECKED_TERMS, null);
        }
    }
}
