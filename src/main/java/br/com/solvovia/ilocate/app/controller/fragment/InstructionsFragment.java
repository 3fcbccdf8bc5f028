package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
        ArrayList<String> videos = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.instruction_videos)));
        ListView list = (ListView) view.findViewById(R.id.videos_list);
        list.setAdapter(new InstructionsAdapter(videos));
        list.setOnItemClickListener(new VideoItemClickListener(this, videos));
        return view;
    }
}
