/*
 * Owns the single Volley RequestQueue the app sends through. Each backend URL starts from its
 * Constants base, has path placeholders such as {id} filled, and then gets api_key and the named
 * query parameters appended. initialize must run once before shared, getDefaultQueue or any
 * instance method is used. The GET helpers differ only in timeout and retry count, and none of
 * them caches answers. PhotoListener handles the one flow completed here, storing the worker photo
 * in the preferences.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

import br.com.solvovia.ilocate.app.model.DeviceStateInfo;
import br.com.solvovia.ilocate.app.model.PreWorkerRequest;
import br.com.solvovia.ilocate.app.model.WorkerPhotoResponse;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

/**
 * The app's HTTP client: one Volley queue, and the backend URLs built from Constants at call time
 * (the server setting may change them), each carrying the API key.
 */
public class RequestHelper {

    private static final String TAG = RequestHelper.class.getSimpleName();

    /**
     * 30 s for ordinary calls; 10 s for shortStringGetRequest.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final int SHORT_TIMEOUT_MS = 10000;

    /**
     * Null until initialize runs; shared hands it out as it is.
     */
    private static RequestHelper instance;

    private final RequestQueue queue;

    private RequestHelper(Context context) {
        // Volley's disk cache lives in a volley folder under the app cache. The GET helpers turn
        // caching off, so only requests that leave caching on can use it.
        File cacheDir = new File(context.getCacheDir(), "volley");
        queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatcher threads; without it, added requests
        // would never run.
        queue.start();
    }

    /**
     * Later calls keep the first instance. The application context is stored so the queue does not
     * keep an Activity alive.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new RequestHelper(context.getApplicationContext());
        }
    }

    /**
     * Returns null before initialize, so a caller then fails with NullPointerException on first
     * use.
     */
    public static RequestHelper shared() {
        return instance;
    }

    /**
     * Same precondition as shared: before initialize this throws NullPointerException.
     */
    public static RequestQueue getDefaultQueue() {
        return instance.queue;
    }

    private static String withApiKey(String url) {
        // Uri.Builder percent-encodes the key and appends it after any query already in the base,
        // e.g. a base ending in ?v=2 becomes ?v=2&api_key=….
        return Uri.parse(url).buildUpon().appendQueryParameter("api_key", Constants.API_KEY).build().toString();
    }

