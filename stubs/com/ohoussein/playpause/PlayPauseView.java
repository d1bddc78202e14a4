// A small replacement for the com.ohoussein.playpause library (PlayPauseView): a button that draws
// either the play triangle or the pause bars, and can morph from one to the other.
package com.ohoussein.playpause;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayPauseView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isPlay = true;
    /** 0 draws the pause bars, 1 the play triangle; in between while morphing. */
    private float fraction = 1f;
    private ValueAnimator animator;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The icon is always white and attrs are not read for colours, unlike the library, which
        // takes its colours from XML attributes and fills a circle behind the icon.
        paint.setColor(Color.WHITE);
    }

    /** Shows the play triangle (isPlay) or the pause bars, morphing to it when withAnim. */
    public void change(boolean isPlay, boolean withAnim) {
        this.isPlay = isPlay;
        if (animator != null) animator.cancel();
        float target = isPlay ? 1f : 0f;
        if (!withAnim) {
            fraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void toggle(boolean withAnim) {
        change(!isPlay, withAnim);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        // Two quads: the pause bars (gap in the middle) close up into the two halves of the
        // triangle, whose tip is at the right middle.
        float gap = size / 5f * (1 - fraction), half = size / 2f;
        float tipInset = half * fraction / 2f;
        path.reset();
        path.moveTo(left, top);
        path.lineTo(left + half - gap / 2f, top + tipInset);
        path.lineTo(left + half - gap / 2f, top + size - tipInset);
        path.lineTo(left, top + size);
        path.close();
        path.moveTo(left + half + gap / 2f, top + tipInset);
        path.lineTo(left + size, top + half * fraction);
        path.lineTo(left + size, top + size - half * fraction);
        path.lineTo(left + half + gap / 2f, top + size - tipInset);
        path.close();
        canvas.drawPath(path, paint);
    }
}
