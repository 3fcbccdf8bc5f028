/*
 * Keeps the app's working state in memory fields and persists it to the default SharedPreferences,
 * a separate "deltaTime" preference file and the SQLite tables the constructor creates. The static
 * initialize must run before shared(); shared() only logs and returns null otherwise. The
 * constructor creates the tables, moves legacy preference keys into the login table, loads the job
 * list and counts unread inbox rows, in that order. The jobs, login, availability and tracking
 * tables each hold one JSON or text row, written by insertOrUpdateDB and read back by
 * getFirstValueDB. Cached getters load on the first call, and setters write through and update the
 * cache.
 */
package br.com.solvovia.ilocate.app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingQueue;
import br.com.solvovia.ilocate.app.geofence.GeofenceEventParam;
import br.com.solvovia.ilocate.app.geofence.SouNormemexGeofence;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.BonusMessage;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.OauthRequest;
import br.com.solvovia.ilocate.app.model.Tracking;
import br.com.solvovia.ilocate.app.model.WorkerPhotoResponse;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that caches app state in memory, backed by the default SharedPreferences and the
 * NormemexDB SQLite database. Every database method opens and closes its own handle.
 */
public final class SharedPreferencesManager {
	public static final int PROD_MODE = 1;
	public static final int QAS_MODE = 2;
	private final Context mContext;
	/**
	 * Null means not yet read from the availability table; getAvailability fills it on first use.
	 */
	private Boolean mAvailability;
	private String lastJobListArrived;
	private LoginRequest mLoginBean;
	private Tracking mLocation;
	private Long mDeltaTime;
	private Boolean mProfileSentToLocalytics;
	private Boolean mHideMap;
	private Float mVolume;
	private String mURL_HOST;
	private Timestamp chatDateOfLastReadMessage;
	private JobListRequest mJobListRequest;
	/**
	 * Set once by initUnreadInboxMessagesCounter from the row count. saveInboxMessage never
	 * changes it, so callers keep it in step through the increment and decrement methods.
	 */
	private AtomicInteger unreadInboxMessagesCounter;
	/**
	 * The OAuth bean, photo and shift list are held only in memory and are gone after the process
	 * restarts.
	 */
	private OauthRequest oauthBean;
	private WorkerPhotoResponse.WorkerPhoto photo;

	private List<ShiftMessage> lastShiftList;


	/**
	 * Null means no item is pending. A stored value of 0 is read back as null by
	 * recoverPreferences.
	 */
	private Long lastJobItemStarted;
	private static SharedPreferencesManager sInstance;
	private AppConfigsRequest mAppConfigsRequest;
	/**
	 * Holds whatever setMode stores. Nothing here checks it against PROD_MODE or QAS_MODE, and it
	 * starts at 0.
	 */
	private int mode;

	public void setMode(int mode){
		this.mode = mode;
	}
        
	public int getMode(){
		return this.mode;
	}
        
	private SharedPreferencesManager(Context context) {
		mContext = context;
		// The handle is closed in the finally block before any preference work, because later
		// helpers open their own handles.
		SQLiteDatabase db = openOrCreateDatabase();

		try {
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS geofence (id integer NOT NULL  PRIMARY KEY autoincrement, lat real NOT NULL, lon real NOT NULL," +
							" radius real NOT NULL, event_types integer NOT NULL, received real NOT NULL, expiration real, external_id integer, loitering intenger default(0), created integer );");
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS geofence_param (id integer NOT NULL PRIMARY KEY autoincrement, fence_id intenger NOT NULL, event_type integer NOT NULL, " +
							"action_id integer NOT NULL, params text, fired integer default(0) );");
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS inbox (id integer NOT NULL  PRIMARY KEY autoincrement, value text NOT NULL, received real default" +
							" (datetime('now', 'localtime')), visualized integer default (0), type integer );");
			db.execSQL("CREATE TABLE IF NOT EXISTS jobs (id integer NOT NULL  PRIMARY KEY,value text NOT NULL);");
			db.execSQL("CREATE TABLE IF NOT EXISTS login (id integer NOT NULL  PRIMARY KEY,value text NOT NULL);");
			db.execSQL("CREATE TABLE IF NOT EXISTS availability (id integer NOT NULL  PRIMARY KEY,value text NOT NULL);");
			db.execSQL("CREATE TABLE IF NOT EXISTS tracking (id integer NOT NULL  PRIMARY KEY,value text NOT NULL);");
		} catch (Exception e) {

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			// The legacy migration needs to run before recoverPreferences, and this editor only
			// applies the key removals queued by tryLegacyPreferences. recoverPreferences uses its
			// own editor.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			tryLegacyPreferences(prefs, editor);
			recoverPreferences(prefs);
			editor.apply();
		}
		// Runs after the tables exist, so the count reads the inbox table created above. If it
		// fails, the counter starts at 0.
		initUnreadInboxMessagesCounter();
	}

