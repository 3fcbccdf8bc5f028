/*
 * Fills the rating screen in two steps. Construction shows the loader and sends a GET for the
 * navigator's worker id. RatingListener later either fills the view or hands an error to the
 * navigator, and it hides the loader first on both paths. The rules button opens a fixed web page
 * and takes no part in the request.
 */
package br.com.solvovia.ilocate.app.rating.details.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.rating.details.model.RatingDetailsRequest;
import br.com.solvovia.ilocate.app.rating.details.navigator.IRatingDetailsNavigator;
import br.com.solvovia.ilocate.app.rating.details.view.IRatingDetailsView;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;

/**
 * Loads the worker's rating details as soon as it is built and shows them.
 */
public class RatingDetailsPresenter implements IRatingDetailsPresenter {

    /** The page that explains how the score is made. */
    static final String RULES_URL = "http://ratings.example/pontuacao";

    private IRatingDetailsView view;
    private IRatingDetailsNavigator navigator;

    public RatingDetailsPresenter(IRatingDetailsView view, IRatingDetailsNavigator navigator) {
        this.view = view;
        this.navigator = navigator;
        // Runs from the constructor, so view.showLoader and navigator.getWorkerId must already
        // work when the presenter is built.
        fetchRatingDetails();
    }

    private void fetchRatingDetails() {
        view.showLoader();
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildRatingUrl(navigator.getWorkerId()), new RatingListener());
    }

    @Override
    public void userWantsToShowRules() {
        navigator.showWebViewWithUrl(RULES_URL);
    }

    private class RatingListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            view.hideLoader();
            RatingDetailsRequest request = GsonHelper.getInstance().parseString(response, RatingDetailsRequest.class);
            // Success needs a parsed body, the success code and a data block. Any other answer
            // goes to the error alert, including malformed JSON, which GsonHelper parses to null;
            // the alert gets the server message when a body parsed, otherwise null.
            if (request != null && Constants.CODE_SUCCESS.equals(request.getCode()) && request.getData() != null) {
                RatingDetailsRequest.Data data = request.getData();
                view.setWorkerName(data.getWorkerName());
                view.setWorkerTotalScore(data.getTotalScore());
                view.show(data.getCriterias(), data.getHighlights(), data.getComments());
            } else {
                // The navigator receives null both when nothing parsed and when the server sent no
                // message.
                navigator.showErrorAlertWithMessage(request != null ? request.getMessage() : null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            view.hideLoader();
            // Volley reports timeouts, lost connections and non-2xx statuses here, so these all
            // get the generic connection alert rather than a server message.
            navigator.showConnectionErrorAlert();
        }
    }
}
