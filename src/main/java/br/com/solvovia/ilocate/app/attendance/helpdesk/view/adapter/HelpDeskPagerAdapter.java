package br.com.solvovia.ilocate.app.attendance.helpdesk.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

    /**
     * The pager asks getItem only for a position whose fragment its manager does not hold yet; a
     * fragment it already holds (kept across a recreation, or made before setSections ran again)
     * is shown instead, so that one takes the section's place in the list and loads its tickets.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TicketsListFragment fragment = (TicketsListFragment) super.instantiateItem(container, position);
        if (fragment != fragments.get(position)) {
            fragment.setStatus(sections.get(position).getStatuses());
            fragment.setEmptyStateText(sections.get(position).getEmptyState(mContext));
            fragments.set(position, fragment);
            fragment.askToRefresh();
        }
        return fragment;
    }

    /**
     * A fragment no longer in the list is made again for its position.
     */
    @Override
    public int getItemPosition(Object object) {
        return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
