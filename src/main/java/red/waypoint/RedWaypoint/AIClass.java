/*
 * Runs a TensorFlow Lite object detector on camera frames and passes the boxes it finds to a
 * tracker that is drawn on an overlay. enable_ai and disable_ai start and stop a background
 * inference thread. process_frame is called for each frame: on the first frame it sets up the
 * bitmaps, matrices, detector and overlay drawing, and then it passes the frame to processImage.
 * processImage scales the frame into a 300x300 crop on the calling thread, runs detection on the
 * inference thread, maps the accepted boxes back to frame coordinates and feeds them to the
 * tracker. The volatile computingDetection flag lets only one detection run at a time, and frames
 * that arrive meanwhile are dropped.
 */
package red.waypoint.RedWaypoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import red.waypoint.RedWaypointAi.BorderedText;
import red.waypoint.RedWaypointAi.Classifier;
import red.waypoint.RedWaypointAi.ImageUtils;
import red.waypoint.RedWaypointAi.MultiBoxTracker;
import red.waypoint.RedWaypointAi.OverlayView;
import red.waypoint.RedWaypointAi.TFLiteObjectDetectionAPIModel;

class AIClass {


    //AI OBJECT DETECTION STUFF

    private static final boolean TF_OD_API_IS_QUANTIZED = true;
    /**
     * Side length in pixels of the square bitmap fed to the detector; croppedBitmap is created at
     * this size.
     */
    private static final int TF_OD_API_INPUT_SIZE = 300;
    private static final String TF_OD_API_MODEL_FILE = "detect.tflite";
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    private static final String TF_OD_API_LABELS_ES_FILE = "file:///android_asset/labelmapes.txt";
    private static final boolean MAINTAIN_ASPECT = false;
    /**
     * Created on the first frame by onPreviewSizeChosen; it stays null if the model fails to load.
     */
    private Classifier detector;

    private Integer sensorOrientation;
    /**
     * Detections scoring below this are discarded. The test is >=, so a score of exactly 0.5 is
     * kept and 0.49 is not.
     */
    private float MINIMUM_CONFIDENCE_TF_OD_API = 0.5f;
    /**
     * Stays null until setup gets past model loading; process_frame uses that null to decide
     * whether to run setup.
     */
    private Bitmap rgbFrameBitmap = null;
    private Bitmap croppedBitmap = null;
    private Bitmap cropCopyBitmap = null;
    /**
     * Maps frame pixels onto the 300x300 crop. cropToFrameTransform is its inverse and takes
     * detector boxes back to frame pixels.
     */
    private Matrix frameToCropTransform;
    private Matrix cropToFrameTransform;
    private MultiBoxTracker tracker;
    /**
     * Written by both the calling thread and the inference thread, hence volatile. It is true from
     * the moment a frame is accepted until its detection finishes.
     */
    private volatile boolean computingDetection = false;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Only cleared in this class: once a frame has been drawn into the crop, dropped, or found to
     * be null.
     */
    boolean isProcessingFrame = false;
    boolean enableai = false;
    boolean selectedenableai = false;
    private Context myContext;
    /**
     * Counts every frame that reaches processImage, dropped ones included, and tags the results
     * passed to the tracker.
     */
    private long timestamp = 0;
    private BorderedText borderedText;
    private static final float TEXT_SIZE_DIP = 10;


    AIClass(Context context) {
        myContext = context;
    }

    /**
     * Starts a fresh inference thread on each call; without a handler, runInBackground posts
     * nothing and no detection runs.
     */
    void enable_ai(){
        start_handler_thread();
        enableai = true;
    }
    /**
     * Blocks the caller until the inference thread has exited, because stop_handler_thread joins
     * it.
     */
    void disable_ai(){
        stop_handler_thread();
        enableai = false;
    }

