/*
 * Shows one inbox message kept in the fragment's arguments, so the message is rebuilt when the
 * fragment is recreated. onCreateView picks a layout by message type. A CustomDialogMessage gets
 * its text and one button per answer; anything else gets a web page, or plain text when no URL
 * parses. update swaps the argument and redraws only the buttons. Each click hands the message,
 * dialog and button to the host activity when it implements OnDispatchActionListener.
 */
package br.com.solvovia.ilocate.app.communication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.communication.CustomDialogMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.model.communication.WebviewMessage;

import java.net.URL;
import java.util.List;

/**
 * Conteúdo de uma mensagem da inbox (argumento "inbox"): WEBVIEW abre a página da mensagem,
 * CUSTOM mostra o texto e um botão por resposta. O toque num botão vai para
 * OnDispatchActionListener.onDispatch da activity.
 */
public class InboxContentFragment extends Fragment {

    /**
     * The single key for the shown message; newInstance, getInboxMessage and update all use it.
     */
    static final String ARG_INBOX = "inbox";

    /**
     * Set only for custom messages; it stays null in the web layout, which makes bindButtons
     * return at once.
     */
    private LinearLayout buttonsContainer;
    /**
     * Set only in the web layout and released in onDestroyView.
     */
    private WebView webView;

    static InboxContentFragment newInstance(InboxMessage inboxMessage) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INBOX, inboxMessage);
        InboxContentFragment fragment = new InboxContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The message is read from the arguments on every call rather than kept in a field; this
     * returns null when no arguments were set.
     */
    InboxMessage getInboxMessage() {
        return getArguments() != null ? (InboxMessage) getArguments().getSerializable(ARG_INBOX) : null;
    }

    /**
     * Troca a mensagem exibida (por exemplo depois de respondida) e redesenha os botões.
     */
    void update(InboxMessage inboxMessage) {
        // Only the buttons are redrawn; the text and title set in onCreateView stay as they were.
        if (getArguments() != null) getArguments().putSerializable(ARG_INBOX, inboxMessage);
        bindButtons();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        InboxMessage inboxMessage = getInboxMessage();
        DialogMessage message = inboxMessage != null ? inboxMessage.getMessage() : null;

        View view;
        // A null message, or any type other than CustomDialogMessage, takes the web layout.
        if (message instanceof CustomDialogMessage) {
            view = inflater.inflate(R.layout.inbox_content_custom, container, false);
            buttonsContainer = (LinearLayout) view.findViewById(R.id.inbox_content_buttons);
            ((TextView) view.findViewById(R.id.inbox_content_text)).setText(message.getMsg());
            bindButtons();
        } else {
            view = inflater.inflate(R.layout.inbox_content_webview, container, false);
            webView = (WebView) view.findViewById(R.id.inbox_content_webview);
            TextView text = (TextView) view.findViewById(R.id.inbox_content_text);

            // A page loads only for a WebviewMessage whose getParsedUrl returns a URL; every other
            // case falls to the text branch.
            URL url = message instanceof WebviewMessage ? ((WebviewMessage) message).getParsedUrl() : null;
            if (url != null) {
                // Links open inside this page instead of leaving the app.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url.toString());
            } else {
                // Without a valid url only the text is shown.
                webView.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                // A null message passes null, which the TextView shows as empty text.
                text.setText(message != null ? message.getMsg() : null);
            }
        }

        ((TextView) view.findViewById(R.id.inbox_content_title))
                .setText(message != null ? message.getTitle() : null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references makes bindButtons a no-op if update is called after the view is
        // gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        buttonsContainer = null;
    }

    /**
     * Um botão por CustomDialogMessage.Button. Depois de respondida, os botões com ação ficam
     * desabilitados e o escolhido leva a marca "✓".
     */
    private void bindButtons() {
        InboxMessage inboxMessage = getInboxMessage();
        if (buttonsContainer == null || inboxMessage == null
                || !(inboxMessage.getMessage() instanceof CustomDialogMessage)) return;

        // Clearing first means each redraw replaces the buttons instead of adding more.
        buttonsContainer.removeAllViews();

        CustomDialogMessage dialog = (CustomDialogMessage) inboxMessage.getMessage();
        List<CustomDialogMessage.Button> buttons = dialog.getButtons();
        if (buttons == null) return;

        for (CustomDialogMessage.Button item : buttons) {
            Button button = new Button(buttonsContainer.getContext());
            // A null text gives an empty label; a selected button with text Yes reads "✓ Yes".
            String text = item.getText() != null ? item.getText() : "";
            button.setText(item.isSelected() ? "\u2713 " + text : text);
            // Once the dialog is answered, buttons that have an action are disabled, while a
            // button without an action stays enabled; before an answer, every button is enabled.
            button.setEnabled(!(dialog.isAnswered() && item.getAction() != null));
            button.setOnClickListener(new ButtonClick(inboxMessage, dialog, item));
            buttonsContainer.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * An inner class, so onClick can reach the fragment's getActivity.
     */
    private class ButtonClick implements View.OnClickListener {
        private final InboxMessage inboxMessage;
        private final DialogMessage dialog;
        private final CustomDialogMessage.Button button;

        ButtonClick(InboxMessage inboxMessage, DialogMessage dialog, CustomDialogMessage.Button button) {
            this.inboxMessage = inboxMessage;
            this.dialog = dialog;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // When the fragment is detached, getActivity is null and fails the instanceof check,
            // so the click does nothing.
            if (getActivity() instanceof OnDispatchActionListener) {
                ((OnDispatchActionListener) getActivity())
                        .onDispatch(inboxMessage, dialog, button, button.getAction());
            }
        }
    }
}
