// Stand-in for the guide-view library's GuideListener (not served).
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    /** Called once, after the guide has left the screen; view is the guide's target (may be null). */
    void onDismiss(View view);
}
