/*
 * Static wrappers around android.util.Log that read the current thread's stack trace. They take
 * the tag from the logging code's source file name and put the calling method, its caller and
 * their line numbers in front of each message.
 */
package com.ixnetia.solitaire;

import android.util.Log;

class Logs {

    protected static void i() {
        final String[] t = getTag();
        Log.i(t[0], t[1]);
    }

    protected static void i(String s) {
        final String[] t = getTag();
        Log.i(t[0], t[1] + s);
    }

    protected static void v(String s) {
        final String[] t = getTag();
        Log.v(t[0], t[1] + s);
    }

    protected static void d(String s) {
        final String[] t = getTag();
        Log.d(t[0], t[1] + s);
    }

    protected static void w(String s) {
        final String[] t = getTag();
        Log.w(t[0], t[1] + s);
    }

    protected static void e(String s) {
        final String[] t = getTag();
        Log.e(t[0], t[1] + s);
    }

    // tag is the logging caller's file name, message shows its caller and the logging call
    private static String[] getTag() {

        String tag = "";
        String message = "";
        final StackTraceElement st[] = Thread.currentThread().getStackTrace();

        for (int i = 0; i < st.length; i++) {
            if (st[i].getMethodName().equals("getTag")) {
                // st[i] is getTag, st[i + 1] is the Logs method, st[i + 2] is the code that logged
                // and st[i + 3] is its caller. Example: a call from Foo.java gives the tag Foo.
                tag = st[i + 2].getFileName().split("\\.")[0];
                String tag2 = "";
                String caller = "";
                // If the frame above the logging code cannot be read, caller stays empty instead
                // of failing.
                try {
                    tag2 = st[i + 2].getMethodName() + "(" + st[i + 2].getFileName().split("\\.")[0] + ":" + st[i + 2].getLineNumber() + ") ";
                    caller = st[i + 3].getMethodName() + "(" + st[i + 3].getFileName().split("\\.")[0] + ":" + st[i + 3].getLineNumber() + ")";
                } catch (Exception ignored) {
                }
                message = caller + "-->" + tag2;
                break;
            }
        }

        return new String[]{tag, message};

    }
}
