package red.waypoint.RedWaypointAi;

import android.graphics.Matrix;

public class ImageUtils {

    /**
     * Matrix that takes a src image onto a dst image: turned by applyRotation degrees about its
     * centre, then scaled to fill dst. If maintainAspectRatio, both axes take the larger scale and
     * the overflow is cut evenly on both sides; else each axis is scaled on its own.
     */
    public static Matrix getTransformationMatrix(final int srcWidth, final int srcHeight,
                                                 final int dstWidth, final int dstHeight,
                                                 final int applyRotation, final boolean maintainAspectRatio) {
        final Matrix matrix = new Matrix();
        matrix.postTranslate(-srcWidth / 2f, -srcHeight / 2f);
        matrix.postRotate(applyRotation);
        final boolean sideways = applyRotation % 180 != 0;
        float scaleX = dstWidth / (float) (sideways ? srcHeight : srcWidth);
        float scaleY = dstHeight / (float) (sideways ? srcWidth : srcHeight);
        if (maintainAspectRatio) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(dstWidth / 2f, dstHeight / 2f);
        return matrix;
    }
}
