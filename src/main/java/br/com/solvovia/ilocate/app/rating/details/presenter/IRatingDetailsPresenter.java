/*
 * Presenter entry point for the user asking to see the rating rules.
 */
package br.com.solvovia.ilocate.app.rating.details.presenter;

public interface IRatingDetailsPresenter {
    void userWantsToShowRules();
}
