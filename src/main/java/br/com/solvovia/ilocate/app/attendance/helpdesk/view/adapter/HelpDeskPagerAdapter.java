package br.com.solvovia.ilocate.app.attendance.helpdesk.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.ticket.list.view.TicketsListFragment;

import java.util.ArrayList;
import java.util.List;

public class HelpDeskPagerAdapter extends FragmentPagerAdapter {

    public Context mContext;
    private List<HelpDeskSection> sections = new ArrayList<>();
    private List<TicketsListFragment> fragments = new ArrayList<>();

    public HelpDeskPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * Rebuilds one fragment per section, in list order, so getItem and getPageTitle positions
     * match.
     */
    public void setSections(List<HelpDeskSection> sections) {
        this.sections = sections;

        // Clearing first keeps fragments the same size as sections; stale entries would shift
        // positions.
        fragments.clear();
        for (HelpDeskSection section : sections) {
            TicketsListFragment fragment = new TicketsListFragment();
            fragment.setStatus(section.getStatuses());
            // mContext must be set before this runs, since the empty-state text is resolved from
            // it.
            fragment.setEmptyStateText(section.getEmptyState(mContext));
            fragments.add(fragment);
        }

        notifyDataSetChanged();
    }

    public void refreshAllSection() {
        for (TicketsListFragment f : fragments) {
            f.askToRefresh();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position).getTitle(mContext);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
