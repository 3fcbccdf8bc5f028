/*
 * Callbacks a single-choice dialog makes: one when an option is chosen by index, one when it is
 * dismissed.
 */
package br.com.solvovia.ilocate.app.sos.presenter;

public interface ISingleSelectionPresenter {

    void didSelectOptionWithIndex(Integer optionIndex);

    void dialogDidDismiss();

}
