/*
 * Lets an unavailable worker ask to become available with one button. A tap first checks for a
 * mock location and, when there is none, notifies the attached listener and calls
 * AvailabilityBO.setAvailable(true, ...) with an AvailableListener for the answer. On the success
 * code, that answer stores and broadcasts the flag and sends an analytics event; otherwise it
 * shows a toast with the server's message or a default error. The listener field is set in
 * onAttach and cleared in onDetach, so it is null whenever the host does not implement the
 * interface or the fragment is detached.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * Shown on home while the worker is unavailable: one button to become available.
 */
public class UnavailabilityFragment extends Fragment {

    /**
     * Told just before the availability request goes out (the host activity, when it implements it).
     */
    public interface OnAvailabilityRequestListener {
        void onBeforeRequest();
    }

    OnAvailabilityRequestListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and the click handler
        // checks for that before calling it.
        if (context instanceof OnAvailabilityRequestListener) {
            listener = (OnAvailabilityRequestListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment stops pointing at the activity once it is detached.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unavailability, container, false);
        view.findViewById(R.id.availability_button).setOnClickListener(new AvailabilityClickListener(this));
        return view;
    }

    /**
     * The answer to "available": on success the flag is stored and broadcast, so home drops this fragment.
     */
    class AvailableListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
            // The answer can arrive after the fragment is detached. getContext() is then null and
            // the answer is dropped, even a success, so the availability flag is not stored or
            // broadcast.
            if (getContext() == null) {
                return;
            }
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode())) {
                AvailabilityBO.shared().setAvailabilityAndBroadcast(true, getContext());
                AnalyticsSender.sendEvent(new AnalyticsEvent().setCategory(AnalyticsEvent.Category.AvailabilityChange)
                        .setAction("Available"), getContext());
            } else {
                // Prefers the server's own text: a non-success code with a message shows that
                // message, while a null answer or a missing message falls back to
                // availability_error.
                Toast.makeText(getContext(), answer != null && answer.getMessage() != null
                        ? answer.getMessage() : getString(R.string.availability_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.availability_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    static class AvailabilityClickListener implements View.OnClickListener {
        final UnavailabilityFragment fragment;

        AvailabilityClickListener(UnavailabilityFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onClick(View v) {
            // A detected mock location blocks the request entirely: the listener is not told and
            // only a short toast is shown.
            if (!TrackingManager.isMockLocationEnabled(fragment.getContext())) {
                if (fragment.listener != null) {
                    fragment.listener.onBeforeRequest();
                }
                // fragment.new binds the inner AvailableListener to this fragment instance, so its
                // getContext() and getString() calls read that fragment's current state.
                AvailabilityBO.shared().setAvailable(true, fragment.new AvailableListener());
            } else {
                Toast.makeText(fragment.getContext(), R.string.mock_location_detected,
                    Toast.LENGTH_SHORT).show();
            }
        }
    }
}