	/**
	 * If Context.openOrCreateDatabase throws, the same file name is opened by an explicit path
	 * under the app's files directory. The caller owns the returned handle and must close it.
	 */
	private SQLiteDatabase openOrCreateDatabase() {
		SQLiteDatabase db;
		try {
			db = mContext.openOrCreateDatabase("NormemexDB", Context.MODE_PRIVATE, null);

		} catch (Exception e) {
			String path = mContext.getFilesDir().getPath() + File.separator + "NormemexDB";
			File fl = new File(path);
			db = SQLiteDatabase.openOrCreateDatabase(fl, null);
		}
		return db;
	}
	public String getLastJobListArrived() {
		return lastJobListArrived;
	}

    /**
     * True when no country is stored or when the stored code equals "BR" exactly. For example,
     * "MX" gives false, an unset value gives true, and "br" gives false because the comparison is
     * case-sensitive.
     */
    public boolean isBrazil(){
        return (this.getUserCountry() == null || this.brazilCode() == null || this.getUserCountry().equals(this.brazilCode()));
    }

	public void setLastJobListArrived(String lastJobListArrived) {
		this.lastJobListArrived = lastJobListArrived;
	}

	/**
	 * Each call builds a new instance and replaces the old one, so table creation, the legacy
	 * migration and the job list load all run again.
	 */
	public static void initialize(Context context) {
		sInstance = new SharedPreferencesManager(context);
	}

	public static boolean isInitialized() {
		return sInstance != null ? true : false;
	}

	/**
	 * When initialize has not been called, this logs an error and returns null, so the caller gets
	 * the NullPointerException.
	 */
	public static SharedPreferencesManager shared() {
		if (sInstance == null) {
			Log.e(SharedPreferencesManager.class.getSimpleName(), "Inicialize o componente antes");
		}
		return sInstance;
	}

	/**
	 * Restores the pending job item and the job list. A job list still stored under the old
	 * preference key takes priority over the jobs table.
	 */
	private void recoverPreferences(SharedPreferences prefs) {

		lastJobItemStarted = prefs.getLong("JOB_ITEM_SELECTED_TO_START", 0);
		if (lastJobItemStarted == 0) lastJobItemStarted = null;

		String jbl = prefs.getString("br.com.solvovia.ilocate.app.PREFERENCE_JOB_LIST", null);

		if (jbl == null) {
			jbl = getFirstValueDB("jobs");
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("br.com.solvovia.ilocate.app.PREFERENCE_JOB_LIST");
			editor.apply();
		}

		mJobListRequest = GsonHelper.getInstance().parseString(jbl, JobListRequest.class);
	}

	private void tryLegacyPreferences(SharedPreferences prefs, SharedPreferences.Editor editor) {

		// Oldest format: separate keys are rebuilt into a LoginRequest and written to the login
		// table through setLoginBean, once: workerIdPref is removed with them. A non-numeric
		// workerIdPref throws NumberFormatException out of the constructor.
		String workerIdRecovered = prefs.getString("workerIdPref", null);
		if (workerIdRecovered != null) {
			LoginRequest loginBean = new LoginRequest();
			loginBean.getData().setWorkerId(Long.parseLong(workerIdRecovered));
			editor.remove("workerIdPref");

			final String userName = prefs.getString("normemex_user_name", null);
			if (userName != null) {
				loginBean.getData().setWorkerName(userName);
				editor.remove("normemex_user_name");
			}

			final String normemexOlPhone = prefs.getString("normemex_ol_phone", null);
			if (normemexOlPhone != null) {
				loginBean.getData().setWorkerOlPhone(normemexOlPhone);
				editor.remove("normemex_ol_phone");
			}

			final String normemexBasePhone = prefs.getString("normemex_base_phone", null);
			if (normemexBasePhone != null) {
				loginBean.getData().setWorkerBasePhone(normemexBasePhone);
				editor.remove("normemex_base_phone");
			}

			// These three flags default to false when absent, and their keys are removed whether
			// or not they existed.
			final Boolean normemexDiscCook = prefs.getBoolean("normemex_disc_cook", Boolean.FALSE);
			loginBean.getData().setWorkerDiskCook(normemexDiscCook);
			editor.remove("normemex_disc_cook");

			final Boolean restrictedModeActivated = prefs.getBoolean("restricted_mode_activated", Boolean.FALSE);
			loginBean.getData().setRESTRICTED_MODE(restrictedModeActivated);
			editor.remove("restricted_mode_activated");

			final Boolean showExternalId = prefs.getBoolean("show_external_id", Boolean.FALSE);
			loginBean.getData().setDISPATCHER_COL_ENTREGA(showExternalId);
			editor.remove("show_external_id");

			// Writes the rebuilt bean to the login table before the constructor closes, so later
			// getLoginBean calls find it there.
			setLoginBean(loginBean);

		} else {

			String lg = prefs.getString("br.com.solvovia.ilocate.app.PREFERENCE_LOGIN", null);

			if (lg == null) {
				lg = getFirstValueDB("login");
			} else {
				editor.remove("br.com.solvovia.ilocate.app.PREFERENCE_LOGIN");
				insertOrUpdateDB("login", lg);
			}

			if (lg != null) {
				LoginRequest login = GsonHelper.getInstance().parseString(lg, LoginRequest.class);

				if (login != null) {
					mLoginBean = login;
				}
			}
		}
	}

