package br.com.solvovia.ilocate.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The receiver signs with a finger; the strokes are kept as one path.
 */
public class SignatureView extends View {
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSigned;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPath.moveTo(event.getX(), event.getY());
        }
        // a tap leaves a dot
        mPath.lineTo(event.getX() + 1, event.getY() + 1);
        mSigned = true;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /** A click without a touch (accessibility) leaves a dot in the middle. */
    @Override
    public boolean performClick() {
        if (!mSigned) {
            mPath.addCircle(getWidth() / 2f, getHeight() / 2f, 3f, Path.Direction.CW);
            mSigned = true;
            invalidate();
        }
        return super.performClick();
    }

    public boolean isSigned() {
        return mSigned;
    }

    /** The signature on white, as big as the view (at least 1 x 1). */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }
}
