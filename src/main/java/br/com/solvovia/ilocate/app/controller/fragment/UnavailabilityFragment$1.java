package br.com.solvovia.ilocate.app.controller.fragment;

import android.view.View;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;

class AvailabilityClickListener implements View.OnClickListener {
  final UnavailabilityFragment fragment;

  AvailabilityClickListener(UnavailabilityFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    // While mock location is detected, no availability request is sent and only a toast is shown.
    if (!TrackingManager.isMockLocationEnabled(fragment.getContext())) {
      if (fragment.listener != null) {
        // The listener is optional. When present, it is told just before the request goes out.
        fragment.listener.onBeforeRequest();
      }
      // The fragment's inner AvailableListener receives the result of setting availability to
      // true.
      AvailabilityBO.shared().setAvailable(true, fragment.new AvailableListener());
    } else {
      Toast.makeText(fragment.getContext(), R.string.mock_location_detected,
        Toast.LENGTH_SHORT).show();
    }
  }
}
