// Stand-in for Google Maps' MapView (the Maps SDK needs the Play services app, which cannot run here).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * A plain view holding one GoogleMap; it draws the map's markers (a dot and the title) around the
 * camera's target. The lifecycle calls the real view needs do nothing here.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map is ready at once; the callback runs on the main thread, as with the real view. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(230, 236, 226));
        if (map.getCameraTarget() == null) {
            return;
        }
        // Web Mercator scale, degrees only: 256 px per 360 degrees at zoom 0
        double pxPerDegree = 256 * Math.pow(2, map.getCameraZoom()) / 360.0;
        paint.setTextSize(28);
        for (Marker marker : map.getMarkers()) {
            float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - map.getCameraTarget().longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - map.getCameraTarget().latitude) * pxPerDegree);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 12, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x + 16, y + 10, paint);
            }
        }
    }
}
