/*
 * Holds the app's shared keys, codes and server addresses, most of the addresses built from a host
 * kept in SharedPreferencesManager. When the class is first used, its static initializers run in
 * source order. The native library is loaded, the MQTT broker is chosen from the stored host and
 * API_KEY is fetched from native code. Then the base API paths are built from URL_HOST() and the
 * endpoint URLs from those bases. setURL_HOST saves a new host and rebuilds the broker, the bases
 * and the endpoints in that same order, so code that reads these mutable fields afterwards gets
 * the new server.
 */
package br.com.solvovia.ilocate.app.util;

public class Constants {

    /**
     * Intent and broadcast names are matched by exact text, so the sending and receiving sides
     * must both use these constants unchanged.
     */
    public static final String                      MQTT_IS_DOWN                                            = "br.com.solvovia.ilocate.app.MQTT_IS_DOWN";
    public static final String MQTT_INFO = "MQTT_INFO";
    public static final String MQTT_JOB_LIST_ARRIVED = "MQTT_JOB_LIST_ARRIVED";
    public static final String      PREFERENCE_LOGIN                                    = "br.com.solvovia.ilocate.app.PREFERENCE_LOGIN";
    public static final String      PREFERENCE_JOB_LIST                                 = "br.com.solvovia.ilocate.app.PREFERENCE_JOB_LIST";
    public static final String      PROFILE_SENT_TO_LOCALYTICS                          = "profile_sent_to_localytics";

    /**
     * When these names are used as keys for stored values, changing their text leaves anything
     * saved under the old name unread.
     */
    public static final String APP_CONFIGS_PREF                                         = "serviceConfigs";
    public static final String LAST_KNOW_LOCATION_PREF                                  = "lastknownlocation";
    public static final String HIDE_MAP_PREF                                            = "hide_map";
    public static final String VOLUME_PREF                                              = "volume";
    public static final String BONUS_MESSAGE                                            = "bonus";

    /**
     * LEGACY_ entries are lookup names for stored values; editing their text makes previously
     * saved entries unreachable.
     */
    public static final String LEGACY_FILE_DELTA_TIME_PREFERENCE                        = "deltaTime";
    public static final String LEGACY_PREFERENCE_BASE_PHONE                             = "normemex_base_phone";
    public static final String LEGACY_PREFERENCE_DELTA_TIME                             = "delta";
    public static final String LEGACY_PREFERENCE_DISK_COOK                              = "normemex_disc_cook";
    public static final String LEGACY_PREFERENCE_OL_PHONE                               = "normemex_ol_phone";
    public static final String LEGACY_PREFERENCE_RESTRICTED_MODE                        = "restricted_mode_activated";
    public static final String LEGACY_PREFERENCE_SHOW_EXTERNAL_ID                       = "show_external_id";
    public static final String LEGACY_PREFERENCE_USER_NAME                              = "normemex_user_name";
    public static final String LEGACY_PREFERENCE_WORKER_ID                              = "workerIdPref";

    public static final String JOB_ITEM_SELECTED_TO_START                               = "JOB_ITEM_SELECTED_TO_START";

    public static final String DATABASE_TABLE_TRACKING                                  = "tracking";

    /**
     * Response codes are strings, so comparisons must match the exact text including leading
     * zeros: 001 is not equal to 1.
     */
    public static final String CODE_SUCCESS                                             = "001";
    public static final String CODE_REJECT_ERROR                                        = "524";
    public static final String CODE_ALREADY_ACCEPTED                                    = "520";
    public static final String CODE_JOB_REFUSED                                         = "514";

    public static final String CODE_TERMS_READ                                          = "1022";

    public static final String EXTERNAL_ID_ERROR                                        = "311";


    // OAuth2
    public static final String URL_OAUTH2                                               = "https://oauth2.deliveryapp.example";
    /**
     * Fixed token address that does not follow the server setting; setURL_HOST never touches it.
     */
    public static final String URL_OAUTH2_PASSWORD                                      = "https://oauth2.deliveryapp.example/oauth/token";
    public static final String UUID                                                     = "UUID";

    public static final String EXTRA_JOB                                                = "br.com.solvovia.ilocate.app.EXTRA_JOB";

    public static final String EXTRA_PROTOCOL                                           = "br.com.solvovia.ilocate.app.EXTRA_PROTOCOL";

    public static final String EXTRA_AREAVEHICLELIST                                    = "br.com.solvovia.ilocate.app.EXTRA_AREAVEHICLELIST";

    public static final String EXTRA_LOGIN                                              = "br.com.solvovia.ilocate.app.EXTRA_LOGIN";
    public static final String EXTRA_HOME_REFRESH                                       = "br.com.solvovia.ilocate.app.EXTRA_HOME_REFRESH";

