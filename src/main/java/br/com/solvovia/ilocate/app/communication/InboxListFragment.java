package br.com.solvovia.ilocate.app.communication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;

import java.util.List;

/**
 * Lista das mensagens da inbox. A activity que a hospeda recebe os cliques
 * (OnInboxMessageClickListener).
 */
public class InboxListFragment extends Fragment {

    private InboxRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.inbox_list_recycler);
        emptyView = view.findViewById(R.id.inbox_list_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(),
                DividerItemDecoration.VERTICAL));
        // The adapter outlives the view (the fragment stays in the back stack while a message is
        // open), so coming back rebinds the rows with their new read state.
        recyclerView.setAdapter(getAdapter());
        updateEmptyState();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        emptyView = null;
    }

    /**
     * Nova mensagem recebida enquanto a lista está aberta: entra no topo.
     */
    public void addIncoming(InboxMessage message) {
        InboxRecyclerAdapter adapter = getAdapter();
        if (adapter == null) return;

        adapter.addMessage(message);
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        updateEmptyState();
    }

    public void loadMessages(List<InboxMessage> messages) {
        InboxRecyclerAdapter adapter = getAdapter();
        if (adapter == null) return;

        // setMessages does not notify by itself.
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        loaded = true;
        updateEmptyState();
    }

    private InboxRecyclerAdapter getAdapter() {
        if (adapter == null && getActivity() instanceof OnInboxMessageClickListener) {
            adapter = new InboxRecyclerAdapter((OnInboxMessageClickListener) getActivity());
        }
        return adapter;
    }

    private void updateEmptyState() {
        if (emptyView != null) {
            boolean empty = loaded && (adapter == null || adapter.getItemCount() == 0);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
