/*
 * Draws a worker's rating into a LinearLayout as a bold number followed by five star images, and
 * makes the row open the rating details screen. The two public entry points pick the colours and
 * star drawables for the home screen or the drawer. They also record which one is drawing in
 * currentSource. The private showRating captures that source when it wires the click, so a later
 * click is logged with the right origin to both Firebase, through AnalyticsSender, and Localytics.
 * A null rating hides the container instead.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.rating.details.navigator.RatingDetailsActivity;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.util.Localytics.LocalyticsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RatingUtils {

    /**
     * Tells where the rating row was shown. Its raw value becomes the Firebase action and the
     * Localytics interaction source.
     */
    private enum ClickSource {
        Drawer("Drawer"),
        Home("Home");

        private String rawValue;

        ClickSource(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    /**
     * Each public entry point sets this just before drawing, and it is read once during that draw.
     */
    private static ClickSource currentSource;

    private static void showRating(final Context ctx, LinearLayout container,
                                  @ColorRes int textcolor, final Double rating, @DrawableRes final int drawableId,
                                  @DrawableRes final int drawableIdDecimals, @DrawableRes final int drawableIdEmpty) {

        // A null container is ignored in both branches.
        if (rating != null) {
            if (container != null) {
                // Removing old children lets the same container be redrawn without stacking extra
                // stars.
                if (container.getChildCount() > 0) container.removeAllViews();
                container.setVisibility(View.VISIBLE);

                // 20 dp converted to pixels is used as the number's height and as each star's
                // width and height. On a display density of 2 this gives 40 px.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, ctx.getResources().getDisplayMetrics());

                TextView number = new TextView(ctx);
                number.setTypeface(Typeface.DEFAULT_BOLD);
                number.setTextSize(16.0f);
                number.setTextColor(ContextCompat.getColor(ctx, textcolor));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width);
                // The 5 px right margin is in raw pixels, not dp.
                params.setMargins(0, 0, 5, 0);

                number.setLayoutParams(params);
                // Double.toString shows the raw value, so 4.5 displays as "4.5" and a rating of 4
                // displays as "4.0".
                number.setText(rating.toString());
                container.addView(number);
                number.requestLayout();

                // i counts the stars drawn so far, and the empty-star loop below fills the rest up
                // to five.
                int i = 0;
                if (rating > 0.0) {
                    // Full stars come from the integer part, so 3.7 draws three.
                    for (; i < rating.intValue(); i++) {
                        ImageView star = new ImageView(ctx);
                        star.setBackgroundResource(drawableId);
                        container.addView(star);
                        // addView supplies the layout params, so the star can only be sized after
                        // it has been added.
                        star.getLayoutParams().height = width;
                        star.getLayoutParams().width = width;
                        star.requestLayout();
                    }
                    // The remainder by the integer part is non-zero when there is a fraction: 3.7
                    // % 3 = 0.7 adds a half star, and 4.0 % 4 = 0 adds none. For a rating between
                    // 0 and 1 the integer part is 0 and the remainder is NaN, which also differs
                    // from 0, so 0.5 gets one half star.
                    if (rating % rating.intValue() != 0) {

                        ImageView star = new ImageView(ctx);
                        star.setBackgroundResource(drawableIdDecimals);
                        container.addView(star);
                        star.getLayoutParams().height = width;
                        star.getLayoutParams().width = width;
                        star.requestLayout();
                        i++;
                    }
                }

                // Empty stars pad the row to five, so 3.7 ends with one empty star. A rating of
                // five or more gets no empty stars.
                for (int j = 5; j > i; j--) {
                    ImageView star = new ImageView(ctx);
                    star.setBackgroundResource(drawableIdEmpty);
                    container.addView(star);
                    star.getLayoutParams().height = width;
                    star.getLayoutParams().width = width;
                    star.requestLayout();
                }

                // Copying the static field into a final local fixes the source for this row,
                // because a later draw overwrites currentSource.
                final ClickSource source = currentSource;
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The worker id is read from the stored login at click time and is sent as
                        // a string extra.
                        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
                        Intent intent = new Intent(ctx, RatingDetailsActivity.class);
                        intent.putExtra(RatingDetailsActivity.EXTRA_WORKER_ID, String.valueOf(workerId));
                        ctx.startActivity(intent);

                        // The source is the one set by the public entry point that drew this
                        // container.
                        logShowRatingFromSource(source, rating, ctx);
                    }
                });

                container.invalidate();
                container.requestLayout();
            }

        } else {
            if (container != null)
                container.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same click to both analytics systems. The rating is cut to its integer part, so
     * 4.5 is logged as "4".
     */
    private static void logShowRatingFromSource(ClickSource source, Double score, Context context) {
        // [Firebase Event] Show Rating Click
        AnalyticsSender.sendEvent(getRatingClickEvent(source, score), context);
        // [Localytics Event] Show Rating Click
        LocalyticsUtils.Event localyticsEvent = LocalyticsUtils.Event.ShowRatingClick;
        Map<LocalyticsUtils.Dimension, String> payload = new HashMap<>();
        payload.put(LocalyticsUtils.Dimension.INTERACTION_SOURCE, source.getRawValue());
        payload.put(LocalyticsUtils.Dimension.WORKER_ID, SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
        payload.put(LocalyticsUtils.Dimension.RATING, String.format(Locale.getDefault(), "%d", score.intValue()));
        LocalyticsUtils.fireCustomEvent(localyticsEvent, payload);
    }

    /**
     * Builds the Firebase event with category ShowRatingClick, the source (Home or Drawer) as
     * action, and the whole-number rating as label.
     */
    private static AnalyticsEvent getRatingClickEvent(ClickSource source, Double score) {
        AnalyticsEvent e = new AnalyticsEvent();
        e.setCategory(AnalyticsEvent.Category.ShowRatingClick);
        e.setAction(source.getRawValue());
        e.setLabel(String.format(Locale.getDefault(), "%d", score.intValue()));
        return e;
    }

    /**
     * Home style uses black text and the regular star drawables.
     */
    public static void showRating(Context ctx, LinearLayout container, Double rating) {
        currentSource = ClickSource.Home;
        showRating(ctx, container, R.color.new_black, rating, R.mipmap.ic_rating_star, R.mipmap.ic_rating_half_star, R.mipmap.ic_rating_star_empty);
    }

    /**
     * Drawer style uses white text and the drawer's own star drawables.
     */
    public static void showRatingDrawer(Context ctx, LinearLayout container, Double rating) {
        currentSource = ClickSource.Drawer;
        showRating(ctx, container, R.color.white, rating, R.mipmap.ic_rating_star_drawer, R.mipmap.ic_rating_half_star_drawer, R.mipmap.ic_rating_star_empty_drawer);
    }
}