    public static final String EXTRA_PREWORKER                                          = "br.com.solvovia.ilocate.app.EXTRA_PREWORKER";

    public static final String EXTRA_URL_TO_OPEN                                        = "br.com.solvovia.ilocate.app.EXTRA_URL_TO_OPEN";

    public static final String EXTRA_PUSH_MESSAGE                                       = "br.com.solvovia.ilocate.app.EXTRA_PUSH_MESSAGE";

    public static final String USER_COUNTRY                                             = "user_country";

    public static final String EXTRA_SHOW_CHAT                                          = "br.com.solvovia.ilocate.app.EXTRA_SHOW_CHAT";
    /**
     * The values 9001 to 9007 are all distinct, so a returning result can be told apart by its
     * code; a new entry needs a value not already used here.
     */
    public static final int PERSONAL_PICTURE_REQUEST_CODE                               = 9001;
    public static final int CONDUMOTO_REQUEST_CODE                                      = 9002;
    public static final int RED_PLATE_REQUEST_CODE                                      = 9003;
    public static final int CNH_REQUEST_CODE                                            = 9004;
    public static final int MEI_REQUEST_CODE                                            = 9005;
    public static final int CARD_REQUEST_CODE                                           = 9006;
    public static final int MOTO_DOC_REQUEST_CODE                                       = 9007;


    public static final String SUPPORT_EMAIL                                            = "support@deliveryapp.example";

    public static final int REQUEST_RETRY_CODE                                          = 1001;

    /**
     * Integer outcome codes 1 to 5 for a new job, a set separate from the string response codes
     * above.
     */
    public static final int NEW_JOB_RESULT_OK                                           = 1;
    public static final int NEW_JOB_RESULT_UNKNOWN_ERROR                                = 2;
    public static final int NEW_JOB_RESULT_AREADY_ACCEPTED                              = 3;
    public static final int NEW_JOB_RESULT_DECLINED                                     = 4;
    public static final int NEW_JOB_RESULT_REFUSED                                      = 5;

    /**
     * mqttBrokerFor pairs this broker with PROD_HOST_URL and the debug broker below with
     * DEBUG_HOST_URL.
     */
    public static final String MQTT_BROKER_URL                                          = "tcp://mqtt.deliveryapp.example:1884";
    public static final String DEBUG_BROKER_URL                                         = "tcp://mqtt-qas.dc.deliveryapp.example:1883";

    /**
     * Both hosts end in a slash because paths such as api/user are appended to them with no
     * separator.
     */
    public static final String PROD_HOST_URL                                            = "https://api.deliveryapp.example/";
    public static final String DEBUG_HOST_URL                                           = "https://qas.deliveryapp.example/";

    public static final String DATABASE_TABLE_LOGIN                                     = "login";
    public static final String DATABASE_TABLE_JOBS                                         = "jobs";
    public static final String DATABASE_TABLE_AVAILABILITY                              = "availability";
    public static final String DATABASE_TABLE_GEOFENCE_PARAM                           = "geofence_param";
    public static final String DATABASE_TABLE_GEOFENCE                                  = "geofence";
    public static final String DATABASE_TABLE_INBOX                                     = "inbox";

    /**
     * Fixed address that does not depend on the server setting.
     */
    public static final String PREWORKER_REGISTER_FORM_URL                              = "https://form.jotformz.com/73324567356664";

    public static final String URL_HOST_PREF                                            = "urlhost";

    /**
     * Broadcast action names; a receiver must register the exact same text to get them.
     */
    public static final String BROADCAST_AVAILABILITY                                   = "br.com.normemex.broadcast.availabilityChanged";
    public static final String BROADCAST_OAUTH                                          = "br.com.normemex.broadcast.oauth2";

    public static final String MQTT_ACTION                                              = "br.com.normemex.broadcast.MQTT_ACTION";

    /**
     * Topic templates with a %s slot that has to be filled in, as with String.format, before the
     * string is usable as a topic.
     */
    public static final String MQTT_TRACK_TOPIC                                         = "worker/%s/track";
    public static final String MQTT_DEVICE_INFO_TOPIC                                   = "worker/%s/info";
    public static final String MQTT_COMMUNICATION_RESPONSE_TOPIC                       = "api/worker/%s/inbox/response";

    public static final String MQTT_SHIFT_QUEUE                                         = "worker/shift/%s/queue";

    /**
     * Not final, because it is assigned in the static block and replaced by setURL_HOST whenever
     * the server changes.
     */
    public static String MQTT;

