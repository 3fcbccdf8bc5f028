/*
 * Builds the entries of the navigation drawer from the Menus enum, dropping entries based on the
 * logged-in worker's data, the country setting and the cached app configuration. createMenu
 * rebuilds the list from scratch. getView maps each entry to one of four layouts, an icon and a
 * title, and verifyAndUpdate rechecks the schedule entry later, calling notifyDataSetChanged when
 * the list changes. The inbox row's counter view is held weakly, so updateCounter can refresh the
 * unread badge after that row has been drawn. Callers read the visible entries through getValues,
 * in the same order as the rows.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDrawerAdapter
        extends BaseAdapter {


    /**
     * Declaration order is the drawer order; entries with resource 0 are dividers, which
     * getItemViewType recognises by that zero.
     */
    public enum Menus {
        PROFILE(R.string.profile),
        SETTINGS(R.string.settings),
        DIAGNOSTIC(R.string.diagnostic),
        INBOX(R.string.inbox),
        ATTENDANCE(R.string.relationship),
        DIVIDER0(0),
        SCHEDULE(R.string.schedule),
        JOBS(R.string.my_deliveries),
        REPORT(R.string.history),
        DIVIDER1(0),
        CHAT(R.string.chat),
        LOGISTIC_OPERATION(R.string.operations),
        LOGISTIC_BASE(R.string.base),
        INSTRUCTIONS(R.string.title_instructions_activity),
        DIVIDER2(0),
        APP_VERSTION(R.string.version_title);


        /**
         * String resource id for the title, or 0 for a divider.
         */
        private final Integer name;


        Menus(Integer resId) {
            this.name = resId;
        }


        public int getResource() {
            return name;
        }
    }

    /**
     * Starts with every entry; the constructor replaces it at once through createMenu.
     */
    private ArrayList<Menus> mValues = new ArrayList<>(Arrays.asList(Menus.values()));
    /**
     * Held weakly so the adapter does not keep a detached row alive; it is set whenever the inbox
     * row is drawn.
     */
    private WeakReference<TextView> mCounter;


    /**
     * Each call starts from the full enum, so every remove below finds its entry, and each entry
     * is removed at most once; when no login is stored, nothing is removed.
     */
    private void createMenu() {
        mValues = new ArrayList<>(Arrays.asList(Menus.values()));

        if (SharedPreferencesManager.shared().getLoginBean() != null) {
            // Profile is dropped for disk-cook workers and whenever isBrazil is false.
            if (SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()
                    || !SharedPreferencesManager.shared().isBrazil()) {
                mValues.remove(mValues.indexOf(Menus.PROFILE));
            }

            if (SharedPreferencesManager.shared().getLoginBean().getData().getWorkerBasePhone() == null) {
                mValues.remove(mValues.indexOf(Menus.LOGISTIC_BASE));
            }

            if (SharedPreferencesManager.shared().getLoginBean().getData().getWorkerOlPhone() == null) {
                mValues.remove(mValues.indexOf(Menus.LOGISTIC_OPERATION));
            }

            if (SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()) {
                mValues.remove(mValues.indexOf(Menus.REPORT));
            }

            if (!shouldShowChat()) {
                mValues.remove(mValues.indexOf(Menus.CHAT));
            }

            if (!shouldShowSupport()) {
                mValues.remove(mValues.indexOf(Menus.ATTENDANCE));
            }

            // With no cached config, or a config without service settings, the schedule entry is
            // removed, the same as when it is marked hidden.
            AppConfigsRequest appConfigsRequest = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
            if (appConfigsRequest != null && appConfigsRequest.getData() != null && appConfigsRequest.getData().getServiceConfigs() != null) {
                if (appConfigsRequest.getData().getServiceConfigs().isScheduleHidden()) {
                    mValues.remove(mValues.indexOf(Menus.SCHEDULE));
                }
            } else {
                mValues.remove(mValues.indexOf(Menus.SCHEDULE));
            }

            // The inbox is kept only when isBrazil is true.
            if (!SharedPreferencesManager.shared().isBrazil()) {
                mValues.remove(mValues.indexOf(Menus.INBOX));
            }
        }
    }


    private boolean shouldShowChat() {
        AppConfigsRequest.Data data = appsConfigData();
        // Chat shows only when the cached config explicitly enables it; a missing data or
        // service-config level gives false.
        return data != null && data.getServiceConfigs() != null ? data.getServiceConfigs().getSHOW_CHAT_SUPPORT() : false;
    }


    private boolean shouldShowSupport() {
        AppConfigsRequest.Data data = appsConfigData();
        // Support shows whenever attendance settings exist in the cached config, whatever they
        // contain.
        return data != null && data.getServiceConfigs() != null && data.getServiceConfigs().getAttendanceConfigs() != null;
    }


    /**
     * Reads the config from LocalCache on each call, so the checks above use whatever is cached at
     * that moment.
     */
    private AppConfigsRequest.Data appsConfigData() {
        AppConfigsRequest appConfigsRequest = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        return appConfigsRequest != null ? appConfigsRequest.getData() : null;
    }


    public NavigationDrawerAdapter() {
        createMenu();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }


    @Override
    public int getCount() {
        return mValues.size();
    }


    // 0: version section, 1: divider, 2: regular entry, 3: entry with counter
    @Override
    public int getItemViewType(int position) {
        // INBOX is checked first, then APP_VERSTION, then the zero resource that marks a divider;
        // every other entry is type 2.
        return mValues.get(position) == Menus.INBOX ? 3 : mValues.get(position) == Menus.APP_VERSTION ? 0 : ((Menus) getItem(position)).getResource() == 0 ? 1 : 2;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of types from getItemViewType, so the list recycles a row only
        // into a view of the same type.
        return 4;
    }


    @Override
    public boolean isEnabled(int position) {
        int itemViewType = getItemViewType(position);

        // Dividers and the version row cannot be selected.
        return itemViewType == 2 || itemViewType ==3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Context context = parent.getContext();
        int viewType = getItemViewType(position);
        int layout;

        switch (viewType) {
            case 1:
                layout = R.layout.item_menu_divider;
                break;
            case 0:
                layout = R.layout.item_menu_section;
                break;
            case 3:
                layout = R.layout.item_menu_with_counter;
                break;
            default:
                layout = R.layout.item_menu_black;
                break;
        }

        // A recycled view is reused as is; because recycling is per view type, it already has the
        // layout chosen above.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView counter = (TextView) convertView.findViewById(R.id.counter);
        int resId;

        // Dividers and the version entry fall to the default info icon, which is attached only for
        // types 2 and 3.
        switch (mValues.get(position)) {
            case PROFILE:
                resId = R.drawable.ic_person;
                break;
            case LOGISTIC_OPERATION:
            case LOGISTIC_BASE:
                resId = R.drawable.ic_phone;
                break;
            case REPORT:
                resId = R.drawable.ic_report;
                break;
            case DIAGNOSTIC:
                resId = R.drawable.ic_diagnostic;
                break;
            case SETTINGS:
                resId = R.drawable.ic_gear;
                break;
            case CHAT:
                resId = R.drawable.ic_chat;
                break;
            case SCHEDULE:
                resId = R.drawable.ic_vip_schedule;
                break;
            case JOBS:
                resId = R.drawable.ic_package;
                break;
            case ATTENDANCE:
                resId = R.drawable.ic_ticket;
                break;
            case INBOX:
                resId = R.drawable.ic_menu_inbox;
                break;
            default:
                resId = R.drawable.ic_info;
                break;
        }

        // Only the counter layout has a counter view; keeping a reference lets updateCounter
        // change the badge without redrawing the list.
        if (counter != null && mValues.get(position) == Menus.INBOX) {
            mCounter = new WeakReference<>(counter);
            updateCounter();
        }

        if (title != null) {
            // The version title comes from the installed package's versionName; if the package
            // lookup fails, the title keeps its previous text.
            if (mValues.get(position) == Menus.APP_VERSTION) {
                PackageManager manager = parent.getContext().getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(parent.getContext().getPackageName(), 0);
                    String version = info.versionName;
                    title.setText(context.getString(R.string.version, version));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                int menuResource = ((Menus) getItem(position)).getResource();
                // Dividers have resource 0 and get no title text.
                if(menuResource != 0){
                    title.setText(context.getString(menuResource));
                }
            }

            Drawable icon = ContextCompat.getDrawable(parent.getContext(), resId);
            // Tints the icon with the drawer colour; SRC_ATOP keeps the icon's shape and replaces
            // its colour.
            icon.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.icon_drawer_menu_tint), PorterDuff.Mode.SRC_ATOP);

            if (viewType == 2 || viewType == 3) {
                title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        return convertView;
    }


    /**
     * Does nothing until the inbox row has been drawn, and nothing once its view has been
     * collected.
     */
    public void updateCounter() {
        if (mCounter != null && mCounter.get() != null) {
            int unreadMessages = SharedPreferencesManager.shared().getUnreadInboxMessagesCount();
            if (unreadMessages == 0) {
                mCounter.get().setVisibility(View.GONE);
            } else {
                mCounter.get().setVisibility(View.VISIBLE);

                // Counts under ten get a leading zero, so 5 shows as 05 and 12 stays 12; a count
                // of zero hides the badge instead.
                String counterString = unreadMessages < 10 ? "0" + unreadMessages : "" + unreadMessages;
                mCounter.get().setText(counterString);
            }
        }
    }


    /**
     * Returns the live list, not a copy, so its positions match the drawer rows.
     */
    public List<Menus> getValues() {
        return mValues;
    }


    /**
     * Re-evaluates only the schedule entry against the cached config, then refreshes the counter.
     */
    public void verifyAndUpdate() {
        AppConfigsRequest appConfigsRequest = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);

        if (appConfigsRequest != null && appConfigsRequest.getData() != null && appConfigsRequest.getData().getServiceConfigs() != null) {
            if (appConfigsRequest.getData().getServiceConfigs().isScheduleHidden()) {
                int position = mValues.indexOf(Menus.SCHEDULE);
                if (position > -1) {
                    mValues.remove(position);
                    notifyDataSetChanged();
                }
            } else {
                int position = mValues.indexOf(Menus.SCHEDULE);
                // When the schedule should show but is missing, the whole menu is rebuilt, which
                // also reapplies every other rule against the current login and config.
                if (position == -1) {
                    createMenu();

                    notifyDataSetChanged();
                }
            }
        } else {
            int position = mValues.indexOf(Menus.SCHEDULE);
            if (position > -1) {
                mValues.remove(position);
                notifyDataSetChanged();
            }
        }

        updateCounter();
    }
}
