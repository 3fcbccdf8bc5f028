/*
 * Inbox screen that installs InboxListFragment under the tag "inboxlist". On each start it runs a
 * loader that delivers stored InboxMessages, drops expired ones and hands the rest to the
 * fragment. While resumed it is registered on EventBus, so messages posted by CommunicationParser
 * are prepended to the list with a toast. Tapping a row shows its content through the inherited
 * showContent. Stopping the activity unregisters it and finishes it.
 */
package br.com.solvovia.ilocate.app.communication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.model.communication.InboxMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity que exibe a lista de mensagens da inbox
 */
public class InboxActivity extends CommunicationActivity implements OnInboxMessageClickListener, LoaderManager.LoaderCallbacks<List<InboxMessage>> {

    /**
     * Adiciona a nova mensagem recebida via EventBus e atualiza a lista
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setIncoming(InboxMessage message) {
        // If the list fragment is not attached, the event is ignored: nothing is added and no
        // toast appears.
        Fragment f = getSupportFragmentManager().findFragmentByTag("inboxlist");
        if (f != null) {
            ((InboxListFragment) f).addIncoming(message);
            Toast.makeText(this, "1 nova mensagem", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(Bundle bundle, int position) {
        showContent(bundle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragment(new InboxListFragment(), "inboxlist");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with id 0, so a restart does not create a second
        // one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing on stop closes the screen whenever it leaves the foreground instead of keeping
        // it in the back stack.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * LOADERS
     */

    @Override
    public Loader<List<InboxMessage>> onCreateLoader(int id, Bundle args) {
        return new InboxAsyncTaskLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<InboxMessage>> loader, List<InboxMessage> data) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("inboxlist");
        // Filtering runs even when the fragment is missing, so expired messages are still marked
        // read.
        List<InboxMessage> validMessages = getValidMessages(data);
        if (f != null) {
            ((InboxListFragment) f).loadMessages(validMessages);
        }
    }

    /**
     * Expired messages are marked read as a side effect, each with an empty bundle passed to
     * markAsRead.
     */
    private List<InboxMessage> getValidMessages(List<InboxMessage> messages) {
        List<InboxMessage> validMessages = new ArrayList<>();
        for (InboxMessage message : messages) {
            if (displayMessage(message)) validMessages.add(message);
            else {
                /* marca como lida */
                markAsRead(message, new Bundle());
            }
        }

        return validMessages;
    }

    /**
     * A message with no display time never expires. Otherwise it stays visible for that many hours
     * after it was received: received at 10:00 with displayTime 3, it shows until just before
     * 13:00. A null message or payload counts as expired.
     */
    private boolean displayMessage(InboxMessage message) {
        boolean displayMessage = false;
        if (message != null && message.getMessage() != null) {
            Integer displayTime = message.getMessage().getDisplayTime();
            if (displayTime == null) displayMessage = true;
            else {
                Date receivedDate = message.getReceived();
                Calendar cal = Calendar.getInstance();
                cal.setTime(receivedDate);
                cal.add(Calendar.HOUR_OF_DAY, displayTime);
                Date expirationDate = cal.getTime();

                Date currentDate = new Date();
                // before() is strict, so at the exact expiry instant the message is already
                // hidden.
                displayMessage = currentDate.before(expirationDate);
            }
        }

        return displayMessage;
    }

    @Override
    public void onLoaderReset(Loader<List<InboxMessage>> loader) {

    }
}