	/**
	 * Returns column 1 of the first row, which is the value column in the single-row tables (id is
	 * column 0). It returns null when the table is empty or the query fails. The table name is
	 * concatenated into the SQL, and callers pass only fixed names.
	 */
	private synchronized String getFirstValueDB(String tableName) {
		Cursor rs = null;
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = openOrCreateDatabase();
			String query = "SELECT * FROM " + tableName;
			rs = SQLiteInstrumentation.rawQuery(db, query, null);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				result = rs.getString(1);
			}

		} catch (Exception ex) {

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Save last bonus message for later use
	 *
	 * @param bonusMessage The message to save
	 */
	public void saveBonusMessage(String bonusMessage) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("bonus", bonusMessage);
		editor.apply();
	}

	/**
	 * Get the last bonus message stored in preferences
	 *
	 * @return BonusMessage
	 */
	public BonusMessage getBonusMessage() {
		// Returns null when nothing is stored or when the JSON fails to parse.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		BonusMessage bonusMessage = null;

		String lr = prefs.getString("bonus", null);

		if (lr != null) {
			try {
				bonusMessage = GsonHelper.getInstance().parseString(lr, BonusMessage.class);
			} catch (Exception ex) {

			}
		}

		return bonusMessage;
	}

	/**
	 * Updates the row when the message already has a non-zero id, otherwise inserts it. Every
	 * error, including a null received date, is swallowed.
	 */
	public synchronized void saveInboxMessage(InboxMessage inboxMessage) {
		SQLiteDatabase db = null;
		try {
			db = openOrCreateDatabase();
			ContentValues cv = new ContentValues();
			cv.put("value", inboxMessage.getValue());
			cv.put("received", inboxMessage.getReceived().getTime());
			cv.put("type", inboxMessage.getType());
			cv.put("visualized", inboxMessage.getVisualized() ? 1 : 0);

			// For an existing row, the value column is replaced with the JSON of getMessage(),
			// overriding the getValue() put above. A new row keeps getValue().
			if (inboxMessage.getId() != 0L) {
				String messageJson = GsonHelper.getInstance().toJson(inboxMessage.getMessage());
				cv.put("id", inboxMessage.getId());
				cv.put("value", messageJson);
				String[] idinho = {Long.toString(inboxMessage.getId())};
				SQLiteInstrumentation.update(db, "inbox", cv, "id=?", idinho);
			} else {
				// The generated row id is written back onto the message, so a second save of the
				// same object updates it instead of inserting a duplicate.
				inboxMessage.setId(SQLiteInstrumentation.insert(db, "inbox", null, cv));
			}

		} catch (Exception ex) {

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	/**
	 * Looks up one geofence by local id, external id or both. When both are given, both must match
	 * the same row. Only the first matching row is returned, or null when nothing matches or the
	 * query fails.
	 */
	public synchronized SouNormemexGeofence findGeofence(final Long geofenceId, final Long externalId) {
		if (externalId == null && geofenceId == null) {
			throw new IllegalArgumentException();
		}
		Cursor rs = null;
		SQLiteDatabase db = null;
		SouNormemexGeofence sg = null;
		String query = "SELECT * FROM geofence WHERE ";
		String[] argHsh = null;
		if (externalId != null && geofenceId != null) {
			argHsh = new String[2];
			argHsh[0] = geofenceId.toString();
			argHsh[1] = externalId.toString();
			query += " id = ? and external_id = ?";
		} else if (externalId != null) {

			argHsh = new String[1];
			argHsh[0] = externalId.toString();
			query += " external_id = ?";
		} else {
			argHsh = new String[1];
			argHsh[0] = geofenceId.toString();
			query += " id = ?";
		}

		try {
			db = openOrCreateDatabase();
			rs = SQLiteInstrumentation.rawQuery(db, query, argHsh);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				sg = new SouNormemexGeofence();
				sg.setId(rs.getLong(rs.getColumnIndex("id")));
				sg.setLatitude(rs.getDouble(rs.getColumnIndex("lat")));
				sg.setLongitude(rs.getDouble(rs.getColumnIndex("lon")));
				sg.setRadius(rs.getFloat(rs.getColumnIndex("radius")));
				sg.setExternalId(rs.getLong(rs.getColumnIndex("external_id")));
				sg.setEventTypes(rs.getInt(rs.getColumnIndex("event_types")));
				sg.setReceived(rs.getLong(rs.getColumnIndex("received")));
				sg.setExpiration(rs.getLong(rs.getColumnIndex("expiration")));
				sg.setLoitering(rs.getInt(rs.getColumnIndex("loitering")));
				sg.setCreated(rs.getInt(rs.getColumnIndex("created")) == 1);
			}

		} catch (Exception ex) {
			Log.e("GEOFENCE", "Error while retrieving", ex);
		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}

			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return sg;
	}

	/**
	 * Writes the geofence first, then its parameters. The parameters need the geofence's id, which
	 * an insert has just assigned. There is no transaction, so an error part way through leaves
	 * the earlier rows in place and returns false.
	 */
	public synchronized boolean saveGeofence(final SouNormemexGeofence geofence, List<GeofenceEventParam> parameters) {
		SQLiteDatabase db = null;
		boolean res = false;

		try {
			db = openOrCreateDatabase();
			ContentValues cv = new ContentValues();
			cv.put("lat", geofence.getLatitude());
			cv.put("lon", geofence.getLongitude());
			cv.put("radius", geofence.getRadius());
			cv.put("received", geofence.getReceived());
			cv.put("event_types", geofence.getEventTypes());
			cv.put("created", geofence.isCreated());
			// External id and expiration are put only when set. On update, an unset value leaves
			// the stored column unchanged.
			if (geofence.getExternalId() != null) {
				cv.put("external_id", geofence.getExternalId());
			}
			if (geofence.getExpiration() != null) {
				cv.put("expiration", geofence.getExpiration());
			}
			if (geofence.getId() != 0L) {
				cv.put("id", geofence.getId());
				String[] idinho = {Long.toString(geofence.getId())};
				SQLiteInstrumentation.update(db, "geofence", cv, "id=?", idinho);
			} else {
				long geofenceId = SQLiteInstrumentation.insert(db, "geofence", null, cv);
				geofence.setId(geofenceId);
			}

			if (parameters != null) {
				for (GeofenceEventParam param : parameters) {
					ContentValues pr = new ContentValues();
					pr.put("fence_id", geofence.getId());
					pr.put("event_type", param.getEventType());
					pr.put("action_id", param.getActionId());
					pr.put("params", param.getParams());
					// Each parameter follows the same rule as the geofence: a non-zero id updates
					// its row, otherwise it is inserted and receives the new row id.
					if (param.getId() != 0L) {
						pr.put("id", param.getId());
						String[] idinho = {Long.toString(param.getId())};
						SQLiteInstrumentation.update(db, "geofence_param", pr, "id=?", idinho);
					} else {
						param.setId(SQLiteInstrumentation.insert(db, "geofence_param", null, pr));

					}
				}
			}

			res = true;
		} catch (Exception ex) {

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return res;
	}

	public List<InboxMessage> getUnreadInboxMessages() {
		return getInboxMessages("where visualized = 0");
	}

	/**
	 * Checks twice under the instance lock so the count query runs only once, even if two threads
	 * reach it.
	 */
	private void initUnreadInboxMessagesCounter() {
		if (unreadInboxMessagesCounter == null) {
			synchronized (this) {
				if (unreadInboxMessagesCounter == null) {
					Cursor rs = null;
					SQLiteDatabase db = null;
					int result = 0;

					try {
						db = openOrCreateDatabase();
						rs = SQLiteInstrumentation.rawQuery(db, "select count(id) from inbox where visualized = 0", null);

						// A failed query leaves result at 0, so the counter then starts from zero
						// instead of the real unread count.
						if (rs != null && !rs.isClosed()) {
							rs.moveToFirst();
							if (rs.getCount() > 0) {
								result = rs.getInt(0);
							}
						}
					} catch (Exception ex) {

					} finally {
						if (rs != null && !rs.isClosed()) {
							rs.close();
						}
						if (db != null && db.isOpen()) {
							db.close();
						}
					}

					unreadInboxMessagesCounter = new AtomicInteger(result);
				}
			}
		}
	}

	public int getUnreadInboxMessagesCount() {
		return unreadInboxMessagesCounter.get();
	}

	/**
	 * Only changes memory, not the visualized column. After a restart, the count is rebuilt from
	 * the table.
	 */
	public int incrementAndGetInboxMessagesCount() {
		return unreadInboxMessagesCounter.incrementAndGet();
	}

	public int decrementAndGetInboxMessagesCount() {
		return unreadInboxMessagesCounter.decrementAndGet();
	}

	/**
	 * The constraints string is appended to the SQL as is, so it must be a complete clause such as
	 * a where or an order by. The public callers pass fixed text.
	 */
	private synchronized List<InboxMessage> getInboxMessages(String constraints) {
		String query = "SELECT * FROM inbox";
		List<InboxMessage> lista = new ArrayList<>();
		Cursor rs = null;
		SQLiteDatabase db = null;
		if (constraints != null) {
			query += " " + constraints;
		}

		try {
			db = openOrCreateDatabase();
			rs = SQLiteInstrumentation.rawQuery(db, query, null);

			if (rs != null && !rs.isClosed()) {
				// The cursor is moved first and the count is checked next, so an empty table skips
				// the do-while. An error part way through returns the rows read so far.
				rs.moveToFirst();

				if (rs.getCount() > 0) {
					do {
						InboxMessage ms = new InboxMessage();
						ms.setId(rs.getInt(rs.getColumnIndex("id")));
						ms.setMessage(rs.getString(rs.getColumnIndex("value")), rs.getInt(rs.getColumnIndex("type")));
						// Received is read back as epoch milliseconds, matching how
						// saveInboxMessage stores getTime().
						ms.setReceived(new Date(rs.getLong(rs.getColumnIndex("received"))));
						ms.setVisualized((rs.getInt(rs.getColumnIndex("visualized")) == 1));
						lista.add(ms);
						rs.moveToNext();
					} while (!rs.isAfterLast());
				}
			}

		} catch (Exception ex) {

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return lista;
	}

	public List<InboxMessage> getInboxMessages() {
		// Returns at most the 100 newest messages, newest first by received time.
		return getInboxMessages("order by received desc limit 100");
	}

	/**
	 * Clears the stored and cached service configs and also deletes every row of the login table.
	 * The cached mLoginBean is not cleared, so getLoginBean keeps returning it until it is cleared
	 * or the process restarts.
	 */
	public synchronized void removeAppConfigs() {
		SQLiteDatabase db = null;
		try {
			db = openOrCreateDatabase();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("serviceConfigs");
			mAppConfigsRequest = null;
			editor.apply();
			SQLiteInstrumentation.delete(db, "login", null, null);
		} catch (Exception ex) {

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public synchronized void removeLoginBean() {
		SQLiteDatabase db = null;
		try {
			db = openOrCreateDatabase();
			SQLiteInstrumentation.delete(db, "login", null, null);
		} catch (Exception ex) {

		} finally {
			// Runs in finally, so the old preference key and the cache are cleared even if the
			// table delete failed. In that case, the next getLoginBean reloads the row that is
			// still in the table.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("br.com.solvovia.ilocate.app.PREFERENCE_LOGIN");
			mLoginBean = null;
			editor.apply();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Reloads from the login table only while the cache is null. An empty table or unparsable JSON
	 * returns null and tries again on the next call.
	 */
	public LoginRequest getLoginBean() {
		if (mLoginBean == null) {

			String lg = getFirstValueDB("login");
			if (lg != null) {

				LoginRequest login = GsonHelper.getInstance().parseString(lg, LoginRequest.class);

				if (login != null) {
					mLoginBean = login;
				}
			}
		}
		return mLoginBean;
	}

	/**
	 * The table is written before the cache. A failed write is swallowed, so the cache can then
	 * hold a login that the next restart will not see.
	 */
	public void setLoginBean(LoginRequest loginBean) {
		insertOrUpdateDB("login", GsonHelper.getInstance().toJson(loginBean));
		mLoginBean = loginBean;
	}

	/**
	 * Keeps the table at a single row: it inserts when the table is empty, otherwise runs an
	 * UPDATE with no WHERE clause, which rewrites every row. The new row's id comes from SQLite
	 * because only value is given.
	 */
	private synchronized void insertOrUpdateDB(String tableName, String str) {
		Cursor rs = null;
		SQLiteDatabase db = null;

		try {
			db = openOrCreateDatabase();
			String query = "SELECT * FROM " + tableName;
			rs = SQLiteInstrumentation.rawQuery(db, query, null);

			if (rs.getCount() == 0) {
				String query2 = "INSERT INTO " + tableName + " (value) VALUES (?)";
				db.execSQL(query2, new Object[]{str});
			} else {
				String query2 = "UPDATE " + tableName + " SET value=?";
				db.execSQL(query2, new Object[]{str});
			}
		} catch (Exception ex) {

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public JobListRequest getJobListRequest() {
		return mJobListRequest;
	}

	/**
	 * The cache is set before the write, so it holds the new list even if persisting fails.
	 */
	public void updateJobListRequest(JobListRequest jobListRequest) {
		mJobListRequest = jobListRequest;
		insertOrUpdateDB("jobs", GsonHelper.getInstance().toJson(jobListRequest));
	}

	/**
	 * When both the incoming and cached requests have data, the incoming job list is replaced by
	 * JobsBO.mergeJobLists of the cached and incoming lists. Otherwise the incoming request
	 * replaces the cache as is. A null request throws.
	 */
	public synchronized void setJobListRequest(final JobListRequest jobListRequest, Activity activity) {
		if (jobListRequest.getData() != null) {
			if (mJobListRequest != null && mJobListRequest.getData() != null) {

				jobListRequest
						.getData()
						.setJobList(
								JobsBO.mergeJobLists(mJobListRequest.getData().getJobList(), jobListRequest.getData().getJobList(),
										activity));
			}
		}
		updateJobListRequest(jobListRequest);
	}

	/**
	 * Finds the cached job with the same id and moves the passed job to the end of the cached list
	 * in its place. Inside the passed job, the item equal to the cached one is removed and jobItem
	 * is appended. The loops break right after changing a list, so their iterators never advance
	 * over a modified list. With no matching job, the list is saved unchanged.
	 */
	public void commitJobList(Job job, JobItem jobItem) {
		for (Job jobNow : mJobListRequest.getData().getJobList()) {
			if (jobNow.getId().equals(job.getId())) {
				for (JobItem jobItemNow : jobNow.getJobItemList()) {
					if (jobItemNow.getId().equals(jobItem.getId())) {
						job.getJobItemList().remove(jobItemNow);
						job.getJobItemList().add(jobItem);
						break;
					}
				}
				mJobListRequest.getData().getJobList().remove(jobNow);
				mJobListRequest.getData().getJobList().add(job);

				break;
			}
		}
		updateJobListRequest(mJobListRequest);
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case, so an empty table or a failed read
	 * yields false. That false is then cached and never reread.
	 */
	public Boolean getAvailability() {
		if (mAvailability == null) {

			String av = getFirstValueDB("availability");
			mAvailability = Boolean.valueOf(av);
		}
		return mAvailability;
	}

	/**
	 * A null argument throws in toString before anything is stored or cached.
	 */
	public void setAvailability(Boolean availability) {
		insertOrUpdateDB("availability", availability.toString());
		mAvailability = availability;
	}

	@Deprecated
	public Tracking getLastLocation() {
		Tracking result;
		if (TrackingQueue.getInstance().getNewest() != null)
			result = TrackingQueue.getInstance().getNewest().getTracking(mContext);
		else {
			if (mLocation == null) {

				String lt = getFirstValueDB("tracking");
				mLocation = GsonHelper.getInstance().parseString(lt, Tracking.class);
			}
			result = mLocation;
		}
		return result;
	}

	public void setLastLocation(Tracking lastLocation) {
		insertOrUpdateDB("tracking", GsonHelper.getInstance().toJson(lastLocation));

		mLocation = lastLocation;
	}

	/**
	 * Kept in its own "deltaTime" preference file, not the default one, and defaults to 0 when
	 * never set.
	 */
	public Long getDeltaTime() {
		if (mDeltaTime == null) {
			SharedPreferences prefs = mContext.getSharedPreferences("deltaTime", Context.MODE_PRIVATE);
			mDeltaTime = prefs.getLong("delta", 0L);

		}

		return mDeltaTime;
	}

	/**
	 * A null value throws on unboxing in putLong, after the cache has already been set to null but
	 * before apply runs.
	 */
	public void setDeltaTime(Long mDeltaTime) {
		SharedPreferences prefs = mContext.getSharedPreferences("deltaTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("delta", mDeltaTime);
		this.mDeltaTime = mDeltaTime;
		editor.apply();
	}

	/**
	 * Stored as a string, so an absent key parses as false.
	 */
	public Boolean getProfileSentToLocalytics() {

		if (mProfileSentToLocalytics == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String var = prefs.getString("profile_sent_to_localytics", "");
			mProfileSentToLocalytics = Boolean.valueOf(var);
		}

		return mProfileSentToLocalytics;
	}

	public void setProfileSentToLocalytics(Boolean profileSentToLocalytics) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("profile_sent_to_localytics", String.valueOf(profileSentToLocalytics));
		editor.apply();
		mProfileSentToLocalytics = profileSentToLocalytics;
	}


	public Boolean getHideMap() {
		if (mHideMap == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String var = prefs.getString("hide_map", "");
			mHideMap = Boolean.valueOf(var);
		}
		return mHideMap;
	}

	public void setHideMap(Boolean hideMap) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("hide_map", hideMap.toString());
		editor.apply();
		mHideMap = hideMap;
	}

	/**
	 * Falls back to 0.5 when nothing is stored. Otherwise the string is parsed, so "0.8" gives
	 * 0.8f and a non-numeric value throws NumberFormatException.
	 */
	public Float getVolume() {
		if (mVolume == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String var = prefs.getString("volume", "");
			if(var == null || var.equals("")){
				mVolume = 0.5f;
			}else{
				mVolume = Float.parseFloat(var);
			}

		}
		return mVolume;
	}

	public void setVolume(Float volume) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("volume", volume.toString());
		editor.apply();
		mVolume = volume;
	}

	/**
	 * Maps an empty stored value to null. Once the cache holds "", the preferences are not read
	 * again and each call returns null until setURL_HOST is called.
	 */
	public String getURL_HOST() {
		if (mURL_HOST == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			mURL_HOST = prefs.getString("urlhost", "");
		}
		if (mURL_HOST != null && mURL_HOST.length() > 0) {
			return mURL_HOST;
		} else {
			return null;
		}
	}

	public void setURL_HOST(String url_host) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("urlhost", url_host);
		editor.apply();
		mURL_HOST = url_host;
	}

	/**
	 * With nothing stored, this returns a Timestamp at epoch 0, so every message counts as newer
	 * than the last read one.
	 */
	public Timestamp getChatDateOfLastReadMessage() {
		if (chatDateOfLastReadMessage == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			long lastTimestamp = prefs.getLong("CHAT_LAST_READ_MESSAGE_TIMESTAMP", 0);
			chatDateOfLastReadMessage = new Timestamp(lastTimestamp);
		}

		return chatDateOfLastReadMessage;
	}


	public void setChatDateOfLastReadMessage(Timestamp timestamp) {
		this.chatDateOfLastReadMessage = timestamp;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prefs.edit().putLong("CHAT_LAST_READ_MESSAGE_TIMESTAMP", timestamp.getTime()).apply();
	}

	/**
	 * Returns null when the key is absent or empty, so isBrazil then treats the user as Brazilian.
	 */
	public String getUserCountry() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_country", "").length() > 0 ? PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_country", "") : null;
    }

	public void setUserCountry(String country) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user_country", country);
		editor.apply();
    }

    public static String brazilCode(){
        return "BR";
    }

    public static String mexicoCode(){
        return "MX";
    }

	public void setOauthBean(OauthRequest oauthBean) {
		this.oauthBean = oauthBean;
	}

	public OauthRequest getOauthBean() {
		return oauthBean;
	}

	/**
	 * Generated on the first call and persisted, so later calls return the same id. The lock keeps
	 * two concurrent first calls from each generating an id.
	 */
	public synchronized String getUUID() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String uuidString = prefs.getString("UUID", "");
		if (uuidString.equals("")){
			uuidString = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UUID", uuidString);
			editor.apply();
		}
		return uuidString;
	}

	/**
	 * Null removes the key instead of storing a value. Because recoverPreferences maps 0 to null,
	 * storing 0 is read back as null after a restart.
	 */
	public void setLastJobItemStarted(Long jobItemId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		if (jobItemId == null) {
			editor.remove("JOB_ITEM_SELECTED_TO_START");
		} else {
			editor.putLong("JOB_ITEM_SELECTED_TO_START", jobItemId);
		}
		editor.apply();
		this.lastJobItemStarted = jobItemId;
	}

	public Long getLastJobItemStarted() {
		return lastJobItemStarted;
	}

	public List<ShiftMessage> getLastShiftList() {
		return lastShiftList;
	}

	public void setLastShiftList(List<ShiftMessage> lastShiftList) {
		this.lastShiftList = lastShiftList;
	}

	public void setPhoto(WorkerPhotoResponse.WorkerPhoto photo) {
		this.photo = photo;
	}

	public WorkerPhotoResponse.WorkerPhoto getPhoto() {
		return this.photo;
	}

	/**
	 * Returns the parameters of one fence, filtered by event type only when ev is non-null. Errors
	 * yield an empty or partial list.
	 */
	public synchronized List<GeofenceEventParam> getGeofenceParams(String id, Integer ev) {
		String query = "SELECT * FROM geofence_param WHERE fence_id = ? ";
		Cursor rs = null;
		SQLiteDatabase db = null;
		List<GeofenceEventParam> lista = new ArrayList<>();
		try {
			db = openOrCreateDatabase();

			if(ev != null){
				query += "AND event_type = ?";
				String[] argHsh = new String[]{id, ev.toString()};
				rs = SQLiteInstrumentation.rawQuery(db, query, argHsh);
			}else{
				String[] argHsh = new String[]{id};
				rs = SQLiteInstrumentation.rawQuery(db, query, argHsh);
			}

			if (rs != null && !rs.isClosed()) {
				rs.moveToFirst();

				if (rs.getCount() > 0) {
					do {
						GeofenceEventParam prm = new GeofenceEventParam();
						prm.setId(rs.getInt(rs.getColumnIndex("id")));
						prm.setActionId(rs.getInt(rs.getColumnIndex("action_id")));
						prm.setValue(rs.getString(rs.getColumnIndex("params")));
						prm.setGeofenceId(rs.getLong(rs.getColumnIndex("fence_id")));
						prm.setEventType(rs.getInt(rs.getColumnIndex("event_type")));
						lista.add(prm);
						rs.moveToNext();
					} while (!rs.isAfterLast());
				}
			}

		} catch (Exception ex) {

		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return lista;
	}

	/**
	 * Compares expiration with the current time in Unix seconds, so expirations must be stored in
	 * seconds for this to delete the right rows. Rows with a null expiration are kept, because a
	 * comparison with NULL is never true.
	 */
	public synchronized void deleteExpiredGeofences() {
		String query = "DELETE FROM geofence WHERE expiration < strftime('%s','now')";
		Cursor rs = null;
		SQLiteDatabase db = null;

		try {
			db = openOrCreateDatabase();
			rs = SQLiteInstrumentation.rawQuery(db, query, null);
			// the statement only runs once the cursor is stepped
			rs.moveToFirst();

		} catch (Exception ex) {
			Log.e("GEOFENCE", "Erro na delecao", ex);
		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Selects fences that expire later than now in Unix seconds, plus those with no expiration. A
	 * fence whose expiration equals the current second is neither returned here nor deleted by
	 * deleteExpiredGeofences.
	 */
	public synchronized List<SouNormemexGeofence> findPendingGeofences() {
		String query = "SELECT * FROM geofence WHERE expiration > strftime('%s','now') or expiration is null";
		Cursor rs = null;
		SQLiteDatabase db = null;
		List<SouNormemexGeofence> lista = new ArrayList<>();
		try {
			db = openOrCreateDatabase();
			rs = SQLiteInstrumentation.rawQuery(db, query, null);

			if (rs != null && !rs.isClosed()) {
				rs.moveToFirst();

				if (rs.getCount() > 0) {
					do {
						SouNormemexGeofence sg = new SouNormemexGeofence();
						sg.setId(rs.getLong(rs.getColumnIndex("id")));
						sg.setLatitude(rs.getDouble(rs.getColumnIndex("lat")));
						sg.setLongitude(rs.getDouble(rs.getColumnIndex("lon")));
						sg.setRadius(rs.getFloat(rs.getColumnIndex("radius")));
						sg.setExternalId(rs.getLong(rs.getColumnIndex("external_id")));
						sg.setEventTypes(rs.getInt(rs.getColumnIndex("event_types")));
						sg.setReceived(rs.getLong(rs.getColumnIndex("received")));
						sg.setExpiration(rs.getLong(rs.getColumnIndex("expiration")));
						sg.setLoitering(rs.getInt(rs.getColumnIndex("loitering")));
						sg.setCreated(rs.getInt(rs.getColumnIndex("created")) == 1);

						lista.add(sg);
						rs.moveToNext();
					} while (!rs.isAfterLast());
				}
			}

		} catch (Exception ex) {
			Log.e("GEOFENCE", "Erro na consulta", ex);
		} finally {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return lista;
	}

}
