/*
 * Reads three per-day arrays from the database helper once, when the screen is created, and draws
 * them in a custom view as bars. Each day gets an equal slice of the width. Every bar is scaled to
 * the busiest day's game count, so a victory bar is drawn over the grey game bar. The game count
 * is printed on top of each bar and the day of the month is printed under the chart.
 */
package com.ixnetia.solitaire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

// Chart of the games (grey) and victories (green) of each day, the day of the month below.
public class ActGraph extends Activity {

    /**
     * Day of the month for each column; index i lines up with counts and countsV.
     */
    int[] dates;
    int[] counts;
    int[] countsV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arrays are read only here, so the chart shows the data as it was when the screen
        // opened.
        dates = Act.act.dbHelper.getDates();
        counts = Act.act.dbHelper.getCounts();
        countsV = Act.act.dbHelper.getCountsV();
        setTitle(R.string.graph);
        setContentView(new Chart(this));
    }

    private class Chart extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Chart(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // max starts at 1 so that a chart of all-zero days never divides by zero; every bar
            // then has zero height.
            int max = 1;
            for (int count : counts) max = Math.max(max, count);
            // The text is a twentieth of the view height, and bottom leaves two text heights for
            // the day labels: a height of 800 gives text 40 and bottom 720.
            float text = getHeight() / 20f;
            float bottom = getHeight() - text * 2;
            // The Math.max keeps step finite when there are no days.
            float step = (float) getWidth() / Math.max(1, counts.length);
            paint.setTextSize(text);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < counts.length; i++) {
                // An eighth of the slice is left empty on each side: a step of 100 gives left 12.5
                // and right 87.5 for i 0.
                float left = i * step + step / 8;
                float right = (i + 1) * step - step / 8;
                paint.setColor(Color.LTGRAY);
                // The bar height is bottom * count / max: count 5, max 10 and bottom 720 give a
                // bar from 360 to 720.
                canvas.drawRect(left, bottom - bottom * counts[i] / max, right, bottom, paint);
                paint.setColor(Color.rgb(0, 150, 0));
                // Drawn after the grey bar, so the victories cover its lower part.
                canvas.drawRect(left, bottom - bottom * countsV[i] / max, right, bottom, paint);
                paint.setColor(Color.BLACK);
                // The baseline sits at the bar's top, so the number rests just above the bar.
                canvas.drawText("" + counts[i], (left + right) / 2, bottom - bottom * counts[i] / max, paint);
                canvas.drawText("" + dates[i], (left + right) / 2, getHeight() - text / 2, paint);
            }
        }
    }
}
