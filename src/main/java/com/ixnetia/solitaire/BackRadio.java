/*
 * Selects an internet radio stream from a downloaded list and plays it through Act's media player
 * service binder, saving name and href in shared preferences. The value "0ff" in both fields means
 * the radio is off. select_start downloads the list once, and select_cont_url keeps it and opens
 * the dialog. A click checks the victory count, then either stops the radio or looks up and plays
 * the stream. Starting the radio stops BackSound, so only one of the two plays at a time.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

@SuppressWarnings("ucd")
class BackRadio {

    protected static final String className = "BackRadio";

    private String[] arrNames_Assets = null;
    private Drawable[] arrDrawable_Assets = null;

    private String links = null;
    private String href = null;

    /**
     * Holds the English key of the chosen station, or "0ff" when the radio is off.
     */
    protected String name = null;

    private String[] arrNames_Url = null;
    private Drawable[] arrDrawable_Url = null;
    private String[] arrNames_Url_Lang = null;

    private int countVictories;

    protected void ini() {
        rest();
    }

    protected void play() {
        // The current playback is stopped before the binder is given the new class, URL and
        // streaming flag, then started again.
        Act.act.mediaPlayerServiceBinder.stop();
        Act.act.mediaPlayerServiceBinder.setQueryClass(className);
        Act.act.mediaPlayerServiceBinder.setAudioFileUrl(href);
        Act.act.mediaPlayerServiceBinder.setStreamAudio(true);
        Act.act.mediaPlayerServiceBinder.start();
    }

    private void rest() {
        // "0ff" is the default, so a first run starts with the radio off.
        name = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "name", "0ff");
        href = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "href", "0ff");
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "name", name).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "href", href).apply();
    }

    String getHref() {
        return href;
    }

    void stop() {
        Act.act.mediaPlayerServiceBinder.stop();
        name = "0ff";
        href = "0ff";
        save();
    }

    private void set() {
        // Background sound is stopped so it does not play over the radio; the stream URL is looked
        // up in links using the English station name.
        Act.act.backSound.stop();
        href = Str.parseTxt(links, name);
        save();
        play();
    }

    void select_start() {
        // The list is downloaded only once; later calls reuse the arrays already held.
        if (arrNames_Url == null) {
            Act.act.urlListImage.download_start(className, "14L7GCh3ooPiheP9SUwwzKoFO3stGJxwu");
        }
        else alert();
    }

    void select_cont_url(String[] arrNames, Drawable[] arrDrawable
            , String names, String links) {
        // An empty list means the download failed, so an error message is shown instead of the
        // dialog.
        if (arrNames.length > 0) {
            arrNames_Url = arrNames.clone();
            arrDrawable_Url = arrDrawable.clone();
            this.links = links;
            String type = Language.lang;
            arrNames_Url_Lang = Str.parseTxt(names, type).split(",");
            alert();
        }
        else Msg.msg(R.string.error_connect);
    }

    private void alert() {
        Act.act.clocks.timerPause();
        countVictories = Act.act.dbHelper.getCountV();
        final AdapterListImage adapterListImage;
        if (arrNames_Url != null) adapterListImage = new AdapterListImage(arrNames_Url_Lang, arrDrawable_Url, 1);
        else adapterListImage = new AdapterListImage(arrNames_Assets, arrDrawable_Assets, 1);
        final TextView textViewTitle = Act.act.dialog_list.findViewById(R.id.dialog_list_title);
        textViewTitle.setText(R.string.radio);
        final GridView gridview = Act.act.dialog_list.findViewById(R.id.dialog_list_GridView);
        gridview.setAdapter(adapterListImage);
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            if (!isAvailable(position)) return;
            click(position);
            close();
        });
        Act.act.dialog_list.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
    }

    /**
     * Indexes 0 and 5 are always available; any other index needs (index + 1) × 50 victories, so
     * index 2 needs 150.
     */
    private boolean isAvailable(int index) {
        // these two entries need no victories
        if (index == 0) return true;
        if (index == 5) return true;
        int count = (index + 1) * 50;
        if (countVictories < count) Alert.alert(Act.act.getString(R.string.victory_required, count)
                , Act.act.getString(R.string.resource_unavailable, countVictories)
                , R.drawable.select_fon);
        return countVictories >= count;
    }

    protected void click(int index) {
        if (arrNames_Url != null) name = arrNames_Url[index];
        else name = arrNames_Assets[index];
        String  titleName = arrNames_Url_Lang[index];
        Msg.msg(Act.act.getString(R.string.selected_radio, titleName), R.drawable.background_radio);
        // The "0ff" entry turns the radio off and saves that state; any other entry starts its
        // stream.
        if (name.equals("0ff")) stop();
        else set();
    }

    private void close() {
        Act.act.clocks.timerResume();
        Act.act.dialog_list.setVisibility(View.INVISIBLE);
        Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }

}
