// Stand-in for the aircraft SDK's video decoder: no video arrives from the simulated aircraft, so nothing is drawn.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class DJICodecManager {
    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size) {
    }

    public void cleanSurface() {
    }
}
