/*
 * Searches, off the UI thread, for a sequence of card moves that turns the current layout into one
 * where every card is open, and stores that sequence. Layouts are Vertex objects in listVertex and
 * moves are Step objects in listSteps; each step links the vertex it starts from to the vertex it
 * creates. start repeatedly takes the first unvisited vertex and adds at most one move from it,
 * re-opening an earlier vertex at a dead end. On success the chain of moves is traced back from
 * the last step, kept and saved to preferences, and end reports on the UI thread.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

class Sborka {
    protected final static String className = DialogyNewGame.class.getSimpleName();
    /**
     * Every move made during a search, in the order made, including moves on branches that led
     * nowhere; isNever refuses any move already here.
     */
    private ArrayList<Step> listSteps;
    /**
     * The start layout sits at index 0 and each later one is appended as it receives id iVertex,
     * so index and id line up.
     */
    private ArrayList<Vertex> listVertex;
    private short iVertex;
    private AsyncTask asyncTask;
    private final static String OPTIAMAL_STEPS = "optimal_steps";


    /**
     * Moves from the start layout to an all-open layout; null means none found or cleared.
     */
    ArrayList<Step> listOptimalSteps = null;

    void onStop() {
        // A cancelled AsyncTask does not call onPostExecute, so end is not reached for this task.
        if (asyncTask != null) asyncTask.cancel(true);
    }

    void listOptimalSteps_clear() {
        // Saving null stores an empty string, which listOptimalSteps_RestPref treats as nothing
        // saved.
        listOptimalSteps = null;
        listOptimalSteps_SavePref();
    }

    void task() {
        // THREAD_POOL_EXECUTOR lets the search run alongside other AsyncTasks instead of queuing
        // on the serial executor.
        asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... values) {
                return start();
            }

            @Override
            protected void onPostExecute(Boolean found) {
                end(found);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void end(boolean found) {
        // This counts every move tried during the search, not the length of the saved path.
        int ist = listSteps.size();
        if (found) {
            Msg.msgLong(Act.act.getString(R.string.assembly_found) + ": " + ist);
            Act.act.shuffle.end();
        } else {
            // No solution from this layout: runOne(0) reorders the cards once more and, with
            // convergence on, calls task again, so shuffling and searching repeat until one is
            // found.
            Act.act.shuffle.runOne(0);
        }
    }

    private boolean start() {
        Act.act.checkPacketsThrow();
        iVertex = 1;
        short[] arr = getArrayCardId();
        Vertex v_start = new Vertex(arr);
        listVertex = new ArrayList<>();
        listVertex.add(v_start);
        listSteps = new ArrayList<>();
        // Ends when no unvisited vertex is left (no solution) or a visited vertex has all cards
        // open.
        for (; ; ) {
            Vertex v = getNextVertex();
            if (v == null) break;
            if (v.isAllCardsOpen()) {
                getListOptimalSteps();
                return true;
            }
            // Dead end: the entry at index idVertex − 1 is marked unvisited so a later pass
            // returns to it and, since isNever rules out moves already taken, tries a different
            // one.
            if (!nextStep(v)) if (v.idVertex > 0) listVertex.get(v.idVertex - 1).visitedVertex = false;
        }
        return false;
    }

    private boolean nextStep(Vertex vertex) {
        // Priority order, first success wins: TYPE_BETWEEN_TMP from 48 down, TYPE_TO_DOM for
        // 49–52, TYPE_TO_DOM for 1–48, then TYPE_DECK_TO_TMP from 48 down.
        for (short idCardPlace = 48; idCardPlace >= 1; idCardPlace--) {
            if (nextStepOne(Place.TYPE_BETWEEN_TMP, vertex, idCardPlace)) {
                return true;
            }
        }
        // Through getIdCard positions 49–52 are codes 1401–1404, the value-14 cards.
        for (short idCardPlace = 49; idCardPlace <= 52; idCardPlace++) {
            if (nextStepOne(Place.TYPE_TO_DOM, vertex, idCardPlace)) {
                return true;
            }
        }
        for (short idCardPlace = 1; idCardPlace <= 48; idCardPlace++) {
            if (nextStepOne(Place.TYPE_TO_DOM, vertex, idCardPlace)) {
                return true;
            }
        }
        for (short idCardPlace = 48; idCardPlace >= 1; idCardPlace--) {
            if (nextStepOne(Place.TYPE_DECK_TO_TMP, vertex, idCardPlace)) {
                return true;
            }
        }
        return false;
    }

    private boolean nextStepOne(byte stepType, Vertex vertex, short idCardPlace) {
        // Only a positive destination from findNextStep counts as a possible move.
        Card card = vertex.getCard(getIdCard(idCardPlace));
        short idPlaceTo = vertex.findNextStep(stepType, card);
        if (idPlaceTo > 0) {
            Step step = new Step(card, idPlaceTo);
            // The check spans all vertices: a step equal to one taken anywhere is refused.
            if (isNever(step)) {
                step.VertexId = vertex.idVertex;
                step.VertexIdTo = iVertex;
                listSteps.add(step);
                // The new layout is the parent's with this card moved; it is appended unvisited so
                // getNextVertex will reach it.
                Vertex newVertex = new Vertex(iVertex, vertex.raskladVertex, card, idPlaceTo);
                listVertex.add(newVertex);
                iVertex++;
                return true;
            }
        }
        return false;
    }

    private boolean isNever(Step s) {
        for (Step step : listSteps) {
            if (step.equals(s)) return false;
        }
        return true;
    }

    private Vertex getNextVertex() {
        // Scans from the front, so older unvisited vertices, including re-opened ones, come before
        // newer ones.
        for (Vertex vertex : listVertex) {
            if (!vertex.visitedVertex) {
                vertex.visitedVertex = true;
                return vertex;
            }
        }
        return null;
    }

    private short[] getArrayCardId() {
        short[] arr = new short[52];
        for (int i = 0; i <= 51; i++) {
            arr[i] = (short) Ut.getCard(i + 1).getId();

        }
        return arr;
    }

    private void getListOptimalSteps() {
        listOptimalSteps = new ArrayList<>();
        int ist = listSteps.size();
        listSteps_OutDebug(listSteps);
        // A move is kept when its VertexIdTo equals the VertexId of the last kept move. Example:
        // steps 0→1, 1→2, 1→3, 3→4 keep 3→4, 1→3, 0→1 and drop 1→2; the list is then reversed.
        Step step_end = listSteps.get(ist - 1);
        ArrayList<Step> list = new ArrayList<>();
        list.add(step_end);
        Step step = step_end;
        for (int i = ist - 2; i >= 0; i--) {
            Step step1 = listSteps.get(i);
            if (step1.VertexIdTo == step.VertexId) {
                list.add(step1);
                step = step1;
            }
        }
        listSteps_OutDebug(list);
        for (int i = list.size() - 1; i >= 0; i--) {
            step = list.get(i);
            listOptimalSteps.add(step);
        }
        listSteps_OutDebug(listOptimalSteps);
        listOptimalSteps_SavePref();
    }

    private void listOptimalSteps_SavePref() {
        String value = "";
        if (listOptimalSteps != null) {
            StringBuilder sb = new StringBuilder();
            for (Step step : listOptimalSteps) {
                sb.append(step.toString());
            }
            // Drops the first character of the joined text; listOptimalSteps_RestPref splits the
            // value on commas.
            value = sb.substring(1);
        }
        SharedPreferences sp = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sp.edit().putString(OPTIAMAL_STEPS, value).apply();
    }

    void listOptimalSteps_RestPref() {
        SharedPreferences sp = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String value = sp.getString(OPTIAMAL_STEPS, "");
        if (value.length() == 0) return;
        try {
            listOptimalSteps = new ArrayList<>();
            // Five characters or fewer give an empty list; a parse failure ends the loop and keeps
            // the steps read before it.
            if (value.length() > 5) {
                String[] aValue = value.split(",");
                for (String valueStep : aValue) {
                    Step step = new Step(valueStep);
                    listOptimalSteps.add(step);
                }
            }
        } catch (Exception ignored) {

        }
    }

    // Debug dump of the steps; the output itself is disabled.
    private void listSteps_OutDebug(ArrayList<Step> listStep) {
        int ist = listStep.size();
        for (Step step : listStep) {
            short cardId = step.cardId;
            short cardFrom = step.cardPlace;
            short cardTo = step.cardPlaceTo;
            short VertexId = step.VertexId;
            short VertexTo = step.VertexIdTo;
        }
    }

    private short getIdCard(short idCardPlace) {
        short idCard;
        // Position p maps to value × 100 + suit where p = (value − 2) × 4 + suit: p 6 gives 302, p
        // 52 gives 1404; p outside 1–52 gives 0.
        for (short val = 2; val <= 14; val++) {
            for (short suit = 1; suit <= 4; suit++) {
                idCard = (short) ((val - 2) * 4 + suit);
                if (idCard == idCardPlace) {
                    return (short) (val * 100 + suit);
                }
            }
        }
        return 0;
    }


}
