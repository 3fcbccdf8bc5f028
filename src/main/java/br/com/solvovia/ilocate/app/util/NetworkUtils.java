/*
 * Reads device connectivity state through Android system services: whether the active network is
 * connected, whether airplane mode is on, the mobile signal level and the mobile network type.
 * isOnline, getSignalQuality and getNetworkType fall back to false, 0 or unknown when their system
 * service is missing. The two telephony methods also catch the SecurityException thrown when a
 * permission is missing.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is only connecting counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isAirPlaneModeOn(Context context) {
        // The setting moved to Settings.Global in API 17; a missing value counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        // Before API 17 the same flag is read from Settings.System.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Level of the mobile signal, from 0 (none or unknown) to 4 (great).
     */
    public static int getSignalQuality(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return 0;
        }
        try {
            // From API 28 the manager gives the overall level directly, already on the 0 to 4
            // scale; a null strength gives 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SignalStrength strength = tm.getSignalStrength();
                return strength != null ? strength.getLevel() : 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The registered cell's strength; the cell list needs the location permission.
                List<CellInfo> cells = tm.getAllCellInfo();
                if (cells != null) {
                    for (CellInfo cell : cells) {
                        // The first registered cell decides, and unregistered neighbour cells are
                        // skipped; with none registered the method falls through to 0.
                        if (cell.isRegistered()) {
                            return getLevel(cell);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the signal strength", e);
        }
        // Also reached on releases below API 17, which neither branch covers, so they always get
        // 0.
        return 0;
    }

    /**
     * Each cell family reports its own level on the same 0 to 4 scale; a family not listed here
     * gives 0.
     */
    private static int getLevel(CellInfo cell) {
        if (cell instanceof CellInfoLte) {
            return ((CellInfoLte) cell).getCellSignalStrength().getLevel();
        } else if (cell instanceof CellInfoGsm) {
            return ((CellInfoGsm) cell).getCellSignalStrength().getLevel();
        } else if (cell instanceof CellInfoCdma) {
            return ((CellInfoCdma) cell).getCellSignalStrength().getLevel();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) cell).getCellSignalStrength().getLevel();
        }
        return 0;
    }

    /**
     * One of the TelephonyManager.NETWORK_TYPE_* values (e.g. 13 for LTE); NETWORK_TYPE_UNKNOWN
     * when there is no mobile network or it cannot be read.
     */
    public static int getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            // The manager's value is returned unmapped.
            return tm.getNetworkType();
        } catch (SecurityException e) {
            // From target API 30 on, reading it needs READ_PHONE_STATE.
            Log.w(TAG, "No permission to read the network type", e);
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
