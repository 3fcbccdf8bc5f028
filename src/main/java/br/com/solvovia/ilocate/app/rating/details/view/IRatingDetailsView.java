/*
 * Display operations for the rating details screen. They cover loader visibility, the worker's
 * name and total score, and one combined list of criteria, highlights and client comments.
 */
package br.com.solvovia.ilocate.app.rating.details.view;

import android.content.Context;

import br.com.solvovia.ilocate.app.rating.details.model.RatingDetailsRequest;

import java.util.List;

public interface IRatingDetailsView {

    void showLoader();
    void hideLoader();

    Context getContext();

    void showRulesButtonTapped();

    void setWorkerName(String name);

    void setWorkerTotalScore(Double score);

    void show(List<RatingDetailsRequest.Criteria> criterias, List<RatingDetailsRequest.Highlight> highlights, List<String> comments);
}
