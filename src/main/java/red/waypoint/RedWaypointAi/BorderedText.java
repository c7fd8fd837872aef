package red.waypoint.RedWaypointAi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** White text with a black outline, readable over any video frame. */
public class BorderedText {
    private final Paint interiorPaint = new Paint();
    private final Paint exteriorPaint = new Paint();

    public BorderedText(final float textSize) {
        interiorPaint.setTextSize(textSize);
        interiorPaint.setColor(Color.WHITE);
        interiorPaint.setAntiAlias(true);
        exteriorPaint.setTextSize(textSize);
        exteriorPaint.setColor(Color.BLACK);
        exteriorPaint.setStyle(Paint.Style.STROKE);
        exteriorPaint.setStrokeWidth(textSize / 8);
        exteriorPaint.setAntiAlias(true);
    }

    public void setTypeface(final Typeface typeface) {
        interiorPaint.setTypeface(typeface);
        exteriorPaint.setTypeface(typeface);
    }

    /** Draws the text with its top left corner at (x, y), on a band of the background's colour. */
    public void drawText(final Canvas canvas, final float x, final float y, final String text, final Paint background) {
        final float size = interiorPaint.getTextSize();
        final Paint band = new Paint(background);
        band.setStyle(Paint.Style.FILL);
        band.setAlpha(160);
        canvas.drawRect(x, y, x + exteriorPaint.measureText(text), y + size, band);
        canvas.drawText(text, x, y + size - interiorPaint.descent(), exteriorPaint);
        canvas.drawText(text, x, y + size - interiorPaint.descent(), interiorPaint);
    }
}
