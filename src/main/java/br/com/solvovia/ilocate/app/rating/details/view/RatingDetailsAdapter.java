/*
 * Flattens rating details into one list for an AdapterView. Criteria come first, then highlights.
 * When comments exist, a header marker string follows, then the comments. getItemViewType picks a
 * row kind from each item's class, or for the marker by reference identity. getView then inflates
 * a new row for that kind. The first highlight is remembered so that its row shows the happy face
 * while every other highlight shows the angry face.
 */
package br.com.solvovia.ilocate.app.rating.details.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.rating.details.model.RatingDetailsRequest;
import br.com.solvovia.ilocate.app.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

class RatingDetailsAdapter extends BaseAdapter {

    private enum ViewType {
        CRITERIA, HIGHLIGHT, COMMENT, CLIENTS_COMMENTS_TITLE
    }

    /**
     * The marker is matched with ==, so only this exact instance becomes the header row; any other
     * String is a comment.
     */
    private final String commentsHeaderToken = "clients_comments_header";

    private Context context;
    private List<Object> items = new ArrayList<>();
    /**
     * Stays null until set receives a non-empty highlights list. If a later set has no highlights,
     * the old value remains, but no highlight row is compared against it.
     */
    private RatingDetailsRequest.Highlight firstHighlight = null;

    RatingDetailsAdapter(Context context) {
        this.context = context;
    }

    void set(List<RatingDetailsRequest.Criteria> criterias,
             List<RatingDetailsRequest.Highlight> highlights, List<String> comments) {
        // A fresh list replaces the old one, so calling set again drops earlier rows. criterias
        // and highlights must be non-null for addAll, while comments may be null or empty.
        // Example: 2 criteria, 1 highlight and 3 comments give 7 items: criteria at 0–1, the
        // highlight at 2, the header at 3 and comments at 4–6.
        items = new ArrayList<>();
        items.addAll(criterias);
        items.addAll(highlights);

        if (comments != null && comments.size() > 0) {
            items.add(commentsHeaderToken);
            items.addAll(comments);
        }

        if (highlights.size() > 0) {
            this.firstHighlight = highlights.get(0);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Four kinds, matching the ordinals 0 to 3 returned by getItemViewType; an AdapterView
        // expects each type below this count.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ViewType type = null;

        Object obj = items.get(position);
        if (obj instanceof RatingDetailsRequest.Criteria) {
            type = ViewType.CRITERIA;
        } else if (obj instanceof RatingDetailsRequest.Highlight) {
            type = ViewType.HIGHLIGHT;
        } else if (obj instanceof String && obj == commentsHeaderToken) {
            type = ViewType.CLIENTS_COMMENTS_TITLE;
        } else {
            type = ViewType.COMMENT;
        }

        return type.ordinal();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to different items after set is called
        // again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // The ordinal from getItemViewType is turned back into the enum to choose the row to
        // build.
        ViewType type = ViewType.values()[getItemViewType(position)];
        switch (type) {
            case CRITERIA:
                RatingDetailsRequest.Criteria criteria = (RatingDetailsRequest.Criteria) items
                                                                                 .get(position);
                view = inflateScoreCriteria(criteria.getName(), criteria.getValue());
                break;
            case HIGHLIGHT:
                RatingDetailsRequest.Highlight highlight = (RatingDetailsRequest.Highlight) items
                                                                                    .get(position);
                view = inflateHighlightView(highlight.getDescription(), highlight.getValue(),
                    highlight == this.firstHighlight);
                break;
            case COMMENT:
                String comment = (String) items.get(position);
                view = inflateCommentView(comment);
                break;
            case CLIENTS_COMMENTS_TITLE:
                view = inflateClientsCommentsHeaderView();
                break;
        }

        return view;
    }

    private View inflateScoreCriteria(String criteria, Double value) {
        View view = LayoutInflater.from(context).inflate(
            R.layout.adapter_rating_detail_score_criteria, null);

        // Criteria
        TextView criteriaTextView = (TextView) view.findViewById(R.id.critera_textview);
        criteriaTextView.setText(criteria);

        // Progress
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The score is scaled by 10 and truncated toward zero by the int cast, e.g. 4.57 becomes
        // 45.
        progressBar.setProgress((int) (value * 10));

        return view;
    }

    private View inflateHighlightView(String title, String value, boolean happyFace) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_rating_details_highlight,
            null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        TextView valueTextView = (TextView) view.findViewById(R.id.value_text_view);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);

        // Only the highlight that is the same object as the first one in the list gets the happy
        // face.
        if (happyFace) {
            image_view.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_happy_face));
        } else {
            image_view.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_angry_face));
        }

        titleTextView.setText(title);
        valueTextView.setText(value);

        return view;
    }

    private View inflateClientsCommentsHeaderView() {
        return LayoutInflater.from(context).inflate(
            R.layout.adapter_rating_details_section_title, null);
    }

    private View inflateCommentView(String comment) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_rating_details_comment,
            null);

        // Comment View
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        // The comment is wrapped in curly quotes, e.g. great becomes “great”.
        String formattedComment = "“" + comment + "”";
        textView.setText(formattedComment);

        // The italic Roboto face is applied to the text view after its text is set.
        FontUtils.setFont(this.context, textView, FontUtils.Font.ROBOTO_ITALIC);

        return view;
    }
}