    // The native library must be loaded before API_KEY is read from it
    static {
        System.loadLibrary("jni");

        // Reads the stored host as soon as the class is first used, so the preferences manager
        // must already be set up by then; a null host maps to the production broker.
        MQTT = mqttBrokerFor(SharedPreferencesManager.shared().getURL_HOST());
    }

    /**
     * The broker that goes with a server: the production or QAS broker, or port 1884 on a server
     * typed by hand.
     */
    public static String mqttBrokerFor(String urlHost) {
        // The host is compared with equals, so a host that differs only by a missing trailing
        // slash or by letter case falls through to the hand-typed branch.
        if (urlHost == null || urlHost.equals(PROD_HOST_URL)) {
            return MQTT_BROKER_URL;
        }
        if (urlHost.equals(DEBUG_HOST_URL)) {
            return DEBUG_BROKER_URL;
        }
        return "tcp://" + android.net.Uri.parse(urlHost).getHost() + ":1884";
    }

    /**
     * Implemented in the library loaded by the static block; calling it before that load fails to
     * link.
     */
    private static native String invokeNativeFunction();
    /**
     * Falls back to PROD_HOST_URL when no host is stored, and every base path below is built from
     * this result by plain concatenation, so a stored host needs its trailing slash.
     */
    public static String URL_HOST() {
        return SharedPreferencesManager.shared().getURL_HOST() != null ? SharedPreferencesManager.shared().getURL_HOST() : Constants.PROD_HOST_URL;
    }

    /**
     * Initialized after the static block because static initializers run in source order, which
     * puts the library load ahead of this native call.
     */
    public static final String API_KEY = invokeNativeFunction();
    // Where checkout signatures and photos go (object store under the server setting, see S3Manager)
    public static final String S3_BUCKET = "entregas", S3_TOKEN = "app", S3_SECRET = "app";

    /**
     * Base paths are evaluated once at class load and afterwards only by setURL_HOST; for example,
     * the production host followed by api/worker gives WORKER_API.
     */
    public static String USER_API = URL_HOST() + "api/user";
    public static String WORKER_API = URL_HOST() + "api/worker";
    public static String SHIFT_API = URL_HOST() + "api/shift";
    public static String APP_WORKER_API = URL_HOST() + "api/app/worker";
    public static String PRE_WORKER_API = URL_HOST() + "api/preworker";
    public static String PROBLEM_REPORT_API = URL_HOST() + "api/problemReport";
    public static String RATING_API = URL_HOST() + "api/workerRating";
    public static String JOB_API = URL_HOST() + "api/job";

    /**
     * Endpoint fields must stay below the bases they read: a static field read before its
     * initializer has run is still null, and the concatenation would then begin with the text
     * null.
     */
    public static String URL_LOGIN                                                      = WORKER_API + "/login";
    public static String URL_ACCEPT_JOB                                                 = WORKER_API + "/acceptJobWithWorker";
    public static String URL_REJECT_JOB                                                 = WORKER_API + "/rejectJob";
    public static String URL_PING                                                       = WORKER_API + "/ping";
    public static String URL_FORGOT_PASSWORD                                            = WORKER_API + "/newPassword";
    public static String URL_FINANCIAL_LIST                                             = WORKER_API + "/financialList";
    public static String URL_JOB_LIST                                                   = WORKER_API + "/jobList";
    public static String URL_TRACK                                                      = WORKER_API + "/track";
    public static String URL_CHANGE_AVAILABILITY                                        = WORKER_API + "/changeAvailability";
    public static String URL_UPLOAD_PHOTO                                               = WORKER_API + "/attachphoto";
    public static String URL_UPLOAD_SIGNATURE                                           = WORKER_API + "/attachSignature";
    public static String URL_SET_HAS_PHOTO                                              = WORKER_API + "/setHasPhoto";
    /**
     * Braced segments such as {workerId} and {jobId} are left in the string as placeholders and
     * must be replaced before the address is requested.
     */
    public static String URL_START_JOB                                                  = WORKER_API + "/{workerId}/job/{jobId}/start";
    public static String URL_UPDATE_JOB                                                 = WORKER_API + "/updateJob";
    public static String URL_SWAP_ORDER                                                 = WORKER_API + "/swapAllocations";
    public static String URL_CHANGE_EXTERNAL                                            = WORKER_API + "/newExternal";
    public static String URL_REPORT_PROBLEM                                             = WORKER_API + "/{id}/reportProblem";
    public static String URL_SET_RECEIVER_PROTOCOL                                      = WORKER_API + "/setReceiverProtocol";
    public static String URL_SET_DELIVERY_STATUS                                        = WORKER_API + "/setDeliveryStatus";
    public static String URL_NOTIFY_MESSAGE_RECEIVED                                    = WORKER_API + "/notifyMessageReceived";

