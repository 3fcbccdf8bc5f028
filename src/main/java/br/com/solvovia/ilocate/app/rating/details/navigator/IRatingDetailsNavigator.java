/*
 * Screen actions the rating details flow needs: the worker id, error alerts and a web page.
 */
package br.com.solvovia.ilocate.app.rating.details.navigator;

public interface IRatingDetailsNavigator {
    String getWorkerId();
    void showConnectionErrorAlert();
    void showErrorAlertWithMessage(String message);
    void showWebViewWithUrl(String url);
}
