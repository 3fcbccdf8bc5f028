/*
 * Callback reporting which app's verify button was clicked, by package and label.
 */
package br.com.solvovia.ilocate.app.antifraud;

public interface OnWorkaroundButtonClickListener {
    void onWorkaroundButtonClick(String packageName, String appName);
}
