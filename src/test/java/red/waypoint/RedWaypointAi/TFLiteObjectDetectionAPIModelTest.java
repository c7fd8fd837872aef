/*
 * Feeds fixed detector outputs to toRecognitions and checks the labelled boxes it builds. A
 * leading "???" label is skipped, so class 0 still names "person". Boxes are scaled from fractions
 * to pixels, and low scores are not filtered out.
 */
package red.waypoint.RedWaypointAi;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFLiteObjectDetectionAPIModelTest {

    /**
     * Each box is top, left, bottom, right as fractions of the input. With the 300 passed below,
     * the first box gives left 0.2×300=60, top 30, right 180 and bottom 150.
     */
    private static final float[][] LOCATIONS = {{0.1f, 0.2f, 0.5f, 0.6f}, {0f, 0f, 1f, 1f}, {0.3f, 0.3f, 0.4f, 0.4f}};
    private static final float[] CLASSES = {0, 2, 1};
    private static final float[] SCORES = {0.9f, 0.3f, 0.8f};

    @Test
    public void mapsValidDetectionsToLabelledBoxesInInputPixels() {
        // The last argument caps how many detections are read, so 2 leaves out the third.
        List<Classifier.Recognition> found = new TFLiteObjectDetectionAPIModel(null,
                Arrays.asList("???", "person", "bicycle", "car"), 300, true).toRecognitions(LOCATIONS, CLASSES, SCORES, 2);
        assertEquals(2, found.size());
        assertEquals("person", found.get(0).getTitle());
        assertEquals(0.9f, found.get(0).getConfidence(), 0);
        assertEquals(new RectF(60, 30, 180, 150), found.get(0).getLocation());
        // kept: the 0.5 threshold is AIClass's to apply
        assertEquals("car", found.get(1).getTitle());
        assertEquals(0.3f, found.get(1).getConfidence(), 0);
    }

    @Test
    public void labelsWithoutBackgroundLineStartAtClassZero() {
        // Class 2 is "car" with or without the "???" line, so class indices count from the first
        // real label.
        List<Classifier.Recognition> found = new TFLiteObjectDetectionAPIModel(null,
                Arrays.asList("person", "bicycle", "car"), 300, true).toRecognitions(LOCATIONS, CLASSES, SCORES, 3);
        assertEquals("person", found.get(0).getTitle());
        assertEquals("car", found.get(1).getTitle());
        assertEquals("bicycle", found.get(2).getTitle());
    }
}
