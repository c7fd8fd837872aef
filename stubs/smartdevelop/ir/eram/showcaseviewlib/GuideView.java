// Stand-in for the guide-view library's GuideView (not served): a help overlay over the activity, framing a target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Shown over the whole activity (in its decor view): the screen dimmed, the target framed when it is
 * on screen, and a box with the title and text in the middle. A tap anywhere on it (the only dismiss
 * type) takes it away and then calls the listener once.
 */
public final class GuideView extends FrameLayout {
    private final View target;
    private final GuideListener listener;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] where = new int[2];
    private boolean dismissed;

    private GuideView(Builder b) {
        super(b.context);
        target = b.target;
        listener = b.listener;
        setBackgroundColor(0xb3000000);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3 * density);
        frame.setColor(0xffffffff);

        LinearLayout box = new LinearLayout(b.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffffffff);
        int pad = (int) (12 * density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(text(b.context, b.title, b.titleTextSize, b.titleTypeface));
        if (b.content != null && b.content.length() > 0) {
            box.addView(text(b.context, b.content, b.contentTextSize, Typeface.DEFAULT));
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
        params.setMargins(pad * 2, pad * 2, pad * 2, pad * 2);
        addView(box, params);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static TextView text(Context context, CharSequence text, int sizeSp, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xff212121);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(typeface);
        return view;
    }

    /** Puts the guide over the activity the builder was given. */
    public void show() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || !target.isShown()) return;
        target.getLocationInWindow(where);
        int x = where[0], y = where[1];
        getLocationInWindow(where);
        x -= where[0];
        y -= where[1];
        canvas.drawRect(x, y, x + target.getWidth(), y + target.getHeight(), frame);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Typeface titleTypeface = Typeface.DEFAULT_BOLD;
        private CharSequence content;
        private View target;
        private int contentTextSize = 14;
        private int titleTextSize = 16;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeface) {
            titleTypeface = typeface;
            return this;
        }

        public Builder setContentText(String text) {
            content = text;
            return this;
        }

        /** Replaces any content text given before. */
        public Builder setContentSpan(Spannable span) {
            content = span;
            return this;
        }

        /** The box always sits in the middle of the screen. */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        /** May be null or hidden: then nothing is framed. */
        public Builder setTargetView(View view) {
            target = view;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            contentTextSize = sizeSp;
            return this;
        }

        public Builder setTitleTextSize(int sizeSp) {
            titleTextSize = sizeSp;
            return this;
        }

        /** A tap anywhere is the only dismiss type. */
        public Builder setDismissType(DismissType type) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