    /**
     * Names and values alternate, so the array length must be even; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static String withParameters(String url, String... namesAndValues) {
        Uri.Builder builder = Uri.parse(withApiKey(url)).buildUpon();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // api_key always comes first, e.g. ("workerId", "7") yields ?api_key=…&workerId=7,
            // with every value percent-encoded.
            builder.appendQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return builder.build().toString();
    }

    public static String buildLoginUrl(String login, String password) {
        return withParameters(Constants.URL_LOGIN, "login", login, "password", password);
    }

    public static String buildForgotPasswordUrl(String login) {
        return withParameters(Constants.URL_FORGOT_PASSWORD, "login", login);
    }

    public static String buildTermsOfUseUrl(Long workerId) {
        // String.valueOf on a null Long yields the text null, so a missing id is sent as
        // workerId=null rather than failing; the same holds for every Long and Boolean parameter
        // below.
        return withParameters(Constants.URL_TERMS_OF_USE, "workerId", String.valueOf(workerId));
    }

    public static String buildAppConfigsUrl(Long workerId) {
        // The id goes into the path in place of {id}, before api_key is appended.
        return withApiKey(Constants.URL_APP_WORKER_CONFIGS.replace("{id}", String.valueOf(workerId)));
    }

    public static String buildGetProfileDataUrl(String workerId) {
        // workerId must not be null, because String.replace throws NullPointerException for a null
        // replacement; the same holds for every String put into a placeholder below.
        return withApiKey(Constants.URL_GET_PROFILE_DATA.replace("{id}", workerId));
    }

    public static String buildSetProfileDataUrl(String workerId, ProfileUpdate data) {
        // The update is serialized to JSON by GsonHelper and travels as one encoded query value.
        return withParameters(Constants.URL_SET_PROFILE_DATA.replace("{id}", workerId),
                "data", GsonHelper.getInstance().toJson(data));
    }

    public static String buildFinancialListUrl(Long workerId) {
        return withParameters(Constants.URL_FINANCIAL_LIST, "workerId", String.valueOf(workerId));
    }

    public static String buildDiagnoseUrl(Long workerId) {
        // This path uses the placeholder {workerId} rather than {id}.
        return withApiKey(Constants.URL_DIAGNOSE.replace("{workerId}", String.valueOf(workerId)));
    }

    public static String buildTermsOfUseAcceptUrl(Long workerId) {
        return withParameters(Constants.URL_ACCEPT_TERMS_OF_USE, "workerId", String.valueOf(workerId));
    }

    public static String buildOauthTokenUrl(Long workerId) {
        return withParameters(Constants.URL_OAUTH_TOKEN, "workerId", String.valueOf(workerId));
    }

    public static String buildPingUrl(Long workerId) {
        return withParameters(Constants.URL_PING, "workerId", String.valueOf(workerId));
    }

    public static String buildAvailabilityUrl(String workerId, boolean available) {
        return withParameters(Constants.URL_CHANGE_AVAILABILITY, "workerId", workerId, "available", String.valueOf(available));
    }

    public static String buildJobListUrl(String workerId) {
        return withParameters(Constants.URL_JOB_LIST, "workerId", workerId);
    }

    public static String buildAcceptJobUrl(String jobId, String workerId) {
        return withParameters(Constants.URL_ACCEPT_JOB, "jobId", jobId, "workerId", workerId);
    }

    public static String buildRejectJobUrl(String jobId, String workerId) {
        return withParameters(Constants.URL_REJECT_JOB, "jobId", jobId, "workerId", workerId);
    }

    public static String buildShiftStatusUrl(Long workerId) {
        return withParameters(Constants.URL_SHIFT_LIST, "workerId", String.valueOf(workerId));
    }

    public static String buildShiftScheduleUrl(Long workerId) {
        return withParameters(Constants.URL_SHIFT_SCHEDULE, "workerId", String.valueOf(workerId));
    }

    public static String buildShiftPeriodUrl(Long workerId, Long date, Boolean dinner, Long shiftScheduleId) {
        // A null dinner flag or schedule id is sent as the text null.
        return withParameters(Constants.URL_SHIFT_PERIOD, "workerId", String.valueOf(workerId), "date", String.valueOf(date),
                "dinner", String.valueOf(dinner), "shiftScheduleId", String.valueOf(shiftScheduleId));
    }

    /**
     * shiftIds and dates are comma-separated lists of the same length: shift i is booked on date i.
     */
    public static String buildShiftSaveUrl(Long workerId, String shiftIds, String dates) {
        // Commas are percent-encoded with the rest, e.g. shiftIds 3,5 is sent as shiftId=3%2C5.
        return withParameters(Constants.URL_SHIFT_SAVE, "workerId", String.valueOf(workerId), "shiftId", shiftIds, "date", dates);
    }

    public static String buildShiftDeleteUrl(Long workerId, Long shiftId, Long date) {
        return withParameters(Constants.URL_SHIFT_DELETE, "workerId", String.valueOf(workerId), "shiftId", String.valueOf(shiftId),
                "date", String.valueOf(date));
    }

    public static String buildShiftHubsUrl(Long workerId) {
        return withParameters(Constants.URL_SHIFT_HUB, "workerId", String.valueOf(workerId));
    }

    public static String buildShiftWeekUrl(Long workerId, Long hubId) {
        return withParameters(Constants.URL_SHIFT_WEEK, "workerId", String.valueOf(workerId), "hubId", String.valueOf(hubId));
    }

    public static String buildInfoUrl(DeviceStateInfo info) {
        // The info's own worker id fills the path, and the whole object is also sent as JSON in
        // info.
        return withParameters(Constants.URL_INFO.replace("{id}", info.getWorkerId()),
                "info", GsonHelper.getInstance().toJson(info));
    }

    public static String buildTrackUrl(String trackingJson) {
        // The caller passes JSON that is already serialized; here it is only encoded.
        return withParameters(Constants.URL_TRACK, "tracking", trackingJson);
    }

    public static String buildStartJobUrl(String jobId, String workerId) {
        // Two placeholders are filled, and api_key is the only query parameter.
        return withApiKey(Constants.URL_START_JOB.replace("{workerId}", workerId).replace("{jobId}", jobId));
    }

    public static String buildUpdateJobUrl(String jobItemId, String status, String workerId) {
        return withParameters(Constants.URL_UPDATE_JOB, "jobItemId", jobItemId, "status", status, "workerId", workerId);
    }

    public static String buildSetReceiverProtocolUrl(String jobItemId, String name, String document, String invoice) {
        // Null receiver fields become empty strings, so all three parameters are always present.
        return withParameters(Constants.URL_SET_RECEIVER_PROTOCOL, "jobItemId", jobItemId, "name", name == null ? "" : name,
                "document", document == null ? "" : document, "invoice", invoice == null ? "" : invoice);
    }

    public static String buildSetHasPhotoUrl(String jobItemId) {
        return withParameters(Constants.URL_SET_HAS_PHOTO, "jobItemId", jobItemId);
    }

