package red.waypoint.RedWaypointAi;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/** Finds objects in a bitmap. */
public interface Classifier {

    List<Recognition> recognizeImage(final Bitmap bitmap);

    /** One object found: its label, its score from 0 to 1 and its box. */
    class Recognition {
        private final String title;
        private final Float confidence;
        private RectF location;

        public Recognition(final String title, final Float confidence, final RectF location) {
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        /** The box itself, not a copy: changing it changes the recognition. */
        public RectF getLocation() {
            return location;
        }

        public void setLocation(final RectF location) {
            this.location = location;
        }
    }
}
