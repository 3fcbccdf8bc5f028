package br.com.solvovia.ilocate.app.util.chat;

import android.content.Context;

/**
 * The support chat.
 */
public class ChatHelper {

    private static final ChatHelper instance = new ChatHelper();

    private Context context;

    public static ChatHelper shared() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
