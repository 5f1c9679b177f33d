/*
 * Counts program starts and sends the running total through Act.act.urlSql.task. The stored value
 * depends on the reported result.
 */
package com.ixnetia.solitaire;

import android.content.Context;

class Runs {

    protected static final String className = "Runs"; // Счетчик стартов программы
    private int count;

    /**
     * Increments only the in-memory copy. update_url_done must follow to persist it. For example,
     * with 2 stored, this sends "3".
     */
    void update() {
        this.count = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(Runs.className, 0);
        this.count++;
        Act.act.urlSql.task(Runs.className, "" + this.count);
    }

    /**
     * A positive result resets the stored count to 0. Otherwise it stores the incremented count,
     * so starts accumulate until a send succeeds.
     */
    void update_url_done(int done) {
        if (done > 0) {
            Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(Runs.className, 0).apply();
        } else {
            Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(Runs.className, this.count).apply();
        }
    }
}
