/*
 * Lists the tags of one grouping as check boxes in a RecyclerView. setTagList keeps references to
 * the caller's matching tag objects, and each box writes its state straight into its tag. The
 * caller therefore reads the choices from its own list, with no copy-back step.
 */
package br.com.solvovia.ilocate.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

/**
 * One check box per tag of a grouping. The tags are the caller's own objects, so a toggle selects
 * the tag in the caller's list.
 */
public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder> {

    /**
     * Filtered references to the caller's tags, emptied and refilled by each setTagList call.
     */
    private final List<ProfileUpdate.Tag> tags = new ArrayList<>();

    /**
     * A null tagList throws on iteration. For example, tags with groupings 0, 1, 0 and groupingId
     * 0 keep the first and third, in that order.
     */
    public void setTagList(List<ProfileUpdate.Tag> tagList, int groupingId) {
        tags.clear();
        for (ProfileUpdate.Tag tag : tagList) {
            if (tag.getGroupingId() == groupingId) {
                tags.add(tag);
            }
        }
        // The whole list may have changed, so all rows are bound again.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProfileUpdate.Tag tag = tags.get(position);
        // a recycled box must not report its old tag's change
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(tag.getLabel());
        // Runs while no listener is attached, so setting the box's state does not write back into
        // any tag.
        holder.check.setChecked(tag.isSelected());
        // The listener captures this row's tag, so a toggle marks exactly that tag selected or
        // not.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tag.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.tag_check);
        }
    }
}