    public static String URL_SAVE_PREWORKER                                             = PRE_WORKER_API + "/save";
    /**
     * This address and PREWORKER_TERMS are fixed and do not follow the server setting; setURL_HOST
     * only reassigns them to the same text.
     */
    public static String URL_VERIFY_UPDATE                                              = "https://www.deliveryapp.example/api/configuration/verifyWorkerVersionAndroid";
    public static String URL_UPLOAD_PREWORKER_PHOTO                                     = PRE_WORKER_API + "/attachPhoto";
    public static String URL_BANK_LIST                                                  = PRE_WORKER_API + "/listBanks";
    public static String PREWORKER_TERMS                                                = "https://www.deliveryapp.example/app/#/workerTerms";

    public static String URL_PROBLEM_LIST                                               = PROBLEM_REPORT_API + "/problemDescriptionList";
    public static String URL_SOS_QUESTIONARY                                            = PROBLEM_REPORT_API + "/questionary";

    public static String URL_APP_WORKER_CONFIGS                                         = APP_WORKER_API + "/{id}";

    /**
     * Built from WORKER_API, unlike URL_OAUTH2_PASSWORD, so this token endpoint moves with the
     * server setting.
     */
    public static String URL_OAUTH_TOKEN                                                = WORKER_API + "/oauth/token";

    /**
     * Built directly from the host rather than from one of the base paths.
     */
    public static String URL_DIAGNOSE                                                      = URL_HOST() + "api/diagnostic/{workerId}/diagnose";
    public static String URL_INFO = APP_WORKER_API + "/info/{id}";

    public static String URL_SHIFT_LIST                                                 = SHIFT_API + "/shiftStatus";
    public static String URL_SHIFT_SCHEDULE                                             = SHIFT_API + "/schedule";
    public static String URL_SHIFT_PERIOD                                               = SHIFT_API + "/period";
    /**
     * The deprecated shift paths are still rebuilt by setURL_HOST, so they keep pointing at the
     * current server.
     */
    @Deprecated
    public static String URL_SHIFT_HUB                                                  = SHIFT_API + "/hubs";
    @Deprecated
    public static String URL_SHIFT_WEEK                                                 = SHIFT_API + "/hub/week";
    public static String URL_SHIFT_SAVE                                                 = SHIFT_API + "/save";
    public static String URL_SHIFT_DELETE                                               = SHIFT_API + "/delete";
    public static String URL_SHIFT_CHECKIN                                              = SHIFT_API + "/checkin";
    public static String URL_SHIFT_CHECKOUT                                             = SHIFT_API + "/checkout";

    public static String URL_RATING                                                     = RATING_API + "/workerRatingById";

    /**
     * Two %s slots, filled with the worker id and then the worker name in that order; this address
     * is fixed and not rebuilt by setURL_HOST.
     */
    public static String URL_DIAGNOSTIC_FORMAT = "https://comida.deliveryapp.example/panel/diagnostic/viewAjax?workerId=%s&workerName=%s";

    public static String URL_DEALLOC_WORKER = JOB_API + "/removeWorker";

    /**
     * The read and write profile endpoints share the same {id} placeholder.
     */
    public static String URL_GET_PROFILE_DATA                                           = WORKER_API + "/getWorkerInfo/{id}";
    public static String URL_SET_PROFILE_DATA                                           = WORKER_API + "/changeWorkerInfo/{id}";

    public static String URL_WORKER_PHOTO                                               = WORKER_API + "/photos/{id}";

    /**
     * Fixed public lookup service, unaffected by the server setting.
     */
    public static String URL_USER_COUNTRY                                               = "http://ip-api.com/json";

    public static String URL_TERMS_OF_USE                                               = USER_API + "/viewTermsOfUse";
    public static String URL_ACCEPT_TERMS_OF_USE                                        = USER_API + "/acceptTermsOfUse";


