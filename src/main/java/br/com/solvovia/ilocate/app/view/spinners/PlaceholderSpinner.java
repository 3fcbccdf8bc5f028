/*
 * A compound field made of a text view showing either a placeholder or the chosen value, a spinner
 * that opens as a dropdown when the text is tapped, and an arrow image shown once values are
 * supplied. The state field records whether a value has been picked since the last
 * setSpinnerValues call, and getPlaceholder returns null until one is. Picks flow from the spinner
 * into onItemClick, which updates the text and then forwards to the listener set with
 * setOnItemClickListener.
 */
package br.com.solvovia.ilocate.app.view.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.NormemexApplication;

import java.util.List;

public class PlaceholderSpinner extends RelativeLayout implements AdapterView.OnItemClickListener {

    private ReSpinner spinner;
    private TextView placeholderTextView;
    private ImageView dropdownImageView;

    private List<String> spinnerValues;

    private AdapterView.OnItemClickListener onItemClickListener;

    private PlaceholderSpinner.State state = PlaceholderSpinner.State.EMPTY;

    public PlaceholderSpinner(Context context) {
        super(context);
        initView(context);
    }

    public PlaceholderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null root drops the layout parameters of the XML root, so addView
        // applies default ones.
        View layout = LayoutInflater.from(context).inflate(R.layout.placeholder_spinner, null);
        fetchSubview(layout);
        setupSubviews();
        addView(layout);
    }

    private void fetchSubview(View layout) {
        placeholderTextView = (TextView) layout.findViewById(R.id.placeholder);
        spinner = (ReSpinner) layout.findViewById(R.id.spinner);
        dropdownImageView = (ImageView) layout.findViewById(R.id.image_view);
    }

    private void setupSubviews() {
        dropdownImageView.setVisibility(GONE);

        spinner.setOnItemClickListener(this);

        // The adapter is rebuilt from the current values on every tap, using the application
        // context; with null or empty values the tap does nothing.
        placeholderTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(spinnerValues != null && spinnerValues.size() > 0) {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(NormemexApplication.getInstance().getApplicationContext(), R.layout.ticket_subject_item_spinner, spinnerValues);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.ticket_subject_item_spinner);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.performClick();
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setPlaceholder(String placeholder) {
        placeholderTextView.setText(placeholder);
        // Only text and colour change and state is left as is, so getPlaceholder still returns
        // null while nothing has been picked.
        placeholderTextView.setTextColor(getContext().getResources().getColor(R.color.black));
    }

    public String getPlaceholder() {
        return state == State.EMPTY ? null : placeholderTextView.getText().toString();
    }

    public void setSpinnerValues(List<String> values) {
        spinnerValues = values;
        // New values clear any earlier pick: the state returns to EMPTY and the text turns grey
        // while keeping its wording. Null values also clear the spinner's adapter.
        state = State.EMPTY;
        placeholderTextView.setTextColor(getContext().getResources().getColor(R.color.warm_grey));
        if (values == null) {
            spinner.setAdapter(null);
        } else {
            dropdownImageView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes spinnerValues because the adapter was built from that same list;
        // position 2 shows the third value.
        placeholderTextView.setText(spinnerValues.get(position));
        placeholderTextView.setTextColor(getContext().getResources().getColor(R.color.black));
        state = State.FILLED;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    enum State {EMPTY, FILLED}
}
