package br.com.solvovia.ilocate.app.attendance.ticket.message.creator.view;

import android.view.View;
import android.widget.AdapterView;

class TopicItemClickListener implements AdapterView.OnItemClickListener {

    final TicketMessageCreationFragment outer;

    TopicItemClickListener(TicketMessageCreationFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row position goes to the presenter as the topic index.
        outer.presenter.userSelectedTopicAtIndex(position);
    }

}