    /**
     * The url is saved first because URL_HOST() reads the host back from the preferences manager.
     * A null url makes URL_HOST() fall back to production, as mqttBrokerFor(null) does. Strings
     * taken from these fields before this call keep the old server, because reassigning a field
     * does not change a String that was already read.
     */
    public static void setURL_HOST(String url) {
        SharedPreferencesManager.shared().setURL_HOST(url);
        MQTT = mqttBrokerFor(url);
        USER_API = URL_HOST() + "api/user";
        WORKER_API = URL_HOST() + "api/worker";
        SHIFT_API = URL_HOST() + "api/shift";
        APP_WORKER_API = URL_HOST() + "api/app/worker";
        PRE_WORKER_API = URL_HOST() + "api/preworker";
        PROBLEM_REPORT_API = URL_HOST() + "api/problemReport";
        RATING_API = URL_HOST() + "api/workerRating";
        JOB_API = URL_HOST() + "api/job";

        // Endpoints are rebuilt only after all the bases, since each one reads its new base field;
        // an endpoint not listed here keeps the old server until the class is loaded again.
        URL_LOGIN = WORKER_API + "/login";
        URL_FORGOT_PASSWORD = WORKER_API + "/newPassword";
        URL_CHANGE_EXTERNAL = WORKER_API + "/newExternal";
        URL_SOS_QUESTIONARY = PROBLEM_REPORT_API + "/questionary";
        URL_SHIFT_CHECKIN = SHIFT_API + "/checkin";
        URL_SHIFT_CHECKOUT = SHIFT_API + "/checkout";
        URL_RATING = RATING_API + "/workerRatingById";
        URL_DEALLOC_WORKER = JOB_API + "/removeWorker";
        URL_TERMS_OF_USE = USER_API + "/viewTermsOfUse";
        URL_ACCEPT_TERMS_OF_USE = USER_API + "/acceptTermsOfUse";
        URL_ACCEPT_JOB = WORKER_API + "/acceptJobWithWorker";
        URL_REJECT_JOB = WORKER_API + "/rejectJob";
        URL_PING = WORKER_API + "/ping";
        URL_FINANCIAL_LIST = WORKER_API + "/financialList";
        URL_JOB_LIST = WORKER_API + "/jobList";
        URL_TRACK = WORKER_API + "/track";
        URL_CHANGE_AVAILABILITY = WORKER_API + "/changeAvailability";
        URL_UPLOAD_PHOTO = WORKER_API + "/attachphoto";
        URL_UPLOAD_SIGNATURE = WORKER_API + "/attachSignature";
        URL_SET_HAS_PHOTO = WORKER_API + "/setHasPhoto";
        URL_START_JOB = WORKER_API + "/{workerId}/job/{jobId}/start";
        URL_UPDATE_JOB = WORKER_API + "/updateJob";
        URL_SWAP_ORDER = WORKER_API + "/swapAllocations";
        URL_REPORT_PROBLEM = WORKER_API + "/{id}/reportProblem";
        URL_SET_RECEIVER_PROTOCOL = WORKER_API + "/setReceiverProtocol";
        URL_SET_DELIVERY_STATUS = WORKER_API + "/setDeliveryStatus";
        URL_NOTIFY_MESSAGE_RECEIVED = WORKER_API + "/notifyMessageReceived";
        URL_SAVE_PREWORKER = PRE_WORKER_API + "/save";
        URL_VERIFY_UPDATE = "https://www.deliveryapp.example/api/configuration/verifyWorkerVersionAndroid";
        URL_UPLOAD_PREWORKER_PHOTO = PRE_WORKER_API + "/attachPhoto";
        URL_BANK_LIST = PRE_WORKER_API + "/listBanks";
        PREWORKER_TERMS = "https://www.deliveryapp.example/app/#/workerTerms";
        URL_PROBLEM_LIST = PROBLEM_REPORT_API + "/problemDescriptionList";

        // Like its declaration, this is rebuilt from the host itself rather than from a base path.
        URL_DIAGNOSE = URL_HOST() + "api/diagnostic/{workerId}/diagnose";

        URL_INFO = APP_WORKER_API + "/info/{id}";
        URL_APP_WORKER_CONFIGS = APP_WORKER_API + "/{id}";
        URL_OAUTH_TOKEN = WORKER_API + "/oauth/token";

        URL_SHIFT_LIST = SHIFT_API + "/shiftStatus";
        URL_SHIFT_SCHEDULE = SHIFT_API + "/schedule";
        // The deprecated hub and week paths are kept in step with the other shift endpoints.
        URL_SHIFT_HUB = SHIFT_API + "/hubs";
        URL_SHIFT_WEEK = SHIFT_API + "/hub/week";
        URL_SHIFT_PERIOD = SHIFT_API + "/period";
        URL_SHIFT_SAVE = SHIFT_API + "/save";
        URL_SHIFT_DELETE = SHIFT_API + "/delete";

        URL_GET_PROFILE_DATA = WORKER_API + "/getWorkerInfo/{id}";
        URL_SET_PROFILE_DATA = WORKER_API + "/changeWorkerInfo/{id}";

        URL_WORKER_PHOTO = WORKER_API + "/photos/{id}";
    }
}
