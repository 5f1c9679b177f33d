/*
 * The Builder gathers the border, text colour, font and case. buildRoundRect then makes a bitmap
 * the size of the activity's current card and paints a filled rounded rectangle, an optional grey
 * border and centred text on it. The card size is read at construction, so a drawable keeps the
 * size it was built with. beginConfig and endConfig return the builder unchanged and only bracket
 * the setter calls.
 */
package com.ixnetia.solitaire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

// A card drawn without pictures: a rounded rectangle of a colour with its text in the middle,
// as a bitmap of the card's size, so that Deck can draw on it as on any picture.
class TextDrawable extends BitmapDrawable {

    private TextDrawable(Builder b, String text, int color, int radius) {
        super(Act.act.getResources(), Bitmap.createBitmap(Act.act.wCard, Act.act.hCard, Bitmap.Config.ARGB_8888));
        Canvas canvas = new Canvas(getBitmap());
        // The rectangle is inset by the full border, so the stroke, centred on its edge, stays
        // inside the bitmap: wCard 100 and border 4 give a rect from 4 to 96 and a stroke from 2
        // to 98.
        RectF rect = new RectF(b.border, b.border, Act.act.wCard - b.border, Act.act.hCard - b.border);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // A border of 0 skips the stroke.
        if (b.border > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(b.border);
            paint.setColor(Color.GRAY);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The style goes back to FILL so the text is filled rather than outlined.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(b.textColor);
        paint.setTypeface(b.font);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is a third of the card width: a 90 px card gives 30.
        paint.setTextSize(Act.act.wCard / 3f);
        // ascent is negative, so this baseline centres the glyph box vertically: h 120, ascent -28
        // and descent 7 give (120 - 7 + 28) / 2 = 70.5.
        canvas.drawText(b.toUpperCase ? text.toUpperCase() : text, Act.act.wCard / 2f,
                (Act.act.hCard - paint.descent() - paint.ascent()) / 2, paint);
    }

    static Builder builder() {
        return new Builder();
    }

    static class Builder {
        /**
         * By default there is no border, the text is white in the default font, and the text keeps
         * its case.
         */
        private int border = 0;
        private int textColor = Color.WHITE;
        private Typeface font = Typeface.DEFAULT;
        private boolean toUpperCase = false;

        Builder beginConfig() {
            return this;
        }

        Builder withBorder(int border) {
            this.border = border;
            return this;
        }

        Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        Builder endConfig() {
            return this;
        }

        TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, radius);
        }
    }
}
