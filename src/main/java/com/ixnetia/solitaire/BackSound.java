/*
 * Selects a background noise track from a downloaded list and streams it through Act's media
 * player service binder. It saves name, href and a format flag in shared preferences, and each
 * save also reports name plus file extension through urlSql. A list item is usable only if the
 * victory count is high enough and the noise subscription is active. It may first show a hint
 * dialog; click_continue then starts playback. Starting a track stops BackRadio, and "0ff" marks
 * the sound as off.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

@SuppressWarnings("ucd")
public class BackSound {

    protected static final String className = "BackSound";

    private String[] arrNames_Assets = null;
    private Drawable[] arrDrawable_Assets = null;

    private String links = null;
    private String href = null;
    private String hints = null;
    private String name = null;

    private String[] arrNames_Url = null;
    private Drawable[] arrDrawable_Url = null;
    private String[] arrNames_Url_Lang = null;

    /**
     * Format flag read by getSoundExt: when it equals FLAC_ON the extension is ".mp3", otherwise
     * ".flac". It defaults to FLAC_ON.
     */
    private int flagFlac;
    private static final int FLAC_ON = 1;

    int countVictories;

    protected void ini() {
        rest();
    }

    protected void play() {
        Act.act.mediaPlayerServiceBinder.stop();
        Act.act.mediaPlayerServiceBinder.setQueryClass(className);
        Act.act.mediaPlayerServiceBinder.setAudioFileUrl(Str.overlockHref(href));
        Act.act.mediaPlayerServiceBinder.setStreamAudio(true);
        Act.act.mediaPlayerServiceBinder.start();
    }

    String getHref() {
        return href;
    }
    private void rest() {
        name = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "name", "0ff");
        href = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "href", "0ff");
        flagFlac = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "flac", FLAC_ON);
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "name", name).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "href", href).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "flac", flagFlac).apply();
        // Runs on every save, stop included, so stopping reports "0ff.mp3" when the flag is at its
        // default.
        Act.act.urlSql.task(className, name + getSoundExt());
    }

    void stop() {
        Act.act.mediaPlayerServiceBinder.stop();
        name = "0ff";
        href = "0ff";
        save();
    }

    private String getSoundExt() {
        if (flagFlac == FLAC_ON) return ".mp3";
        return ".flac";
    }

    private void set() {
        // The radio is stopped first so only one stream plays. The key into links is name plus
        // extension, for example "Rain" becomes "Rain.mp3".
        Act.act.backRadio.stop();
        final String strName = name+getSoundExt();
        href = Str.parseTxt(links, strName);
        save();
        play();
    }

    void select_start() {
        // The list is fetched once and reused on later openings.
        if (arrNames_Url == null) {
            Act.act.urlListImage.download_start(className, "1C0YQloP83TTaklEeXaXl2LTt6HP_AChm");
        }
        else alert();
    }

    void select_cont_url(String[] arrNames, Drawable[] arrDrawable
            , String names, String links, String hints) {
        if (arrNames.length > 0) {
            arrNames_Url = arrNames.clone();
            arrDrawable_Url = arrDrawable.clone();
            this.links = links;
            this.hints = hints;
            String type = Language.lang;
            arrNames_Url_Lang = Str.parseTxt(names, type).split(",");
            // The localized names used by the grid come from Str.getArrNamesLang, built from the
            // raw names, the names text and the current language.
            arrNames_Url_Lang = Str.getArrNamesLang(arrNames, names, type);
            alert();
        } else Msg.msg(R.string.error_connect);
    }

    private void alert() {
        Act.act.clocks.timerPause();
        countVictories = Act.act.dbHelper.getCountV();
        final AdapterListImage adapterListImage;
        if (arrNames_Url != null) adapterListImage = new AdapterListImage(arrNames_Url_Lang, arrDrawable_Url, 1);
        else adapterListImage = new AdapterListImage(arrNames_Assets, arrDrawable_Assets, 1);
        final TextView textViewTitle = Act.act.dialog_list.findViewById(R.id.dialog_list_title);
        textViewTitle.setText(R.string.noises);
        final GridView gridview = Act.act.dialog_list.findViewById(R.id.dialog_list_GridView);
        gridview.setAdapter(adapterListImage);
        // A single column is set here because the shared dialog_list grid is also used by
        // BackRadio.
        gridview.setNumColumns(1);
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            if (!isAvailable(position)) return;
            // The subscription is checked only after the victory check passes, so the purchase
            // flow does not open for an item that is still locked.
            if (!isSubscription()) return;
            click(position);
            close();
        });
        Act.act.dialog_list.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
    }

    private boolean isAvailable(int index) {
        // Every item is gated: index 0 needs 100 victories and index 2 needs 300.
        int count = (index + 1) * 100;
        if (countVictories < count) Alert.alert(Act.act.getString(R.string.victory_required, count)
                , Act.act.getString(R.string.resource_unavailable, countVictories)
                , R.drawable.select_fon);
        return countVictories >= count;
    }

    private boolean isSubscription() {
        // If there is no subscription, the purchase flow starts and the status is read again; the
        // click goes through only if that second read is true.
        if (!Act.act.billingManagerSubs.subscriptionBacksoundsOnGet()) {
            Act.act.billingManagerSubs.startPurchaseSubscriptionBacksounds();
        }
        return Act.act.billingManagerSubs.subscriptionBacksoundsOnGet();
    }

    private void click(int index) {
        String titleName = arrNames_Url_Lang[index];
        Msg.msg(Act.act.getString(R.string.selected_noises, titleName), R.drawable.background_sound);
        name = arrNames_Url[index];
        // "silence" in any letter case stops playback instead of choosing a track.
        if (name.equalsIgnoreCase("silence")) {
            stop();
            Act.act.clocks.timerResume();
        } else {
            name = arrNames_Url[index];
            titleName = arrNames_Url_Lang[index];
            String type = Language.lang;
            try {
                // hints is cut from the current language's marker such as "en:", then the
                // lowercased name is looked up and shown as a hint in Alert. If the marker or
                // hints is missing, the exception skips the hint and plays at once.
                String strName = hints.substring(hints.indexOf(type + ":"));
                strName = Str.parseTxt(strName, name.toLowerCase());
                new Alert().alert(className, titleName, strName, arrDrawable_Url[index]);
            } catch (Exception ignore) {
                click_continue();
            }
        }
    }

    void click_continue() {
        set();
    }

    private void close() {
        Act.act.clocks.timerResume();
        Act.act.dialog_list.setVisibility(View.INVISIBLE);
        Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }
}
