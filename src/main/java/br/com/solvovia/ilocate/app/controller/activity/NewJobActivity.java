package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.fragment.NewJobFragment;
import br.com.solvovia.ilocate.app.util.Constants;

/**
 * The job offer screen. It is started with {@link Constants#EXTRA_JOB} = the job id (long) of a job
 * in the stored job list, and finishes with one of the results Constants.NEW_JOB_RESULT_*.
 */
public class NewJobActivity extends SouNormemexActivity {

    /**
     * True while the offer is on screen, so a new allocation does not reopen home over it.
     */
    public static boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_job);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            NewJobFragment fragment = new NewJobFragment();
            Bundle args = new Bundle();
            args.putLong(Constants.EXTRA_JOB, getIntent().getLongExtra(Constants.EXTRA_JOB, -1L));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.new_job_content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }
}
