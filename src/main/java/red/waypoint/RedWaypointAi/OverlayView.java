/*
 * Draws an overlay made of whatever registered client callbacks paint. addCallback appends to a
 * list, and each draw hands the canvas to every callback in the order they were added.
 */
package red.waypoint.RedWaypointAi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class OverlayView extends View {

    private final List<DrawCallback> callbacks = new LinkedList<>();

    public OverlayView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void addCallback(final DrawCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Does not call super.draw, so with no callbacks nothing is drawn.
     */
    @Override
    public synchronized void draw(final Canvas canvas) {
        for (final DrawCallback callback : callbacks) {
            callback.drawCallback(canvas);
        }
    }

    /** Interface defining the callback for client classes. */
    public interface DrawCallback {
        void drawCallback(final Canvas canvas);
    }
}
