package br.com.solvovia.ilocate.app.communication;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.List;

/**
 * Carrega as mensagens da inbox do banco local (as 100 mais recentes) fora da thread principal.
 */
public class InboxAsyncTaskLoader extends AsyncTaskLoader<List<InboxMessage>> {

    public InboxAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached: every start reads the table again.
        forceLoad();
    }

    @Override
    public List<InboxMessage> loadInBackground() {
        return SharedPreferencesManager.shared().getInboxMessages();
    }
}
