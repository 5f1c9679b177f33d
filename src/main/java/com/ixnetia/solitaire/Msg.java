/*
 * Shows custom toasts inflated from R.layout.msg (an image with text) or R.layout.msg_status (text
 * only). The msg overloads take a resource id or a String and a short or long duration. They
 * funnel into msgBottom(String, int, int), which resolves resource text with Act.act.getString and
 * uses R.drawable.about when no image is given. msg-layout toasts sit horizontally centered, a
 * quarter of Act.act.rl's height below the center. msgStatus toasts sit at the bottom edge. Every
 * path reads Act.act, so it must be set before any call.
 */
package com.ixnetia.solitaire;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

class Msg {

    /**
     * Short duration with the default image.
     */
    protected static void msg(int text) {
        msgBottom(text, Toast.LENGTH_SHORT);
    }

    protected static void msg(String text, int resId) {
        msgBottom(text, Toast.LENGTH_SHORT, resId);
    }

    protected static void msg(int text, int resId) {
        msgBottom(text, Toast.LENGTH_SHORT, resId);
    }

    protected static void msg(String text) {
        msgBottom(text, Toast.LENGTH_SHORT);
    }

    static void msgLong(int text) {
        msgBottom(text, Toast.LENGTH_LONG);
    }

    static void msgLong(int text, int resId) {
        msgBottom(text, Toast.LENGTH_LONG, resId);
    }

    static void msgLong(String text) {
        msgBottom(text, Toast.LENGTH_LONG);
    }

    private static void msgBottom(int text, int duration) {
        msgBottom(Act.act.getString(text), duration);
    }

    private static void msgBottom(int text, int duration, int resId) {
        msgBottom(Act.act.getString(text), duration, resId);
    }

    /**
     * Same layout and placement as msgBottom, but always LENGTH_LONG.
     */
    static void msgImg(String text, int resId) {
        View layout = Act.act.getLayoutInflater().inflate(R.layout.msg, (ViewGroup) Act.act.findViewById(R.id.msg));
        TextView msgText = layout.findViewById(R.id.text);
        msgText.setText(text);
        ImageView img = layout.findViewById(R.id.img);
        img.setImageResource(resId);
        Toast toast = new Toast(Act.act);
        // The y offset is relative to the center. For example, an rl height of 1200 px puts the
        // toast 300 px below center.
        toast.setGravity(Gravity.CENTER, 0, Act.act.rl.getHeight() / 4);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private static void msgBottom(String text, int duration) {
        msgBottom(text, duration, R.drawable.about);
    }

    /**
     * Every other msg and msgLong overload ends here.
     */
    private static void msgBottom(String text, int duration, int resId) {
        View layout = Act.act.getLayoutInflater().inflate(R.layout.msg, (ViewGroup) Act.act.findViewById(R.id.msg));
        TextView msgText = layout.findViewById(R.id.text);
        msgText.setText(text);
        ImageView img = layout.findViewById(R.id.img);
        img.setImageResource(resId);
        Toast toast = new Toast(Act.act);
        toast.setGravity(Gravity.CENTER, 0, Act.act.rl.getHeight() / 4);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * No image, anchored to the bottom center with no offset, and always LENGTH_LONG.
     */
    static void msgStatus(int text) {
        View layout = Act.act.getLayoutInflater().inflate(R.layout.msg_status, (ViewGroup) Act.act.findViewById(R.id.msg_status));
        TextView msgText = layout.findViewById(R.id.text);
        msgText.setText(text);
        Toast toast = new Toast(Act.act);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