    public static String buildSetDeliveryStatusUrl(String jobItemId, boolean success) {
        return withParameters(Constants.URL_SET_DELIVERY_STATUS, "jobItemId", jobItemId, "success", String.valueOf(success));
    }

    public static String buildSwapOrderUrl(String externalId, String jobItemId, String workerId) {
        return withParameters(Constants.URL_SWAP_ORDER, "externalId", externalId, "jobItemId", jobItemId, "workerId", workerId);
    }

    public static String buildChangeExternalIdUrl(String externalId, String orderId, String workerId) {
        return withParameters(Constants.URL_CHANGE_EXTERNAL, "externalId", externalId, "orderId", orderId, "workerId", workerId);
    }

    public static String buildProblemListUrl() {
        return withApiKey(Constants.URL_PROBLEM_LIST);
    }

    public static String buildReportProblemUrl(String workerId, String jobItemId, String problemCode) {
        // The worker goes in the path, and the item and problem code go in the query.
        return withParameters(Constants.URL_REPORT_PROBLEM.replace("{id}", workerId), "jobItemId", jobItemId, "problemCode", problemCode);
    }

    public static String buildBankListUrl() {
        return withApiKey(Constants.URL_BANK_LIST);
    }

    public static String buildSavePreWorkerUrl(PreWorkerRequest.PreWorkerData preWorker) {
        return withParameters(Constants.URL_SAVE_PREWORKER, "preworker", GsonHelper.getInstance().toJson(preWorker));
    }

    public static String buildRatingUrl(String workerId) {
        // Used by RatingDetailsPresenter.
        return withParameters(Constants.URL_RATING, "workerId", workerId);
    }

    public static String buildSosQuestionaryUrl(Long workerId, Long jobId) {
        // Used by SOSPresenter.
        return withParameters(Constants.URL_SOS_QUESTIONARY, "workerId", String.valueOf(workerId), "jobId", String.valueOf(jobId));
    }

    /**
     * The listener must implement both interfaces, because the same object receives the answer and
     * the error.
     */
    private <T extends Response.Listener<String> & Response.ErrorListener> StringRequest get(String url, T listener, int timeoutMs) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, listener);
        // Zero retries means exactly one attempt, which fails after timeoutMs.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Answers are always fetched fresh and never written to the disk cache.
        request.setShouldCache(false);
        return request;
    }

    public <T extends Response.Listener<String> & Response.ErrorListener> void defaultStringGetRequest(String url, T listener) {
        queue.add(get(url, listener, DEFAULT_TIMEOUT_MS));
    }

    /**
     * For background refreshes: one retry, since nobody waits on the answer.
     */
    public <T extends Response.Listener<String> & Response.ErrorListener> void prepareDefaultGetRequest(String url, T listener) {
        StringRequest request = get(url, listener, DEFAULT_TIMEOUT_MS);
        // This replaces the policy set by get. With one retry and the default backoff multiplier
        // of 1, the second attempt waits 30000 + 30000 = 60000 ms, so an error can take about 90
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public <T extends Response.Listener<String> & Response.ErrorListener> void shortStringGetRequest(String url, T listener) {
        // Same as the default request but gives up after 10 s with no retry.
        queue.add(get(url, listener, SHORT_TIMEOUT_MS));
    }

    public <T extends Response.Listener<String> & Response.ErrorListener> void sendGeofenceCallback(String url, String hubId, String workerId, T listener) {
        // The base URL comes from the caller, not from Constants; api_key, hubId and workerId are
        // appended in that order.
        defaultStringGetRequest(withParameters(url, "hubId", hubId, "workerId", workerId), listener);
    }

    public void postToDefaultQueue(Request<?> request) {
        // The request is queued as it is, keeping its own timeout, retry and cache settings.
        queue.add(request);
    }

    /**
     * Fetches the logged-in worker's photo into the preferences, for the drawer header.
     */
    public void loadWorkerPhoto() {
        // Requires a stored login with data; without one this line throws NullPointerException.
        String workerId = String.valueOf(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId());
        PhotoListener listener = new PhotoListener();
        defaultStringGetRequest(withApiKey(Constants.URL_WORKER_PHOTO.replace("{id}", workerId)), listener);
    }

    private static class PhotoListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            WorkerPhotoResponse photo = GsonHelper.getInstance().parseString(response, WorkerPhotoResponse.class);
            // The photo is stored only when the body parsed and carried data; otherwise the
            // previously saved photo stays.
            if (photo != null && photo.getData() != null) {
                SharedPreferencesManager.shared().setPhoto(photo.getData());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged; nothing retries the load.
            Log.e(TAG, "Worker photo not loaded", error);
        }
    }
}
