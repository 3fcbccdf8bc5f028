package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Each entry of videos is a YouTube video id, at the same index as its row in the list.
 */
class VideoItemClickListener implements AdapterView.OnItemClickListener {
  final InstructionsFragment fragment;
  final ArrayList videos;

  VideoItemClickListener(InstructionsFragment fragment, ArrayList videos) {
    this.fragment = fragment;
    this.videos = videos;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The tapped position must be a valid index into videos. The entry is cast to String and
    // appended to the watch URL.
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + (String) videos.get(position)));
    fragment.startActivity(intent);
  }
}
