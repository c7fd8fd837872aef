package red.waypoint.RedWaypointAi;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object detector on a TensorFlow Lite SSD model: one square RGB image in; boxes, classes, scores
 * and the number of detections out.
 */
public class TFLiteObjectDetectionAPIModel implements Classifier {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /** Detections the model gives per image, the count output says how many of them are valid. */
    private static final int NUM_DETECTIONS = 10;

    private final Interpreter tfLite;
    private final List<String> labels;
    /** 1 when the label file starts with a "???" line for the model's background class. */
    private final int labelOffset;
    private final int inputSize;
    private final boolean isQuantized;
    private final int[] intValues;
    private final ByteBuffer imgData;
    private final float[][][] outputLocations = new float[1][NUM_DETECTIONS][4];
    private final float[][] outputClasses = new float[1][NUM_DETECTIONS];
    private final float[][] outputScores = new float[1][NUM_DETECTIONS];
    private final float[] numDetections = new float[1];

    TFLiteObjectDetectionAPIModel(final Interpreter tfLite, final List<String> labels, final int inputSize, final boolean isQuantized) {
        this.tfLite = tfLite;
        this.labels = labels;
        this.labelOffset = !labels.isEmpty() && labels.get(0).equals("???") ? 1 : 0;
        this.inputSize = inputSize;
        this.isQuantized = isQuantized;
        intValues = new int[inputSize * inputSize];
        imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * (isQuantized ? 1 : 4));
        imgData.order(ByteOrder.nativeOrder());
    }

    /**
     * Loads the model (an uncompressed asset, memory-mapped) and the labels (a text asset, one a
     * line, named by a bare asset name or a file:///android_asset/ path).
     */
    public static Classifier create(final AssetManager assetManager, final String modelFile, final String labelFile,
                                    final int inputSize, final boolean isQuantized) throws IOException {
        final MappedByteBuffer model;
        try (AssetFileDescriptor fd = assetManager.openFd(modelFile);
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            model = in.getChannel().map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
        }
        final List<String> labels = new ArrayList<>();
        final String labelAsset = labelFile.startsWith(ASSET_PREFIX) ? labelFile.substring(ASSET_PREFIX.length()) : labelFile;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(labelAsset), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                labels.add(line);
            }
        }
        return new TFLiteObjectDetectionAPIModel(new Interpreter(model), labels, inputSize, isQuantized);
    }

    /** The bitmap must be inputSize x inputSize. */
    @Override
    public List<Recognition> recognizeImage(final Bitmap bitmap) {
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        imgData.rewind();
        for (final int pixel : intValues) {
            for (int shift = 16; shift >= 0; shift -= 8) {
                final int value = (pixel >> shift) & 0xFF;
                if (isQuantized) {
                    imgData.put((byte) value);
                } else {
                    imgData.putFloat((value - 127.5f) / 127.5f);
                }
            }
        }
        final Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, outputLocations);
        outputs.put(1, outputClasses);
        outputs.put(2, outputScores);
        outputs.put(3, numDetections);
        tfLite.runForMultipleInputsOutputs(new Object[]{imgData}, outputs);
        return toRecognitions(outputLocations[0], outputClasses[0], outputScores[0], (int) numDetections[0]);
    }

    /**
     * All valid detections, unfiltered: boxes come as normalised (ymin, xmin, ymax, xmax) and go
     * out in input pixels.
     */
    List<Recognition> toRecognitions(final float[][] locations, final float[] classes, final float[] scores, final int count) {
        final List<Recognition> recognitions = new ArrayList<>();
        for (int i = 0; i < Math.min(count, locations.length); i++) {
            final RectF box = new RectF(locations[i][1] * inputSize, locations[i][0] * inputSize,
                    locations[i][3] * inputSize, locations[i][2] * inputSize);
            recognitions.add(new Recognition(labels.get((int) classes[i] + labelOffset), scores[i], box));
        }
        return recognitions;
    }
}
