package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;
import android.widget.AdapterView;

class MapItemClickListener implements AdapterView.OnItemClickListener {
  final NewJobFragment fragment;

  MapItemClickListener(NewJobFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A negative row id, such as AdapterView.INVALID_ROW_ID (-1), opens no map.
    if (id >= 0) {
      fragment.showMap();
    }
  }
}
