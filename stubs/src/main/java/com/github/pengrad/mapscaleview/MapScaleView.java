// Stand-in for the MapScaleView library's scale bar view, which no package registry serves. It
// works out the scale from the map's zoom and latitude (web Mercator, 256-pixel tiles, as the map
// stand-in uses) and draws a plain bar with its length as text.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

public class MapScaleView extends View {
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;
    private static final double METERS_PER_MILE = 1609.344;
    private static final double METERS_PER_FOOT = 0.3048;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean miles = false;
    private boolean outlineEnabled;
    private float zoom = -1;
    private double latitude;
    private String scaleText = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.DKGRAY);
        barPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        outlinePaint.set(textPaint);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * density);
    }

    public void milesOnly() {
        miles = true;
        recalculate();
    }

    public void metersOnly() {
        miles = false;
        recalculate();
    }

    /** Draws the text with a white outline so it reads on any map. */
    public void setOutlineEnabled(boolean enabled) {
        outlineEnabled = enabled;
        invalidate();
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        recalculate();
    }

    /** Stand-in extra: the scale the bar shows, such as "200 m", "2 km", "0.5 mi" or "500 ft". */
    public String getScaleText() {
        return scaleText;
    }

    /** Stand-in extra: the bar's length in pixels. */
    public float getBarLength() {
        return barLength;
    }

    /** The longest bar: the view's width less its padding (100 dp when wrap_content). */
    private float maxBarLength() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : 100 * density;
    }

    private void recalculate() {
        if (zoom < 0) {
            return;
        }
        double metersPerPixel = EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
        double maxMeters = maxBarLength() * metersPerPixel;
        BigDecimal value;
        double unitMeters;
        String unit;
        if (miles) {
            if (maxMeters / METERS_PER_MILE >= 0.1) {
                unitMeters = METERS_PER_MILE;
                unit = "mi";
            } else {
                unitMeters = METERS_PER_FOOT;
                unit = "ft";
            }
        } else if (maxMeters >= 1000) {
            unitMeters = 1000;
            unit = "km";
        } else {
            unitMeters = 1;
            unit = "m";
        }
        value = roundDown(maxMeters / unitMeters);
        scaleText = value.toPlainString() + " " + unit;
        barLength = (float) (value.doubleValue() * unitMeters / metersPerPixel);
        invalidate();
    }

    /** The largest 1, 2 or 5 times a power of ten that is not above max. */
    private static BigDecimal roundDown(double max) {
        int exponent = (int) Math.floor(Math.log10(max));
        for (int step : new int[] {5, 2, 1}) {
            BigDecimal value = BigDecimal.valueOf(step).scaleByPowerOfTen(exponent);
            if (value.doubleValue() <= max) {
                return value.stripTrailingZeros();
            }
        }
        return BigDecimal.ONE.scaleByPowerOfTen(exponent - 1).stripTrailingZeros();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (100 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (textPaint.getTextSize() + 10 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float textY = getPaddingTop() + textPaint.getTextSize();
        if (outlineEnabled) {
            canvas.drawText(scaleText, left, textY, outlinePaint);
        }
        canvas.drawText(scaleText, left, textY, textPaint);
        float barY = textY + 6 * density;
        canvas.drawLine(left, barY, left + barLength, barY, barPaint);
        canvas.drawLine(left, barY - 4 * density, left, barY, barPaint);
        canvas.drawLine(left + barLength, barY - 4 * density, left + barLength, barY, barPaint);
    }
}
