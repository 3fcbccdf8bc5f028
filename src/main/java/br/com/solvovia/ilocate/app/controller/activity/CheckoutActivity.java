/*
 * Screen that collects a checkout protocol from its embedded CheckoutFragment and returns it to
 * the caller. The toolbar title is built from the job passed in the intent. A short tap on the
 * send button only shows a hint, while a long press vibrates, reads the fragment's protocol and,
 * if one exists, finishes with RESULT_OK carrying it under checkout_protocol. Back is disabled, so
 * the long press is the only way this code finishes.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.fragment.CheckoutFragment;
import br.com.solvovia.ilocate.app.model.CheckoutProtocol;
import br.com.solvovia.ilocate.app.model.Job;

public class CheckoutActivity extends SouNormemexActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The title is the delivery label followed directly by the job title. It is left unchanged
		// when the extra, the job, its title or the action bar is missing.
		if (getIntent().hasExtra("br.com.solvovia.ilocate.app.EXTRA_JOB")) {
			Job job = (Job)getIntent().getSerializableExtra("br.com.solvovia.ilocate.app.EXTRA_JOB");
			if (job != null) {
				String address = JobsBO.getJobTitle(job);
				if (address != null && getSupportActionBar() != null) {
					getSupportActionBar().setTitle(getString(R.string.delivery) + address);
				}
			}
		}

		Button view = (Button)findViewById(R.id.sendButton);
		// A tap does not send anything; it only tells the user to hold the button.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CheckoutActivity.this, getString(R.string.hold_to_update), Toast.LENGTH_SHORT)
						.show();
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(50);

				CheckoutFragment fragment = (CheckoutFragment)getSupportFragmentManager().findFragmentById(R.id.checkout_fragment);
				CheckoutProtocol protocol = fragment.getCheckoutProtocol();
				// A null protocol keeps the screen open, with no feedback beyond the vibration.
				if (protocol != null) {
					Intent data = new Intent();
					data.putExtra("checkout_protocol", protocol);
					setResult(RESULT_OK, data);
					animatedFinish();
				}
				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment's photo button starts the camera from this activity: its answer goes to the fragment.
		getSupportFragmentManager().findFragmentById(R.id.checkout_fragment).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() { }

	private void animatedFinish() {
		// The transition is overridden right after finish, so this screen slides out downward with
		// no enter animation for the screen beneath.
		finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}

}
