/*
 * Android fragment that plays the rating view. onCreateView inflates the layout and keeps the
 * name, score and loader views plus a list adapter, and the presenter later pushes data through
 * the IRatingDetailsView methods. Taps on the rules button go back to the presenter given by
 * setPresenter. Every view method uses fields assigned in onCreateView, so the presenter may call
 * them only after the view has been created.
 */
package br.com.solvovia.ilocate.app.rating.details.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.rating.details.model.RatingDetailsRequest;
import br.com.solvovia.ilocate.app.rating.details.presenter.IRatingDetailsPresenter;

/**
 * The rating details: name, total score, the rules button and the list of criteria, highlights
 * and comments.
 */
public class RatingDetailsFragment extends Fragment implements IRatingDetailsView {

    private IRatingDetailsPresenter presenter;
    private RatingDetailsAdapter adapter;
    private TextView workerNameTextView;
    private TextView totalScoreTextView;
    private View loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_details, container, false);
        workerNameTextView = (TextView) view.findViewById(R.id.worker_name_text_view);
        totalScoreTextView = (TextView) view.findViewById(R.id.total_score_text_view);
        loader = view.findViewById(R.id.loader);
        adapter = new RatingDetailsAdapter(getContext());
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);
        view.findViewById(R.id.rules_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesButtonTapped();
            }
        });
        return view;
    }

    /**
     * Must be called before the rules button can be tapped, because showRulesButtonTapped calls
     * the presenter without a null check.
     */
    public void setPresenter(IRatingDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        // GONE also frees the loader's space in the layout, unlike INVISIBLE.
        loader.setVisibility(View.GONE);
    }

    @Override
    public void showRulesButtonTapped() {
        presenter.userWantsToShowRules();
    }

    @Override
    public void setWorkerName(String name) {
        workerNameTextView.setText(name);
    }

    @Override
    public void setWorkerTotalScore(Double score) {
        // One decimal in the device locale, e.g. 4.56 shows as 4.6, or 4,6 where the comma is the
        // decimal separator; a null score clears the text.
        totalScoreTextView.setText(score != null ? String.format(Locale.getDefault(), "%.1f", score) : "");
    }

    @Override
    public void show(List<RatingDetailsRequest.Criteria> criterias, List<RatingDetailsRequest.Highlight> highlights, List<String> comments) {
        adapter.set(criterias, highlights, comments);
        // adapter.set only replaces the data, and the ListView redraws after this notification.
        adapter.notifyDataSetChanged();
    }
}
