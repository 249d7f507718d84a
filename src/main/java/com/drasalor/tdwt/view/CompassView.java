/*
 * Draws a compass dial and reports the device heading from the orientation sensor. onDraw draws
 * 120 marks, 3° apart, by rotating the canvas about the centre and always drawing at the top
 * position. Cardinal letters go at 0°, 90°, 180° and 270°, and degree numbers every 30°. Nothing
 * reaches the sensor until init() is called. After that, onSensorChanged stores the negated
 * azimuth and hands it to any OnAnglaChanged listener. The listener is unregistered when the view
 * leaves its window. onDraw does not read the heading, so callers get it only through the
 * listener.
 */
package com.drasalor.tdwt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View implements SensorEventListener {

    /**
     * Last azimuth, negated and truncated to int; for example, a reading of 90.8 becomes -90.
     */
    private int toDegrees;
    private Paint mRedTextPaint;
    private Paint mWhiteTextPaint;
    private Paint mWhiteScalePaint;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Paint mScalePaint;
    /**
     * Set in onMeasure; onDraw takes the centre and ring radius from these.
     */
    private int mWidth;
    private int mHeigth;
    public OnAnglaChanged onAnglaChanged;
    private Context context;

    /**
     * Registers at SENSOR_DELAY_GAME the first time only; the null check on sensorManager makes
     * later calls do nothing.
     */
    public void init() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Red text is for north, white text for the other letters and numbers, the 10-px white stroke
     * for major marks and the 5-px gray stroke for minor marks.
     */
    public CompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mRedTextPaint = new Paint();
        mRedTextPaint.setDither(true);
        mRedTextPaint.setAntiAlias(true);
        mRedTextPaint.setColor(Color.RED);
        mRedTextPaint.setTextSize(40);

        mWhiteTextPaint = new Paint();
        mWhiteTextPaint.setDither(true);
        mWhiteTextPaint.setAntiAlias(true);
        mWhiteTextPaint.setColor(Color.WHITE);
        mWhiteTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhiteTextPaint.setTextSize(40);
        mWhiteTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mWhiteTextPaint.setStrokeJoin(Paint.Join.ROUND);


        mWhiteScalePaint = new Paint();
        mWhiteScalePaint.setDither(true);
        mWhiteScalePaint.setAntiAlias(true);
        mWhiteScalePaint.setColor(Color.WHITE);
        mWhiteScalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhiteScalePaint.setStrokeWidth(10);
        mWhiteScalePaint.setStrokeCap(Paint.Cap.ROUND);
        mWhiteScalePaint.setStrokeJoin(Paint.Join.ROUND);

        mScalePaint = new Paint();
        mScalePaint.setDither(true);
        mScalePaint.setAntiAlias(true);
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mScalePaint.setStrokeWidth(5);
        mScalePaint.setStrokeCap(Paint.Cap.ROUND);
        mScalePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so wrap_content gets the full space the
        // parent offers.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeigth = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeigth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = mWidth / 2;
        int cy = mHeigth / 2;
        // For example, a 1000x1200 view gives cx=500, cy=600 and r=420; each ordinary mark runs
        // from y=180 down by cx*0.1=50 px, and north's mark runs 60 px.
        int r = (int) (mWidth * 0.42);
        // Save and restore undo the 120 rotations of 3° (360° in total), leaving the canvas as it
        // was.
        canvas.save();
        for (int i = 0; i < 120; i++) {
            // The index times 3 is the mark's angle; north gets a red letter and a longer mark
            // (0.12 instead of 0.1 of cx).
            if (i == 0) {
                drawDegrees(3 * i + "", canvas);
                drawText("北", canvas, mRedTextPaint);
                canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.12), mWhiteScalePaint);
            } else if (i == 30) {
                drawDegrees(3 * i + "", canvas);
                drawText("东", canvas, mWhiteTextPaint);
                canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.1), mWhiteScalePaint);
            } else if (i == 60) {
                drawDegrees(3 * i + "", canvas);
                drawText("南", canvas, mWhiteTextPaint);
                canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.1), mWhiteScalePaint);
            } else if (i == 90) {
                drawDegrees(3 * i + "", canvas);
                drawText("西", canvas, mWhiteTextPaint);
                canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.1), mWhiteScalePaint);
            } else if (i == 10 || i == 20 || i == 40 || i == 50 || i == 70 || i == 80 || i == 100 || i == 110) {
                drawDegrees(3 * i + "", canvas);
                canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.1), mWhiteScalePaint);
            } else {
                // The remaining even indices get gray minor marks every 6°; odd indices draw
                // nothing but still rotate.
                if (i % 2 == 0) {
                    canvas.drawLine(cx, cy - r, cx, (float) (cy - r + cx * 0.1), mScalePaint);
                }
            }
            // Turning 3° about the centre lets the next pass draw at the same top coordinates
            // while landing one step clockwise.
            canvas.rotate(3, cx, cy);
        }
        canvas.restore();
    }

    /**
     * Centres the string horizontally at a fixed baseline of y=150 px, whatever the view's size or
     * r.
     */
    public void drawText(String str, Canvas canvas, Paint mTextPaint) {
        Rect rect = new Rect();
        mTextPaint.getTextBounds(str, 0, str.length(), rect);
        canvas.drawText(str, getWidth() / 2 - rect.width() / 2, 150, mTextPaint);
    }

    /**
     * Centres the number horizontally and places it from font metrics alone, near the top edge of
     * the canvas, independent of r.
     */
    public void drawDegrees(String str, Canvas canvas) {
        Rect rect = new Rect();
        mWhiteTextPaint.getTextBounds(str, 0, str.length(), rect);
        int x = getWidth() / 2 - rect.width() / 2;
        Paint.FontMetricsInt fontMetricsInt = mWhiteTextPaint.getFontMetricsInt();
        // (bottom - top) / 2 - bottom is the offset from the text's vertical middle down to its
        // baseline.
        int baseline = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
        canvas.drawText(str, x, rect.height() / 2 + baseline, mWhiteTextPaint);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                // values[0] is the orientation sensor's azimuth in degrees; the sign is flipped
                // before the cast.
                toDegrees = (int) -event.values[0];
                if (onAnglaChanged != null) {
                    onAnglaChanged.onChanged(toDegrees);
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The check skips unregistering when init never ran; sensorManager stays set, so a later
        // init() does not register again.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    /**
     * Passing null is allowed, because onSensorChanged checks for a listener before calling it.
     */
    public void setOnAnglaChanged(OnAnglaChanged onAnglaChanged) {
        this.onAnglaChanged = onAnglaChanged;
    }

    public interface OnAnglaChanged {
        void onChanged(int angla);
    }
}