    private void start_handler_thread(){
        //START AI THREAD AND INFERENCE
        handlerThread = new HandlerThread("inference");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    private void stop_handler_thread(){
        // quitSafely lets messages that are already due, such as a posted detection, run before
        // the looper stops; join then waits for them.
        handlerThread.quitSafely();
        try {
            handlerThread.join();
            handlerThread = null;
            handler = null;
        } catch (InterruptedException e) {
            Log.d("AI","Exception!"+e.getMessage());
        }
    }

    /**
     * When no handler exists, the runnable is discarded without running.
     */
    private synchronized void runInBackground(final Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }


    /**
     * Setup runs again on each call for as long as rgbFrameBitmap is still null, so a failed first
     * attempt is retried on the next frame.
     */
    void process_frame( Bitmap input_frame, OverlayView trackingOverlay){
        Log.d("AI","NEW FRAME");
        if (rgbFrameBitmap == null) {
            try{
                Log.d("AI","CALLING INITIALIZE PREVIEW SIZE");
                onPreviewSizeChosen(input_frame,trackingOverlay);
            }catch (Exception ex) {
                Log.e("AI","Exception initializing bitmap!"+ex.toString());
                return;
            }
        }
        if (input_frame!=null) {
            Log.d("AI","CALLING PROCESSIMAGE");
            processImage(input_frame,trackingOverlay);
        }
        else{
            isProcessingFrame = false;
        }

    }

    private void onPreviewSizeChosen( Bitmap input_frame,OverlayView mytrackingoverlay) {
        // Converts the 10 dip label size to pixels; at a display density of 2.0 this gives 20 px.
        final float textSizePx =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP, myContext.getResources().getDisplayMetrics());


        borderedText = new BorderedText(textSizePx);
        borderedText.setTypeface(Typeface.MONOSPACE);

        tracker = new MultiBoxTracker(myContext);

        int cropSize = TF_OD_API_INPUT_SIZE;

        Locale current = Locale.getDefault();
        // The Spanish label file is picked by the language code.
        boolean lang_es = current.getLanguage().equals("es");
        String labels;
        if (lang_es) {
            labels = TF_OD_API_LABELS_ES_FILE;
        } else {
            labels = TF_OD_API_LABELS_FILE;
        }

        try {
            // Loads the model and the chosen label file from the app assets. On IOException a
            // toast is shown and setup stops before any bitmap is made, which leaves
            // rgbFrameBitmap null.
            detector =
                    TFLiteObjectDetectionAPIModel.create(
                            myContext.getAssets(),
                            TF_OD_API_MODEL_FILE,
                            labels,
                            TF_OD_API_INPUT_SIZE,
                            TF_OD_API_IS_QUANTIZED);
        } catch (final IOException e) {
            e.printStackTrace();

            Log.e("AI","Exception initializing classifier!");
            Toast toast =
                    Toast.makeText(
                            myContext.getApplicationContext(), "Classifier could not be initialized", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The same fixed orientation of 0 is passed to both the crop matrix and the tracker.
        sensorOrientation = 0;
        Log.d("AI","Camera orientation relative to screen canvas:" + sensorOrientation);

        rgbFrameBitmap = Bitmap.createBitmap( input_frame.getWidth(),  input_frame.getHeight(), Bitmap.Config.ARGB_8888);
        croppedBitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
        frameToCropTransform =
                ImageUtils.getTransformationMatrix(
                        input_frame.getWidth(), input_frame.getHeight(),
                        cropSize, cropSize,
                        sensorOrientation, MAINTAIN_ASPECT);

        cropToFrameTransform = new Matrix();

        // processImage needs the inverse to take boxes found in the 300x300 crop back to frame
        // coordinates.
        frameToCropTransform.invert(cropToFrameTransform);

        // Registered only once, because setup completes once; each overlay redraw then draws the
        // tracker's current state.
        mytrackingoverlay.addCallback(
                new OverlayView.DrawCallback() {
                    @Override
                    public void drawCallback(Canvas canvas) {
                        tracker.draw(canvas);
                    }
                });

        tracker.setFrameConfiguration(input_frame.getWidth(), input_frame.getHeight(), sensorOrientation);
    }


    private void processImage( Bitmap input_frame, OverlayView mytrackingoverlay) {
        // Incremented before the busy check, so dropped frames still advance the count.
        timestamp++;
        mytrackingoverlay.postInvalidate();

        // A detection is still reading croppedBitmap, and drawing the new frame into it now would
        // change that input, so this frame is dropped.
        if (computingDetection) {
            isProcessingFrame = false;
            Log.d("AI","Dropping detection frame!" + timestamp);

            return;
        }
        computingDetection = true;
        // Captured because timestamp keeps advancing while detection runs on the other thread.
        final long currTimestamp = timestamp;
        if(!input_frame.getConfig().equals(Bitmap.Config.ARGB_8888)){
            input_frame.setConfig(Bitmap.Config.ARGB_8888);
        }
        rgbFrameBitmap = input_frame;

        isProcessingFrame = false;
        Log.d("AI","Image processed");
        final Canvas canvas = new Canvas(croppedBitmap);
        // Scales the whole frame into the 300x300 crop on the calling thread, before the
        // background task reads croppedBitmap.
        canvas.drawBitmap(rgbFrameBitmap, frameToCropTransform, null);

        runInBackground(
                new Runnable() {
                    @Override
                    public void run() {

                        Log.d("AI","Running detection on image " + currTimestamp);
                        final long startTime = SystemClock.uptimeMillis();
                        // Boxes come back in crop coordinates.
                        final List<Classifier.Recognition> results = detector.recognizeImage(croppedBitmap);

                        Log.d("AI","DETETION OK time= " + (SystemClock.uptimeMillis() - startTime));

                        // The red boxes go onto this copy, so croppedBitmap itself stays unmarked.
                        cropCopyBitmap = Bitmap.createBitmap(croppedBitmap);
                        final Canvas canvas = new Canvas(cropCopyBitmap);
                        final Paint paint = new Paint();
                        paint.setColor(Color.RED);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2.0f);

                        float minimumConfidence = MINIMUM_CONFIDENCE_TF_OD_API;

                        List<Classifier.Recognition> mappedRecognitions =
                                new LinkedList<>();
                        for (final Classifier.Recognition result : results) {
                            RectF location = result.getLocation();
                            // Skips results that have no box or whose score is under the
                            // threshold.
                            if (location != null && result.getConfidence() >= minimumConfidence) {
                                // Drawn before mapRect because mapRect rewrites location in place
                                // with frame coordinates, and those would no longer line up with
                                // the 300x300 copy.
                                canvas.drawRect(location, paint);
                                cropToFrameTransform.mapRect(location);

                                result.setLocation(location);
                                mappedRecognitions.add(result);
                            }
                        }

                        // Only the accepted results, now in frame coordinates, reach the tracker,
                        // tagged with the timestamp of their own frame.
                        tracker.trackResults( mappedRecognitions, currTimestamp);
                        mytrackingoverlay.postInvalidate();

                        // Cleared last, after the tracker has the results, so that the next frame
                        // may draw into croppedBitmap again.
                        computingDetection = false;
                    }
                });
    }

}
