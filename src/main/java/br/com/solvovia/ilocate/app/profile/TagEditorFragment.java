/*
 * Edits the profile's tag selections in two lists, delivery types and equipment. onCreateView
 * copies every tag from the ProfileUpdate in the arguments into this fragment's tags list and
 * hands that list to two TagListAdapter instances, each with a category number. On OK,
 * getEditedData gathers the tags in that list marked selected into a new ProfileUpdate. isValid
 * always accepts.
 */
package br.com.solvovia.ilocate.app.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

import java.util.ArrayList;
import java.util.List;

public class TagEditorFragment extends EditorFragment {

    private Button btnOk;
    private Button btnCancel;
    private RecyclerView deliveryTypesList;
    private RecyclerView equipmentsList;
    private List<ProfileUpdate.Tag> tags;

    public TagEditorFragment()
    {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        deliveryTypesList = (RecyclerView)v.findViewById(R.id.deliveryTypesList);
        equipmentsList = (RecyclerView)v.findViewById(R.id.equipmentsList);
        btnOk = (Button)v.findViewById(R.id.btnOk);
        btnCancel = (Button)v.findViewById(R.id.btnCancel);

        // The list is rebuilt from the arguments each time the view is created, so a recreated
        // view starts from the original selections.
        tags = new ArrayList<>();
        // make a copy of the original tag list
        ProfileUpdate data = (ProfileUpdate)getArguments().getSerializable("data");
        for (ProfileUpdate.Tag t : data.getTags()) {
            tags.add(t.copy());
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PROFILE", "ProfileEditorFragment btnOK called");

                onEditOk();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PROFILE", "ProfileEditorFragment btnCANCEL called");
                onEditCancel();
            }
        });

        // A RecyclerView shows no rows without a layout manager; LinearLayoutManager built from a
        // context lays rows out vertically.
        deliveryTypesList.setLayoutManager(new LinearLayoutManager(getContext()));
        equipmentsList.setLayoutManager(new LinearLayoutManager(getContext()));

        TagListAdapter deliveryTypesListAdapter = new TagListAdapter();
        TagListAdapter equipmentsListAdapter = new TagListAdapter();

        deliveryTypesList.setAdapter(deliveryTypesListAdapter);
        equipmentsList.setAdapter(equipmentsListAdapter);

        // 0 = delivery types, 1 = equipments
        deliveryTypesListAdapter.setTagList(tags, 0);
        equipmentsListAdapter.setTagList(tags, 1);


        return v;
    }

    @Override
    public ProfileUpdate getEditedData() {

        // collect selected tags
        List<ProfileUpdate.Tag> selectedTags = new ArrayList<>();
        // Selected tags keep the order they had in the arguments' tag list.
        for (ProfileUpdate.Tag t : tags) {
            if (t.isSelected()) {
                Log.d("PROFILE", "Selected tag " + t.getLabel() + " IDs: " + t.getId());
                selectedTags.add(t);
            }
        }

        ProfileUpdate result = null;
        // If no tag is selected the result is null, so clearing every tag sends nothing to the
        // listener.
        if (!selectedTags.isEmpty()) {
            result = new ProfileUpdate();
            result.setTags(selectedTags);
        }

        return result;
    }


    @Override
    public boolean isValid() {
        // Tag choices need no checks, so any selection, including none, passes here.
        return true;
    }
}
