/*
 * Keeps the card margin size and applies it to the deck, open pile, foundation and tableau image
 * views. The first value is chosen from the screen diagonal and stored in shared preferences under
 * the class name. In portrait every view gets a margin of 1, but the requested value is still
 * remembered for saveMargin.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;

class Margin {

    private final String className = Margin.class.getSimpleName();
    /**
     * Last value passed to setMarginAll, and the value saveMargin() stores.
     */
    private int marginCard = 3;
    private static final int MARGIN_MIN = 3;
    private static final int MARGIN_DEFAULT = 15;

    protected void ini()   {

        // -1 means no margin has been stored yet.
        int margin = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className, -1);
        if (margin < 0) {
            try {
                double screenSizeIn = Screen.getScreenSizeIn();
                // Example: a 6.0-inch screen gives 6.0 * 15 / 10 = 9; a screen under 5.5 inches
                // uses 3, and a failure while reading the size also uses 3.
                if (screenSizeIn > 0) {
                    if (screenSizeIn < 5.5) {
                        margin = MARGIN_MIN;
                    } else {
                        margin = (int) (screenSizeIn * MARGIN_DEFAULT / 10);
                    }
                }
            } catch (Exception e) {
                margin = MARGIN_MIN;
            }

            saveMargin(margin);
        }
    }

    private void saveMargin(int margin)   {
        SharedPreferences.Editor editor = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putInt(className, margin).apply();
    }

    protected void saveMargin()   {
        saveMargin(marginCard);
    }

    protected void setMarginAll(int margin) {
        marginCard = margin;
        if (Screen.isScreenPortrait()) {
            margin = 1;
        }
        setMargin(Act.act.iv_coloda, margin);
        setMargin(Act.act.iv_coloda_open, margin);
        // Blank slot 0 always gets the margin; blanks 1 to 7 get it only in landscape, below.
        setMargin(Act.act.ut.getBlank(0), margin);

        for (int t = 1; t <= 4; t++) {
            setMargin(Act.act.ut.getDom(t), margin);
        }

        for (int t = 1; t <= 7; t++) {
            setMargin(Act.act.ut.getTmp(t), margin);
        }

        if (!Screen.isScreenPortrait()) {
            for (int t = 1; t <= 7; t++) {
                setMargin(Act.act.ut.getBlank(t), margin);
            }
        }

    }

    private void setMargin(ImageView imageView, int margin) {

        try {

            // A view whose layout params are not MarginLayoutParams throws here and is skipped.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);

        } catch (Exception ignored) {}

    }

}
