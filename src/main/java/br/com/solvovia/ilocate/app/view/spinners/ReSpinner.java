package br.com.solvovia.ilocate.app.view.spinners;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * A spinner that reports every pick to an item click listener, also when the same item is picked
 * again. A plain Spinner refuses item click listeners.
 */
public class ReSpinner extends AppCompatSpinner {

    private OnItemClickListener itemClickListener;

    public ReSpinner(Context context) {
        super(context);
    }

    public ReSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
