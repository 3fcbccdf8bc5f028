package br.com.solvovia.ilocate.app.business;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.android.volley.Response;

import java.lang.ref.WeakReference;

/**
 * Business object que executa lógicas comuns ao processo de alteração de disponibilidade
 * de um colaborador
 *
 */
public class AvailabilityBO {

    //singleton instance
    private static AvailabilityBO sInstance;
    /**
     * Held weakly so the singleton does not keep the given context from being collected.
     */
    private final WeakReference<Context> mContext;

    private AvailabilityBO(Context appContext) {
        mContext = new WeakReference<>(appContext);
    }

    /**
     * Each call replaces any existing instance.
     */
    public static void initialize(Context appContext) {
        sInstance = new AvailabilityBO(appContext);
    }

    /**
     * Creates the instance on first use only. A later call with a different context returns the
     * existing instance.
     */
    public static AvailabilityBO shared(Context appContext) {
        if (sInstance == null) {
            initialize(appContext);
        }
        return  sInstance;
    }

    /**
     * Never creates the instance. If initialize was not called first, it logs an error and returns
     * null.
     */
    public static AvailabilityBO shared() {
        if (sInstance == null) {
            Log.e(AvailabilityBO.class.getSimpleName(), "Inicialize o componente antes");
        }
        return sInstance;
    }

    /**
     * Define se o colaborador está disponível ou não para efetuar entregas
     * @param isAvailable boolean indicando o status de disponibilidade
     */
    public void setAvailable(boolean isAvailable) {
        if(SharedPreferencesManager.shared() != null) {
            SharedPreferencesManager.shared().setAvailability(isAvailable);
        }
    }

    /**
     * Define se o colaborador está disponível ou não para efetuar entregas
     * e notifica a alteração por broadcast
     * @param isAvailable boolean indicando o status de disponibilidade
     * @param context contexto usado para enviar o broadcast
     */
    public void setAvailabilityAndBroadcast(boolean isAvailable, Context context) {
        // Neither stores nor broadcasts when the context or the preferences are missing.
        if(context == null || SharedPreferencesManager.shared() == null)
            return;

        SharedPreferencesManager.shared().setAvailability(isAvailable);

        Intent i = new Intent();
        // Receivers must register for this exact action string to see availability changes.
        i.setAction("br.com.normemex.broadcast.availabilityChanged");
        context.sendBroadcast(i);
    }

    /**
     * Define se o colaborador está disponível ou não para efetuar entregas,
     * através de um get request.
     * @param isAvailable boolean indicando o status de disponibilidade
     * @param responses listeners para a requisicao
     */
    public <T extends Response.Listener<String> & Response.ErrorListener> void setAvailable(boolean isAvailable, T responses) {

        // Sends nothing when no login is stored, because the URL needs the worker id.
        if (SharedPreferencesManager.shared().getLoginBean() == null)
            return;
        if (isAvailable) {
            this.becomeAvailable(responses);
        } else {
            becomeUnavailable(responses);
        }
    }

    /**
     * Only sends the GET request. The stored availability flag is not changed here.
     */
    private <T extends Response.Listener<String> & Response.ErrorListener> void becomeAvailable(T responses) {
        if (SharedPreferencesManager.shared() == null ||
                SharedPreferencesManager.shared().getLoginBean() == null) {
            return;
        }

        String requestUrl = RequestHelper
                .buildAvailabilityUrl(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString(), true);
        RequestHelper.shared().defaultStringGetRequest(requestUrl, responses);
    }

    private <T extends Response.Listener<String> & Response.ErrorListener> void becomeUnavailable(T responses) {
        if (SharedPreferencesManager.shared() == null ||
                SharedPreferencesManager.shared().getLoginBean() == null) {
            return;
        }

        String requestUrl = RequestHelper
                .buildAvailabilityUrl(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString(), false);
        RequestHelper.shared().defaultStringGetRequest(requestUrl, responses);
    }

    /** Verifica se está disponivel ou não
     * @return boolean indicando a disponibilidade
     */
    public boolean isAvailable() {

        // Reports unavailable while the preferences are not initialized.
        if(SharedPreferencesManager.shared() == null)
            return false;
        else
            return SharedPreferencesManager.shared().getAvailability();
    }
}
