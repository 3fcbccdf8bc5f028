package br.com.solvovia.ilocate.app.controller.activity;

/**
 * The job offer screen.
 */
public class NewJobActivity extends SouNormemexActivity {

    /**
     * True while the offer is on screen, so a new allocation does not reopen home over it.
     */
    public static boolean visible;
}
