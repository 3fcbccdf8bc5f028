/*
 * Appends every ConsoleData event it receives to rawText as HTML and re-renders the whole text in
 * the console TextView. It is subscribed to the default EventBus only between onStart and onStop.
 * Because the subscription is sticky, each registration first delivers the last posted sticky
 * event, so returning to this activity appends that event once more. The start button gets a
 * StartClickListener bound to this activity.
 */
package br.com.solvovia.ilocate.app.console;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import br.com.solvovia.ilocate.app.R;

/**
 * Debug console: shows the MQTT connection state and the log lines the geofence test posts.
 */
public class ConsoleActivity extends AppCompatActivity {

    boolean started;
    String rawText = "";

    private TextView console;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        console = (TextView) findViewById(R.id.console_text);
        findViewById(R.id.console_start).setOnClickListener(new StartClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Also gets the sticky MqttConsoleData, the connection state posted on each connect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConsoleData(ConsoleData data) {
        // rawText is never cleared here, so each event adds to what is already shown and the whole
        // accumulated string is parsed again.
        rawText += data.toString();
        flushToDisplay();
    }

    void flushToDisplay() {
        // Html.fromHtml rebuilds the styled text from the full string, so the cost grows with
        // everything received so far.
        console.setText(Html.fromHtml(rawText));
    }
}
