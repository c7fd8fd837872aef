package red.waypoint.RedWaypointAi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest detections, with boxes in frame coordinates, and draws them scaled onto the
 * overlay's canvas. Results come from the inference thread, drawing happens on the UI thread.
 */
public class MultiBoxTracker {
    private static final float TEXT_SIZE_DIP = 18;
    private static final int[] COLORS = {
            Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE};

    private final List<Classifier.Recognition> tracked = new ArrayList<>();
    private final Paint boxPaint = new Paint();
    private final BorderedText borderedText;
    private final float cornerSize;
    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;

    public MultiBoxTracker(final Context context) {
        final float textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP, context.getResources().getDisplayMetrics());
        borderedText = new BorderedText(textSizePx);
        cornerSize = textSizePx / 2;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(textSizePx / 4);
        boxPaint.setAntiAlias(true);
    }

    public synchronized void setFrameConfiguration(final int width, final int height, final int sensorOrientation) {
        frameWidth = width;
        frameHeight = height;
        this.sensorOrientation = sensorOrientation;
    }

    /** Replaces what is drawn by these results, whose boxes are in frame coordinates. */
    public synchronized void trackResults(final List<Classifier.Recognition> results, final long timestamp) {
        tracked.clear();
        tracked.addAll(results);
    }

    /** The frame is stretched over the whole canvas, as the video feed is over its view. */
    public synchronized void draw(final Canvas canvas) {
        final Matrix frameToCanvas = ImageUtils.getTransformationMatrix(
                frameWidth, frameHeight, canvas.getWidth(), canvas.getHeight(), sensorOrientation, false);
        for (int i = 0; i < tracked.size(); i++) {
            final Classifier.Recognition recognition = tracked.get(i);
            final RectF box = new RectF(recognition.getLocation());
            frameToCanvas.mapRect(box);
            boxPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawRoundRect(box, cornerSize, cornerSize, boxPaint);
            borderedText.drawText(canvas, box.left, box.top,
                    recognition.getTitle() + " " + Math.round(100 * recognition.getConfidence()) + "%", boxPaint);
        }
    }
}
