/*
 * Lists the app screens that analytics refers to, each paired with a human-readable display
 * string.
 */
package br.com.solvovia.ilocate.app.model;

public enum AnalyticsScreen {

    TermsOfUse("Terms of Use"),
    Splash("Splash"),
    JobList("Job List"),
    Home("Home"),
    Drawer("Drawer"),
    Register("Register"),
    Settings("Settings"),
    Diagnostic("Diagnostic"),
    FinancialReport("Financial Report"),
    Instructions("Instructions"),
    RatingDetails("Rating Details"),
    Attendance("Attendance"),
    TicketDetails("Ticket Details"),
    Login("Login"),
    OngoingJob("Ongoing Job"),
    NewTicket("New Ticket");

    /**
     * Display text for the screen, e.g. "Job List" for JobList; it is set only by the constructor.
     */
    private String rawValue;
    AnalyticsScreen(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }


}
