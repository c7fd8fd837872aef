// Stand-in for TensorFlow Lite's Interpreter (the served one needs Android's native runtime, and no model weights are shipped): it finds nothing.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/** Takes any non-empty model and answers every run with all outputs zero: for a detection model, no detections. */
public final class Interpreter {

    public Interpreter(ByteBuffer model) {
        if (model == null || model.capacity() == 0) throw new IllegalArgumentException("empty model");
    }

    /** Fills every float array among the outputs (nested arrays included) with zeros. */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        for (Object output : outputs.values()) clear(output);
    }

    private static void clear(Object output) {
        if (output instanceof float[]) {
            Arrays.fill((float[]) output, 0f);
        } else if (output instanceof Object[]) {
            for (Object inner : (Object[]) output) clear(inner);
        }
    }
}
