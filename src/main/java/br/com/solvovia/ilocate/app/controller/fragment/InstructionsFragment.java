/*
 * Lists the instruction video ids from the string array resource and opens the tapped one as a
 * YouTube watch page. onCreateView reads the array once into a single list that is handed to both
 * the adapter and the click listener. Because both share it, row position n in the list view
 * always maps to videos.get(n). The listener builds an ACTION_VIEW intent and starts it through
 * the fragment.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.InstructionsAdapter;

/**
 * The instruction videos (R.array.instruction_videos, YouTube ids) with their thumbnails; a tap
 * opens the video.
 */
public class InstructionsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        // An empty array gives an empty list, so the list view shows no rows and no click can
        // occur.
        ArrayList<String> videos = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.instruction_videos)));
        ListView list = (ListView) view.findViewById(R.id.videos_list);
        list.setAdapter(new InstructionsAdapter(videos));
        list.setOnItemClickListener(new VideoItemClickListener(this, videos));
        return view;
    }

    /**
     * Static, so it holds the fragment only through its own field rather than through a hidden
     * outer reference.
     */
    static class VideoItemClickListener implements AdapterView.OnItemClickListener {
        final InstructionsFragment fragment;
        final ArrayList<String> videos;

        VideoItemClickListener(InstructionsFragment fragment, ArrayList<String> videos) {
            this.fragment = fragment;
            this.videos = videos;
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position must be a valid index into videos. The entry is appended to the
            // watch URL.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videos.get(position)));
            // Fragment.startActivity needs the fragment to be attached to its host activity, or it
            // throws IllegalStateException.
            fragment.startActivity(intent);
        }
    }
}
