/*
 * Applies bundled Roboto fonts from the app's assets to views. setFont walks a view tree
 * depth-first and sets a Typeface on each TextView it reaches, loaded from the asset path held by
 * the chosen Font constant.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontUtils {

    /**
     * Applies the given font to the view, or recursively to every TextView
     * inside it when the view is a ViewGroup.
     */
    public static void setFont(Context ctx, View v, Font font) {
        // ViewGroup is checked first, and any view that is neither a ViewGroup nor a TextView is
        // left unchanged.
        if (v instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) v);
            for (int i = 0; i < vg.getChildCount(); i++) {
                setFont(ctx, vg.getChildAt(i), font);
            }
        } else if (v instanceof TextView) {
            // A new Typeface is loaded from assets for each TextView reached, so a tree with ten
            // text views causes ten asset loads.
            Typeface tf = getTypeface(ctx, font);
            if (tf != null) {
                ((TextView)v).setTypeface(tf);
            }
        }
    }

    private static Typeface getTypeface(Context ctx, Font f) {
        return Typeface.createFromAsset(ctx.getAssets(), f.getPath());
    }

    /**
     * Each constant holds a path relative to the assets folder, which is the form createFromAsset
     * expects.
     */
    public enum Font {
        ROBOTO_LIGHT("fonts/Roboto/Roboto-Light.ttf"),
        ROBOTO_THIN("fonts/Roboto/Roboto-Thin.ttf"),
        ROBOTO_REGULAR("fonts/Roboto/Roboto-Regular.ttf"),
        ROBOTO_ITALIC("fonts/Roboto/Roboto-Italic.ttf"),
        ROBOTO_MEDIUM("fonts/Roboto/Roboto-Medium.ttf"),
        ROBOTO_MEDIUM_ITALIC("fonts/Roboto/Roboto-MediumItalic.ttf"),
        ROBOTO_BOLD("fonts/Roboto/Roboto-Bold.ttf"),
        ROBOTO_BOLD_ITALIC("fonts/Roboto/RobotoCondensed-BoldItalic.ttf");

        private final String path;

        private Font(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
