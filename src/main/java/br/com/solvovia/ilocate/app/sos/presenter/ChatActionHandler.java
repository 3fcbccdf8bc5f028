/*
 * Opens the chat through the shared ChatHelper, passing the notes string fixed at construction.
 */
package br.com.solvovia.ilocate.app.sos.presenter;

import android.content.Context;

import br.com.solvovia.ilocate.app.util.chat.ChatHelper;

class ChatActionHandler implements ActionHandler {

    private String chatNotes;

    ChatActionHandler(String chatNotes) {
        this.chatNotes = chatNotes;
    }

    @Override
    public void perform(Context context) {
        // Every call sends the same notes given to the constructor.
        ChatHelper.shared().showChat(context, chatNotes);

    }
}
