/*
 * Draws drifting snowflakes over the main layout: eight hidden image views are created once, and
 * start() shows each one and sends it along a random curve. Each curve is a Path through random
 * points, sampled by a PathMeasure in an update listener that moves the flake and fades and scales
 * it in and out. When a curve ends, the flake chains a new curve from the last random point while
 * clocks.iNotTouch is above 15 and otherwise hides. The onPause flag stops chaining.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class AniSnow {

    private ImageView[] arrSnow;

    private boolean onPause=false;
    private static final int countSnow = 8;


    void onPause() {
        onPause=true;

    }
    /**
     * Clearing the flag does not restart flakes that already stopped; start() shows and animates
     * them again.
     */
    void onResume() {
        onPause=false;
    }

    /** This method retrieves the drawable from the resources.
     * @return Drawable resource
     */
    private Drawable getDrawableFromRes() {
        Drawable d = null;

        try {
            d = ContextCompat.getDrawable(Act.act, R.drawable.snowflake);
        } catch (Exception e) {
        }

        return d;
    }


    private ImageView createSnow() {
        ImageView snow = new ImageView(Act.act);
        Act.act.rl.addView(snow);
        // Flakes stay hidden until start() makes them visible.
        snow.setVisibility(View.INVISIBLE);
        snow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        snow.setImageDrawable(getDrawableFromRes());

        return snow;
    }

    protected void ini() {
        arrSnow = new ImageView[countSnow];
        for (int i = 0; i < arrSnow.length; i++) {
            arrSnow[i] = createSnow();
            arrSnow[i].setContentDescription("Snow " + i + "1");

        }
    }
    protected void start() {
        if (arrSnow == null) ini();

        for (int i = 0; i < arrSnow.length; i++) {
            arrSnow[i].setVisibility(View.VISIBLE);
            animateCurve(arrSnow[i], null);
        }
    }

    private void cont(ImageView v, PointF p) {
            animateCurve(v, p);
    }

    private List<PointF> addPoints(PointF startPoint) {

        List<PointF> aPoints = new ArrayList<>();
        // A null start gives a curve of 3 points, and a continued curve has 4.
        if (startPoint != null) aPoints.add(startPoint);

        Random rand = new Random();

        int screenW = Act.act.rl.getWidth();
        int screenH = Act.act.rl.getHeight();

        for (int i = 0; i < 3; i++) {

            // rl must already have a non-zero size, because nextInt rejects a bound of 0.
            int startX = rand.nextInt(screenW);
            int startY = rand.nextInt(screenH);

            PointF point = new PointF(startX, startY);
            aPoints.add(point);
        }
        return aPoints;
    }

    private PathMeasure getCurve(List<PointF> aPoints) {


        Path path = new Path();
            PointF startPoint = aPoints.get(0);
        path.moveTo(startPoint.x, startPoint.y);

        for (int i = 0; i < aPoints.size() - 1; i++) {
            PointF point1 = aPoints.get(i);
            PointF point2 = aPoints.get(i + 1);

            // Each segment uses point i as its control and ends at the midpoint of i and i+1, so
            // the path stops halfway between the last two points, not at the last point.
            path.quadTo(point1.x, point1.y, (point2.x + point1.x) / 2, (point1.y + point2.y) / 2);
        }
        return new PathMeasure(path, false);
    }

    private void animateCurve(View v, PointF startPos) {

        List<PointF> aPoints=addPoints(startPos);
        PathMeasure pm = getCurve(aPoints);

        float lenPath = pm.getLength();
        ValueAnimator anim = ValueAnimator.ofFloat(0, lenPath);
        final int k = 50;
        // Speed is 50 px per second, so the duration is lenPath × 20 ms: a 600 px curve takes 12
        // s.
        anim.setDuration((int) (lenPath / ((float) k / 1000)));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.addUpdateListener(new MyAnimatorUpdateListener(v,pm));

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Act.act.isFinishing()) return;
                if (onPause) return;
                // The next curve starts at the last random point and reuses the same view.
                if (Act.act.clocks.iNotTouch > 15) {
                    PointF lastPoint = aPoints.get(aPoints.size() - 1);
                    ImageView iv_snow=(ImageView)v;
                    cont(iv_snow, lastPoint);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        // Tapping a flake ends its curve at once, which runs onAnimationEnd and so either chains a
        // new curve or hides the flake.
        v.setOnClickListener(view -> anim.end());

        anim.start();
    }

    class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final float[] coordinates = new float[2];
        private final View view;
        private final PathMeasure pm;
        private final float lenPath;

        MyAnimatorUpdateListener(View view, PathMeasure pm) {
            this.view = view;
            this.pm=pm;
            lenPath=pm.getLength();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            float value = (Float) valueAnimator.getAnimatedValue();
            pm.getPosTan(value, coordinates, null);

            // Position is applied as translation, an offset from the view's layout position.
            view.setTranslationX(coordinates[0]);
            view.setTranslationY(coordinates[1]);

            float alpha;
            // Alpha and scale rise linearly from 0 to 1 at mid-path and fall back to 0: with
            // lenPath 1000, both value 250 and value 750 give 0.5.
            if (value < (lenPath / 2)) alpha = (value / (lenPath / 2));
            else alpha = (2 - (value / (lenPath / 2)));
            view.setAlpha(alpha);

            view.setScaleX(alpha);
            view.setScaleY(alpha);
        }
    }

}
