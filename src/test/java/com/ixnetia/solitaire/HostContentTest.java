/*
 * Robolectric tests that play the game against a host built over a temporary folder. Helpers write
 * the host's files there, named by id: zips holding names.txt, links.txt, an optional hints.txt
 * and png pictures, or single files. Each test opens a settings row as the player would, then
 * checks prefs, views, the clock, media players and the posts gathered in host.posts. A new folder
 * and host come before every test and the host is stopped after it; a test that stops the host
 * itself sets host to null, so stopHost skips it.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

// Decks, backgrounds, noises, radio and telemetry from the game's host (the CardsHost stand-in).
@RunWith(RobolectricTestRunner.class)
public class HostContentTest {

    /**
     * File ids the game is expected to request for its root lists. A test makes a list exist by
     * writing a zip under that id, and makes it fail by not writing it.
     */
    private static final String DECK_TYPES = "1AtjCiXwOGbefXfFTUdTKen_DGbXU9-oI";
    /**
     * The file the default Satin deck is fetched from on a first start, even when no deck type
     * list is written, as in the left-hand test.
     */
    private static final String FIRST_DECK = "0B7Mtvncp18xfUXl6cERzVmlVclU";
    private static final String BACKGROUND_TYPES = "17Owk6Bt_0TuJLUCJRgvLtvfY0rIf78kn";
    private static final String NOISES = "1C0YQloP83TTaklEeXaXl2LTt6HP_AChm";
    private static final String RADIO = "14L7GCh3ooPiheP9SUwwzKoFO3stGJxwu";
    // rows of the settings dialog
    private static final int NOISES_ROW = 3, RADIO_ROW = 4, DECK_ROW = 5, BACKGROUND_ROW = 6;

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CardsHost host;

    @Before
    public void startHost() throws IOException {
        // Each host has its own posts list, so posted sees only what the current test caused.
        host = new CardsHost(folder.getRoot(), 0).proxy();
    }

    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    // ---- the host's files

    private static byte[] png(int width, int height, int argb) throws IOException {
        return png(width, height, argb, width);
    }

    // the first columns in argb, the rest transparent
    private static byte[] png(int width, int height, int argb, int columns) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Only the first columns get the colour; the rest stay transparent, so the picture is not
        // left-right symmetric. Width 20 with columns 5 fills x 0..4 and leaves x 5..19 clear.
        for (int x = 0; x < columns; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // a zip of entries given as name, content (String or byte[]), name, content...
    private void zip(String id, Object... entries) throws IOException {
        // The zip is written under id in the host's folder. Entries come in pairs, name then
        // content, so an odd count fails on entries[i + 1].
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), id)))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
                out.closeEntry();
            }
        }
    }

    // a server list: names.txt, links.txt, hints.txt when given, one picture per item
    private void list(String id, String links, String hints, String... items) throws IOException {
        // names.txt gets one line joining the items with commas: items Satin, Gold give en:
        // Satin,Gold, the form Str.parseTxt reads under the key en.
        List<Object> entries = new ArrayList<>(List.of("names.txt", "en: " + String.join(",", items), "links.txt", links));
        if (hints != null) entries.addAll(List.of("hints.txt", hints));
        for (String item : items) entries.addAll(List.of(item + ".png", png(20, 30, 0xFF00FF00)));
        zip(id, entries.toArray());
    }

    // a deck whose card faces are width pixels wide
    private void deck(String id, int width) throws IOException {
        // Each picture is width by width * 3 / 2, so 20 gives 20 by 30 and 24 gives 24 by 36. The
        // blank is black over its left quarter only, so a mirrored copy differs from the plain
        // one.
        List<Object> entries = new ArrayList<>(List.of("card_blank.png", png(width, width * 3 / 2, 0xFF000000, width / 4),
                "card_back.png", png(width, width * 3 / 2, 0xFF0000FF)));
        // 13 nominals times 4 suits make 52 faces. Card 1404, nominal 14 with suit 4, is the ace
        // of hearts that the tests read through faceWidth.
        for (int nominal = 2; nominal <= 14; nominal++) for (int suit = 1; suit <= 4; suit++) {
            entries.addAll(List.of(Str.getCardName(nominal, suit) + ".png", png(width, width * 3 / 2, 0xFFFFFFFF)));
        }
        zip(id, entries.toArray());
    }

    private void file(String id, byte[] content) throws IOException {
        Files.write(new File(folder.getRoot(), id).toPath(), content);
    }

    // ---- the game

    private boolean posted(String name, String arg) {
        synchronized (host.posts) {
            // A match needs the post to start with the name and ? and to hold &arg=value&, so the
            // value matches whole: arg 1 does not match &arg=10&.
            for (String post : host.posts) if (post.startsWith(name + "?") && post.contains("&arg=" + arg + "&")) return true;
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    // opens the settings dialog and picks a row, as the player does
    private static void settings(int row) {
        Act.act.dialogySettings.alertSettings();
        shadowOf(Table.dialog()).clickOnItem(row);
        Table.run(100);
    }

    // the list dialog once the host's list is shown in it
    private static GridView grid(int dialogId, int gridId) {
        View dialog = Act.act.findViewById(dialogId);
        // The view is looked up once and then polled, so the assertion fails if the dialog never
        // becomes visible.
        assertTrue("list shown", Table.until(() -> dialog.getVisibility() == View.VISIBLE));
        return dialog.findViewById(gridId);
    }

    private static void click(GridView grid, int position) {
        // The item view comes from the adapter for that position, and the position also serves as
        // the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Table.run(500);
    }

    private static void select(Spinner spinner, int position) {
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static String alertTitle() {
        return shadowOf(Table.dialog()).getTitle().toString();
    }

    // width of the face of a card, or -1 when it is not a picture (the offline "simple" deck)
    private static int faceWidth(int idCard) {
        ImageView view = Ut.getCardFromId(idCard);
        if (view == null) return -1;
        LevelListDrawable card = (LevelListDrawable) view.getDrawable();
        int level = card.getLevel();
        // Level 2 is the face, matching the face-up level 2 of Card. The old level is set back
        // after reading, so the check leaves the card showing as before.
        card.setLevel(2);
        Drawable face = card.getCurrent();
        card.setLevel(level);
        return face instanceof BitmapDrawable ? ((BitmapDrawable) face).getBitmap().getWidth() : -1;
    }

    private static boolean gameGoesOn() {
        // The table counts as free when clicks are not blocked and the dialog shade is not
        // visible.
        return !Act.act.flBlockClickAll && Act.act.dialog_shadow.getVisibility() != View.VISIBLE;
    }

    private static boolean backgroundShown() {
        Drawable d = ((ImageView) Act.act.findViewById(R.id.imageViewBackground)).getDrawable();
        // A ColorDrawable reports -1 as its intrinsic width, so a plain colour counts as no
        // picture.
        return d != null && d.getIntrinsicWidth() > 0;
    }

    // ---- decks

    // once the deck is cached, a start without the host reads it from there
    private void restartFromTheCache() throws Exception {
        // A non-empty card_back under the cache's Deck folder is taken as the sign that the deck
        // was written.
        File cached = new File(C.PATH_CACHE + "Deck/card_back");
        assertTrue("cached", Table.until(() -> cached.length() > 0));
        Thread.sleep(300);
        // With the host stopped, the relaunch can take its deck only from the cache, and
        // Start.runUntil must see the deal within its limit of 60.
        host.stop();
        host = null;
        Start.launch();
        assertTrue(Start.runUntil(Start::dealt, 60));
    }

    @Test
    public void deckFromSettingsIsDownloadedKeepsTheGameAndIsCachedForTheNextStart() throws Exception {
        deck(FIRST_DECK, 20);
        deck("gold", 24);
        // The spinner lists the four types in this order, so position 2 is Royale later on.
        // Classic points to the list file classic, which offers Satin and Gold.
        zip(DECK_TYPES, "names.txt", "en: Simple,Classic,Royale,Fantasy",
                "links.txt", "Simple: simple\nClassic: classic\nRoyale: royale\nFantasy: fantasy");
        list("classic", "Satin: " + FIRST_DECK + "\nGold: gold", null, "Satin", "Gold");

        // the first start downloads the default deck
        Act act = Table.act();
        // The first start downloads Satin from FIRST_DECK and reports both the download and the
        // first-run flag 1.
        assertTrue(Table.until(() -> posted("deck_down", "satin")));
        assertTrue(posted("deck_first", "1"));
        assertEquals("satin", prefs().getString("deck_current", null));
        // 20 is the width given to FIRST_DECK, so this face comes from the downloaded deck.
        assertEquals(20, faceWidth(1404));

        // A text snapshot of the table, compared after the deck change to show that the deal was
        // kept.
        String game = Start.table();
        settings(DECK_ROW);
        GridView grid = grid(R.id.dialog_deck, R.id.dialog_deck_GridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Gold", grid.getAdapter().getItem(1));
        click(grid, 1);

        assertEquals(View.INVISIBLE, act.dialog_deck.getVisibility());
        // 24 is gold's width; the wait also needs the table to be free again.
        assertTrue("new deck dealt", Table.until(() -> faceWidth(1404) == 24 && gameGoesOn()));
        assertTrue(posted("deck_down", "gold"));
        assertEquals("gold", prefs().getString("deck_current", null));
        assertEquals(52, act.rlCards.getChildCount());
        assertEquals("the same game", game, Start.table());

        restartFromTheCache();
        assertEquals("gold", prefs().getString("deck_current", null));
        assertEquals("read from the cache", 24, faceWidth(1404));
    }

    // left-handed, the deck's blank is mirrored once, downloaded or read from the cache
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // mirrored pixels
    public void leftHandDeckFromTheCacheLooksAsDownloaded() throws Exception {
        deck(FIRST_DECK, 20);
        // The mirror preference is written before Table.act, so the very first start already runs
        // left-handed.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putInt("Mirror", View.LAYOUT_DIRECTION_RTL).apply();
        Act act = Table.act();
        assertTrue(Table.until(() -> posted("deck_down", "satin")));
        // The picture at tmp 1 is compared pixel by pixel with sameAs after the restart. Since the
        // blank is black on one side only, mirroring it twice, or not at all, would fail the
        // comparison.
        Bitmap downloaded = ((BitmapDrawable) act.ut.getTmp(1).getDrawable()).getBitmap();
        restartFromTheCache();
        assertTrue(downloaded.sameAs(((BitmapDrawable) Act.act.ut.getTmp(1).getDrawable()).getBitmap()));
    }

    // a deck the host does not have, then the simple deck: the simple deck is drawn, the table is free;
    // a deck type list that fails leaves the list open and the clock paused
    @Test
    public void failedDeckAndSimpleDeckLeaveTheTableFree() throws Exception {
        deck(FIRST_DECK, 20);
        zip(DECK_TYPES, "names.txt", "en: Simple,Classic,Royale", "links.txt", "Simple: simple\nClassic: classic\nRoyale: royale");
        // Gold links to a file that is never written, and Simple is a third item in the Classic
        // list.
        list("classic", "Satin: " + FIRST_DECK + "\nGold: gold", null, "Satin", "Gold", "Simple");
        Act act = Table.act();
        // A fixed layout of places 121 and 122 for the drag further down.
        Table.deal("121: 902- 1203+", "122: 1301+");
        // Position 1 is Gold, whose download fails; position 2 is Simple. Both must end on the
        // simple deck, with the table free and the progress circle hidden.
        for (int position : new int[] {1, 2}) {
            settings(DECK_ROW);
            click(grid(R.id.dialog_deck, R.id.dialog_deck_GridView), position);
            assertTrue("simple deck drawn", Table.until(() -> Ut.getCardFromId(1404) != null
                    && "simple".equals(prefs().getString("deck_current", null))));
            Table.run(500);
            assertTrue("the table is free", gameGoesOn());
            assertNotEquals(View.VISIBLE, act.progressCircle.getVisibility());
        }
        Table.drag(1203);
        // 1203, the queen of diamonds, now lies on 1301, the king of spades: red on black, one
        // nominal lower. This shows the game still accepts moves after the deck change.
        assertEquals("1301+ 1203+", Table.place(122));

        settings(DECK_ROW);
        grid(R.id.dialog_deck, R.id.dialog_deck_GridView);
        // Spinner position 2 is Royale, whose list file this test never writes.
        select(act.dialog_deck.findViewById(R.id.dialog_deck_spinner), 2);
        assertTrue(Table.until(() -> act.dialog_shadow.getVisibility() != View.VISIBLE));
        int time = act.clocks.timeGame;
        Table.run(2000);
        assertEquals(View.VISIBLE, act.dialog_deck.getVisibility());
        // timeGame stays unchanged across Table.run(2000), so the clock stayed paused.
        assertEquals(time, act.clocks.timeGame);
    }

    @Test
    public void royaleDeckNeedsVictoriesAndTheSubscription() throws Exception {
        deck(FIRST_DECK, 20);
        deck("crown", 24);
        zip(DECK_TYPES, "names.txt", "en: Simple,Classic,Royale,Fantasy",
                "links.txt", "Simple: simple\nClassic: classic\nRoyale: royale\nFantasy: fantasy");
        // Classic offers only Satin, and Royale offers only Crown, which points to the 24-wide
        // crown deck.
        list("classic", "Satin: " + FIRST_DECK, null, "Satin");
        list("royale", "Crown: crown", null, "Crown");
        Act act = Table.act();

        settings(DECK_ROW);
        GridView grid = grid(R.id.dialog_deck, R.id.dialog_deck_GridView);
        select(act.dialog_deck.findViewById(R.id.dialog_deck_spinner), 2);
        assertTrue(Table.until(() -> "Crown".equals(grid.getAdapter().getItem(0))));
        click(grid, 0);
        // Without victories, the first tap is refused with a title asking for 10.
        assertEquals(act.getString(R.string.victory_required, 10), alertTitle());

        // saveDb(10, 0, 0) supplies the 10 victories the title asked for.
        act.dbHelper.saveDb(10, 0, 0);
        settings(DECK_ROW);
        // The reopened dialog is expected to still show the Royale list, so position 0 is Crown
        // again. Without a subscription, the game answers with the unsupported toast.
        click(grid(R.id.dialog_deck, R.id.dialog_deck_GridView), 0);
        assertEquals(act.getString(R.string.unsupported), Table.toast());

        Table.run(2000);
        assertFalse(posted("deck_down", "crown"));
        assertEquals("satin", prefs().getString("deck_current", null));
        assertEquals(20, faceWidth(1404));
    }

    // ---- backgrounds

    private void backgroundFiles() throws IOException {
        zip(BACKGROUND_TYPES, "names.txt", "en: Free,Nature", "links.txt", "Free: free\nNature: nature");
        // Forest and Random share the file forest, and Transparent has no link at all.
        list("nature", "Forest: forest\nRandom: forest", null, "Forest", "Random", "Transparent");
        file("forest", png(20, 30, 0xFF008000));
    }

    @Test
    public void backgroundFromTheListAndRandom() throws Exception {
        backgroundFiles();
        Act act = Table.act();

        settings(BACKGROUND_ROW);
        GridView grid = grid(R.id.dialog_fon, R.id.dialog_fon_GridView);
        // Two background types plus one more entry, which at position 2 opens the gallery in
        // backgroundFromTheGallery.
        assertEquals(3, ((Spinner) act.dialog_fon.findViewById(R.id.dialog_fon_spinner)).getAdapter().getCount());
        assertEquals("Forest", grid.getAdapter().getItem(0));
        click(grid, 0);
        assertEquals(View.INVISIBLE, act.dialog_fon.getVisibility());
        assertTrue("picture shown", Table.until(HostContentTest::backgroundShown));
        // The pref keeps the link's file id, not the title.
        assertEquals("forest", prefs().getString("BackGroundhref", null));

        settings(BACKGROUND_ROW);
        click(grid(R.id.dialog_fon, R.id.dialog_fon_GridView), 1);
        // Random fills the layout's own background with a TransitionDrawable instead of using the
        // picture view.
        assertTrue(Table.until(() -> act.rl.getBackground() instanceof TransitionDrawable));
        Drawable random = ((TransitionDrawable) act.rl.getBackground()).getDrawable(1);
        assertFalse("the list's picture no longer hides it", backgroundShown());
        assertEquals(20, ((BitmapDrawable) random).getBitmap().getWidth());
        assertEquals("Random", prefs().getString("BackGroundname", null));
        assertTrue(gameGoesOn());

        // a new game fades from the last picture to the next, and keeps no older fade under it
        Drawable fade = act.rl.getBackground();
        act.newGame();
        assertTrue(Table.until(() -> act.rl.getBackground() != fade));
        // assertSame proves the new fade starts from the very drawable shown last, not from the
        // old TransitionDrawable, so one fade does not wrap the previous one.
        assertSame(random, ((TransitionDrawable) act.rl.getBackground()).getDrawable(0));

        // Transparent shows the table's own colour again
        settings(BACKGROUND_ROW);
        click(grid(R.id.dialog_fon, R.id.dialog_fon_GridView), 2);
        assertFalse(backgroundShown());
        assertEquals(act.getColor(R.color.table), ((ColorDrawable) act.rl.getBackground()).getColor());
    }

    @Test
    public void backgroundFromTheGallery() throws Exception {
        backgroundFiles();
        Act act = Table.act();
        settings(BACKGROUND_ROW);
        grid(R.id.dialog_fon, R.id.dialog_fon_GridView);
        select(act.dialog_fon.findViewById(R.id.dialog_fon_spinner), 2);

        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // The gallery is asked for with request code 333, through a chooser wrapping an
        // ACTION_PICK intent.
        assertEquals(333, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the gallery answers with a content address of the picked picture
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] picked = png(20, 30, 0xFF800000);
        // Robolectric's content resolver serves the picture's bytes for that address, and then the
        // result is delivered as the gallery would deliver it.
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picked));
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue("picture shown", Table.until(HostContentTest::backgroundShown));
        assertEquals(uri.toString(), prefs().getString("BackGroundsuri", null));
        assertEquals(View.INVISIBLE, act.dialog_fon.getVisibility());
    }

    // ---- noises and radio

    private static List<MediaPlayer> players(String... urls) {
        for (String url : urls) {
            // Each address gets a 1000 ms duration and no preparation delay, so the shadow player
            // can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is static, so a later call replaces it; every player made afterwards
        // lands in the returned list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    private static boolean playing(List<MediaPlayer> players, String url) {
        if (players.isEmpty()) return false;
        // Only the newest player counts: it must be started, looping and set to that address.
        MediaPlayer player = players.get(players.size() - 1);
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()
                && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource());
    }

    @Test
    public void noisesNeedVictoriesAndSubscriptionThenPlayLoopingUntilSilence() throws Exception {
        list(NOISES, "Rain.mp3: rain", "en:\nrain: Rain on the roof", "Rain", "Silence");
        // Str.overlockHref turns the link rain into this address on the host.
        String url = "http://cards.example/files/rain";
        List<MediaPlayer> players = players(url);
        Act act = Table.act();
        // The media player service must be bound before a noise can play.
        assertTrue("service bound", Table.until(() -> act.mediaPlayerServiceBinder != null));

        settings(NOISES_ROW);
        GridView grid = grid(R.id.dialog_list, R.id.dialog_list_GridView);
        assertEquals(act.getString(R.string.noises), Table.text(R.id.dialog_list_title));
        click(grid, 0);
        assertEquals(act.getString(R.string.victory_required, 100), alertTitle());

        act.dbHelper.saveDb(200, 0, 0);
        settings(NOISES_ROW);
        click(grid(R.id.dialog_list, R.id.dialog_list_GridView), 0);
        assertEquals(act.getString(R.string.unsupported), Table.toast());
        // The refusal for lack of a subscription comes before any player is made.
        assertTrue(players.isEmpty());

        // The subscription flag is set directly, and the grid kept from before still holds the
        // noises list.
        act.billingManagerSubs.subscriptionBacksounds = true;
        click(grid, 0);
        assertEquals("Rain on the roof", shadowOf(Table.dialog()).getMessage().toString());
        // The hint from hints.txt is shown first, and playing starts only after the positive
        // button.
        Table.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("playing", Table.until(() -> playing(players, url)));
        assertEquals(act.getString(R.string.success_connect), Table.toast());
        // The host is told the link's name, Rain.mp3, not the full address.
        assertTrue(Table.until(() -> posted("backsound", "Rain.mp3")));
        assertTrue(gameGoesOn());

        settings(NOISES_ROW);
        click(grid(R.id.dialog_list, R.id.dialog_list_GridView), 1);
        // Silence ends the first player; the END state means it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals("0ff", prefs().getString("BackSoundhref", null));
        assertTrue(Table.until(() -> posted("backsound", "0ff.mp3")));
    }

    @Test
    public void radioPlaysLoopingUntilOff() throws Exception {
        String url = "http://radio.example/jazz";
        // A full http address is kept as it is by Str.overlockHref, and item 0 is 0ff.
        list(RADIO, "Jazz: " + url, null, "0ff", "Jazz");
        List<MediaPlayer> players = players(url);
        Act act = Table.act();
        assertTrue("service bound", Table.until(() -> act.mediaPlayerServiceBinder != null));
        // 100 victories without a subscription are enough for the radio here.
        act.dbHelper.saveDb(100, 0, 0);

        settings(RADIO_ROW);
        click(grid(R.id.dialog_list, R.id.dialog_list_GridView), 1);
        assertTrue("playing", Table.until(() -> playing(players, url)));
        assertEquals(act.getString(R.string.success_connect), Table.toast());
        // Unlike noises, the radio pref keeps the full address.
        assertEquals(url, prefs().getString("BackRadiohref", null));

        settings(RADIO_ROW);
        click(grid(R.id.dialog_list, R.id.dialog_list_GridView), 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals("0ff", prefs().getString("BackRadiohref", null));
        assertTrue(gameGoesOn());
    }

    // ---- telemetry

    @Test
    public void runCounterKeepsCountingUntilTheHostAnswers() throws Exception {
        host.stop();
        host = null;
        Table.act();
        // With no host, each start adds one to Runs: 1, then 2.
        assertTrue(Table.until(() -> prefs().getInt("Runs", 0) == 1));
        Table.act();
        assertTrue(Table.until(() -> prefs().getInt("Runs", 0) == 2));

        host = new CardsHost(folder.getRoot(), 0).proxy();
        Table.act();
        // Once the host is back, the third start reports 3.
        assertTrue(Table.until(() -> posted("runs", "3")));
        // With a default of -1, the key must hold 0 after the report; a removed key would not
        // pass.
        assertTrue(Table.until(() -> prefs().getInt("Runs", -1) == 0));
    }

    // ---- a list the host can't give

    private static void deckTypesFailToLoad() {
        // Toasts are counted first, so an older failure toast can't satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        settings(DECK_ROW);
        assertTrue(Table.until(() -> ShadowToast.shownToastCount() > toasts
                && Act.act.getString(R.string.cloud_fail_loaded).equals(Table.toast())));
        int time = Act.act.clocks.timeGame;
        Table.run(2000);
        assertTrue("the game goes on", gameGoesOn());
        // Unlike a list that fails inside the open deck dialog, this failure keeps the clock
        // running.
        assertTrue("the clock goes on", Act.act.clocks.timeGame > time);
        assertNotEquals(View.VISIBLE, Act.act.dialog_deck.getVisibility());
    }

    @Test
    public void listTheHostCannotGiveLeavesTheGameGoing() throws Exception {
        // Only the noises list exists; no deck type file is written, so the host answers 404.
        list(NOISES, "Rain.mp3: rain", null, "Rain", "Silence");
        Act act = Table.act();
        deckTypesFailToLoad(); // the host has no deck types: 404

        // again after another list was loaded: fails, UrlListImage keeps that list's names and links
        settings(NOISES_ROW);
        grid(R.id.dialog_list, R.id.dialog_list_GridView);
        // Back closes the loaded noises list before the deck types are asked for again.
        act.onBackPressed();
        assertNotEquals(View.VISIBLE, act.dialog_list.getVisibility());
        deckTypesFailToLoad();

        // a list cut short by an entry it can't read opens none of what it read
        zip(RADIO, "names.txt", "en: 0ff,Jazz", "links.txt", "Jazz: http://radio.example/jazz",
                "0ff.png", png(20, 30, 0xFF00FF00), "more/", "");
        // Jazz.png is missing, and the directory entry more/ follows 0ff.png; the toast count is
        // taken just before opening the list.
        int toasts = ShadowToast.shownToastCount();
        settings(RADIO_ROW);
        assertTrue(Table.until(() -> ShadowToast.shownToastCount() > toasts));
        Table.run(1000);
        assertNotEquals(View.VISIBLE, act.dialog_list.getVisibility());
        assertTrue(gameGoesOn());
    }
}
