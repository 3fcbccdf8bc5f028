/*
 * Passes a tap in the topic list to the fragment's presenter as the tapped position alone, so the
 * presenter resolves that index against its own topic list.
 */
package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view;

import android.view.View;
import android.widget.AdapterView;

class TopicItemClickListener implements AdapterView.OnItemClickListener {

    final TicketMessageCreationFragment fragment;

    TopicItemClickListener(TicketMessageCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.presenter.userSelectedTopicAtIndex(position);
    }

}
