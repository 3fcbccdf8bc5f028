/*
 * Mutable holder for an error message, a flag saying whether to show it and a lastUpdate value. It
 * has no logic beyond getters and setters.
 */
package br.com.solvovia.ilocate.app.model;

public class ErrorMessage {

    private boolean showErrorMessage;
    private Long lastUpdate;

    private String errorMessage;

    public boolean isShowErrorMessage() {
        return showErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
