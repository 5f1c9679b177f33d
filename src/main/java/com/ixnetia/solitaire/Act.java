/*
 * Hosts a solitaire game on one screen, wiring layout views, card touch handling, button clicks,
 * dialogs, audio playback and lifecycle handling around a large set of helper objects held as
 * fields. Startup is staged: onCreate waits for the first layout pass, then iniDisplay and
 * iniDisplay_cont set up sizes and helpers, and the chain resumes through deck_ini_end and
 * soundAction_ini_end, which nothing in this class calls itself, before either restoring an
 * interrupted game or dealing a new one. Input is gated by the shared flags flBlockClickAll,
 * flBlockClick, flPause and flFinish, which dialogs, deals and drags set and clear. A card drop
 * goes through cardMove, which scores it and hands it to cardMoveRun and cardFlipRun so the
 * animation, undo stack, score and card model are updated together.
 */
package com.ixnetia.solitaire;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class Act extends Activity {
//region ini val

    private ScreenReceiver.ScreenReceiverRun screenReceiverRun;
    /**
     * Static handle set in onCreate; the touch listener, service connection and several methods
     * here reach the helpers through it rather than through this.
     */
    static Act act;

    /**
     * Cards stacked above the dragged card in a column, rebuilt on every ACTION_DOWN; null when
     * the drag starts outside a column or nothing lies above.
     */
    List<Integer> listUpCards = null;

    /**
     * Defaults only; setWH replaces both with the measured size of the closed deck view once
     * layout has run.
     */
    int wCard = 128;
    int hCard = 160;
    /**
     * Set in setWH as the card width over 52 with integer division, so a 128 px card gives 2.
     */
    int xShift;
    /**
     * Vertical step between cards in a column, recomputed in setWH; 30 is used only until then.
     */
    int shiftTmpHeight = 30;

    int iTmpDown = 0;

    boolean is_game_interrupted = false;
    boolean flFinish = false;
    boolean flPause = false;
    boolean flBlockClick = false;
    /**
     * Starts true so no card or button reacts until a deal or restored layout finishes and
     * aniRz_done or getRaskladDone clears it.
     */
    boolean flBlockClickAll = true;
    boolean flAllCardsOpen;
    boolean isCardInColoda;
    boolean isTouch;

    RelativeLayout rl;
    RelativeLayout rlCards;
    LinearLayout llPlace;
    ProgressBar progressCircle;

    float downX;
    float downY;

    Point pointDown = new Point();
    Point pointCardDown = new Point();

    ImageView iv_coloda;
    ImageView iv_coloda_open;

    BillingManagerSubs billingManagerSubs = new BillingManagerSubs();
    Admob admob = new Admob();
    Vcards vcards = new Vcards();
    AniRz aniRz = new AniRz();
    AniSborka aniSborka = new AniSborka();
    AniCardBlink aniCardBlink = new AniCardBlink();
    AniSnow aniSnow = new AniSnow();
    User user = new User();
    Runs runs = new Runs();
    Rasklad rasklad = new Rasklad();
    Sborka sborka = new Sborka();
    Shuffle shuffle = new Shuffle();
    UrlDrawable urlDrawable = new UrlDrawable();
    Stack stack = new Stack();
    UrlListImage urlListImage = new UrlListImage();
    AniStandart aniStandart = new AniStandart();
    SoundAction soundAction = new SoundAction();
    BackSound backSound = new BackSound();
    BackRadio backRadio = new BackRadio();

    Ut ut = new Ut();
    DialogyMainMenu dialogyMainMenu = new DialogyMainMenu();
    DialogySettings dialogySettings = new DialogySettings();
    BackGround backGround = new BackGround();
    DialogyFinish dialogyFinish = new DialogyFinish();
    DialogyPause dialogyPause = new DialogyPause();
    DialogyStatistcs dialogyStatistcs = new DialogyStatistcs();
    DialogyNewGame dialogyNewGame = new DialogyNewGame();
    private Margin margin = new Margin();
    GameStatus gameStatus = new GameStatus();
    Deck deck = new Deck();
    Clocks clocks = new Clocks();
    Score score = new Score();
    AutoStep autoStep = new AutoStep();
    AutoSborka autoSborka = new AutoSborka();
    Assets assets = new Assets();
    Mirror mirror = new Mirror();
    UrlContent urlContent = new UrlContent();
    UrlTopGamers urlTopGamers = new UrlTopGamers();
    UrlSql urlSql = new UrlSql();


    // layout
    LinearLayout dialog_shadow = null;
    LinearLayout dialog_finish = null;
    LinearLayout dialog_stat = null;
    LinearLayout dialog_pause = null;
    LinearLayout dialog_deck = null;
    LinearLayout dialog_fon = null;
    LinearLayout dialog_list = null;
    LinearLayout dialog_shuffle = null;

    Button btnPause = null;

    double timeDown = 0;
    double timeUp = 0;

    Typeface font_allods;
    Typeface font_goth;
//endregion

//region OnTouch

    View.OnTouchListener OnTouchListenerCard = new View.OnTouchListener() {
        // Drag handler for every card view, registered in eventTouchAllCards for ids 1 to 52.
        public boolean onTouch(View v, MotionEvent event) {

            int idCard = v.getId();
            isTouch = true;

            Point point = new Point((int)event.getRawX(),(int)event.getRawY());

            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The sound plays before the block check, so a blocked press still makes it.
                    act.soundAction.playRaw(R.raw.move0);
                    if (act.isBlock()){return false;}
                    isCardInColoda = (act.vcards.isCardInColoda(idCard) > 0);
                    // Returning false here means Android delivers no further events of this
                    // gesture to the card, so level-1 cards outside the deck cannot be dragged.
                    if (act.vcards.getLevel(idCard) < 2 && !isCardInColoda) {
                        return false;
                    }

                    // Held true for the drag so onClick and other touches are ignored; it is
                    // cleared on snap-back below or when a dialog closes.
                    flBlockClick = true;
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    // Offset from the finger to the view's top-left corner, so MOVE keeps the card
                    // at the same grip point instead of jumping under the finger.
                    downX = v.getX() - event.getRawX();
                    downY = v.getY() - event.getRawY();
                    timeDown = System.currentTimeMillis();
                    // Start position kept so a rejected drop can restore the card and any cards
                    // moved with it.
                    pointCardDown = new Point((int) v.getX(),(int) v.getY());
                    v.bringToFront();
                    Ut.invalidate();
                    buildListUpCards(idCard);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!Ut.isLic(v)) return true;
                        v.setX(event.getRawX() + downX);
                        v.setY(event.getRawY() + downY);

                    if (listUpCards != null){
                        ut.upCardMove(listUpCards,event.getRawX() + downX,event.getRawY() + downY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    int placeFrom = act.vcards.getPlace(idCard);
                    // A cancelled gesture always gets target 0 and so falls into the snap-back
                    // branch; only a real lift asks the model for a legal target place.
                    int placeTo = action == MotionEvent.ACTION_UP ? act.vcards.getLogicToPlace(idCard) : 0;

                    if (placeTo > 0) {
                        cardMove(idCard, placeFrom, placeTo);
                    } else {
                        v.setX(pointCardDown.x);
                        v.setY(pointCardDown.y);
                        if (listUpCards != null){
                            ut.upCardMove(listUpCards,pointCardDown.x,pointCardDown.y);
                        }
                        flBlockClick = false;
                    }
                    // Checked after every drop, including snap-backs; flFinish keeps the finish
                    // dialog from being computed twice.
                    if (!flFinish && act.vcards.isFinish()) {
                        dialogyFinish.calculateFinish();
                    }

                    break;
            }
            return true;
        }
    };
//endregion

    // binder to bound service

    MediaPlayerServiceBinder mediaPlayerServiceBinder = null;

    /**
     * Once bound, starts the radio if its href differs from the literal "0ff", otherwise the
     * background sound under the same test, so at most one of the two is started here.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            mediaPlayerServiceBinder = (MediaPlayerServiceBinder) iBinder;
            if (!act.backRadio.getHref().equals("0ff")){
                act.backRadio.play();
            } else
            if (!act.backSound.getHref().equals("0ff")){
                act.backSound.play();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }

    };

    /**
     * Results other than RESULT_OK are dropped; accepted ones are routed by the request code given
     * when each activity was launched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Logs.i();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){return;}
        switch (requestCode) {
            case 333:  backGround.setPictureGallery(data);break;
            case 555: user.queryAccounts23_Result(data);break;
        }
   }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logs.i();
        // Only request code 888 is forwarded, and user.onRequestPermissionsResult receives the
        // full arguments unchanged.
        if (requestCode == 888) {
            user.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * On screens whose size class is above LARGE, the shared Configuration briefly reports LARGE
     * while super.openOptionsMenu runs, then the real value is put back so the rest of the app
     * still sees the true size.
     */
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

//region App status

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.glmenu, paramMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (dialogyMainMenu.selectMenu(item)) {return true;}
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admob != null) admob.onResume();
        if (clocks != null) {clocks.onResume();}
        if (aniSnow != null) {aniSnow.onResume();}
    }

    /**
     * Saving game status here means a process kill after pausing still leaves the last position to
     * be restored by gameStatus.rest on the next start.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (admob != null) admob.onPause();
        if (gameStatus != null) gameStatus.save();
        if (clocks != null) {clocks.onPause();}
        if (aniSnow != null) {aniSnow.onPause();}
        if (aniCardBlink != null) {aniCardBlink.onPause();}
        if (mediaPlayerServiceBinder != null) { mediaPlayerServiceBinder.pause(); }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayerServiceBinder != null) {mediaPlayerServiceBinder.stop();}
        if (deck != null) {deck.onStop();}
        if (backGround != null) {backGround.onStop();}
        if (urlSql != null) {urlSql.onStop();}
        if (urlListImage != null) {urlListImage.onStop();}
        if (urlDrawable != null) {urlDrawable.onStop();}
        if (urlContent != null) {urlContent.onStop();}
        if (urlTopGamers != null) {urlTopGamers.onStop();}
        if (dialogyNewGame != null) {dialogyNewGame.onStop();}
        if (sborka != null) {sborka.onStop();}
    }

    /**
     * Undoes onCreate's setup: the screen receiver is unregistered only if it was created, and
     * billing is nulled after its own onDestroy so later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Screen.UnLock();
        if (screenReceiverRun != null) {unregisterReceiver(screenReceiverRun.receiver_action_screen_on_off);}
        unBoundMediaPlayerService();
        if (billingManagerSubs != null) {billingManagerSubs.onDestroy();}
        billingManagerSubs = null;
        if (admob != null) admob.onDestroy();
    }

//endregion

//region additional methods

    @Override
    public void onBackPressed() {
        // Back first closes the highest-priority open dialog; only with none open does it show the
        // options menu.
        if (!closeDialog()) {
            openOptionsMenu();
        }
    }

    /**
     * Only five dialog layouts are looked up here; the rest stay null, and closeDialog skips null
     * layouts.
     */
    private void iniLayoutDialogy(){
        dialog_shadow = (LinearLayout) findViewById(R.id.dialog_shadow);
        dialog_pause = (LinearLayout) findViewById(R.id.dialog_pause);
        dialog_deck = (LinearLayout) findViewById(R.id.dialog_deck);
        dialog_list = (LinearLayout) findViewById(R.id.dialog_list);
        dialog_shuffle = (LinearLayout) findViewById(R.id.dialog_shuffle);
    }


    /**
     * The button is looked up once and cached; each call swaps only its top compound drawable.
     */
    @SuppressWarnings("deprecation")
    void setBtnPause(int resource){
        if (btnPause == null) {
            btnPause = (Button) act.findViewById(R.id.btnPause);
        }
        Drawable img = ut.getDrawableFromResources(resource);
        btnPause.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null );
    }

    /**
     * Tries the dialogs in a fixed priority order and closes at most one per call; closing the
     * pause dialog also unpauses the game through dialog_pause_Play.
     */
    private boolean closeDialog(){
        if (closeDialog(dialog_pause)){dialog_pause_Play();return true;}
        if (closeDialog(dialog_deck)){return true;}
        if (closeDialog(dialog_fon)){return true;}
        if (closeDialog(dialog_list)){return true;}
        if (closeDialog(dialog_shuffle)){return true;}
        return false;
    }

    /**
     * Unlike closeDialog(), tries every dialog so none stays visible when a game is reset.
     */
    private void closeDialogyAll(){
        closeDialog(dialog_stat);
        closeDialog(dialog_finish);
        closeDialog(dialog_pause);
        closeDialog(dialog_deck);
        closeDialog(dialog_fon);
        closeDialog(dialog_list);
        closeDialog(dialog_shuffle);
    }

    /**
     * Hiding any visible dialog also hides the shared shadow, resumes the clock and re-enables
     * clicks, whichever dialog it was.
     */
    private boolean closeDialog(LinearLayout lay){
       if (lay != null && lay.getVisibility() == View.VISIBLE){
           lay.setVisibility(View.INVISIBLE);
           dialog_shadow.setVisibility(View.INVISIBLE);
           clocks.timerResume();
           flBlockClick = false;
           return true;
       }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    /**
     * Crashes the process on top of logging whenever a SQLite object or closable is leaked.
     */
    void setStrinctMode(){
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * Heavy setup is deferred to a one-shot global layout listener because view sizes read in
     * setWH are zero until the first layout pass.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        Language.ini();
        setContentView(R.layout.activity_main);

        screenReceiverRun = new ScreenReceiver().new ScreenReceiverRun();
        screenReceiverRun.registerReceiver();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Sets the JVM-wide default HTTP user agent to the package name for connections that use
        // this property.
        java.lang.System.setProperty("http.agent", this.getApplicationContext().getPackageName());

        font_allods = ResourcesCompat.getFont(act, R.font.allods);
        font_goth = ResourcesCompat.getFont(act, R.font.goth);

        rl = (RelativeLayout) findViewById(R.id.rl);
        llPlace = (LinearLayout) findViewById(R.id.llPlace);
        rlCards = (RelativeLayout) rl.findViewById(R.id.rlCards);
        iv_coloda_open = llPlace.findViewById(R.id.iv_coloda_open);
        iv_coloda = llPlace.findViewById(R.id.iv_coloda);
        progressCircle  = (ProgressBar)rl.findViewById(R.id.progressCircle);

        final ImageView blank0 = (ImageView)findViewById(R.id.blank0);
        ViewTreeObserver vto = blank0.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewTreeObserver obs = blank0.getViewTreeObserver();
                // The listener removes itself first so iniDisplay runs only once even though
                // global layout fires repeatedly.
                obs.removeOnGlobalLayoutListener(this);
                iniDisplay();
            }
        });

        // The startup progress bar stays up until progressLinearStop, which is not called within
        // this class.
        progressLinearStart(R.string.preparation_screen);


        Msg.msgStatus(R.string.app_slogan);
        dbHelper = new DatabaseHelper("db_cards.db", null, 1);
    }

    /**
     * Card views use ids 1 to 52, one per card in a standard deck; Ut.getCard must return a view
     * for each or this throws.
     */
    private void eventTouchAllCards(){
        for (int i = 1; i <= 52; i++) {
            View v = Ut.getCard(i);
            v.setOnTouchListener(OnTouchListenerCard);
            v.setHapticFeedbackEnabled(true);
        }
    }

//endregion

//region iniDisplay

    DatabaseHelper dbHelper;

    private void iniDisplay(){
        Screen.ini();
        user.ini();
        admob.ini();
        iniDisplay_cont();
    }


    /**
     * Shows or hides the shadow and spinner together, taking a View visibility constant.
     */
    void progress(int visibility){
        dialog_shadow.setVisibility(visibility);
        progressCircle.setVisibility(visibility);
    }

    /**
     * Runs after measurement, so setWH can read real widths; the deck setup started last continues
     * through deck_ini_end.
     */
    void iniDisplay_cont(){
        iniLayoutDialogy();
        ut.setIdAllPlace();
        setWH();
        mirror.ini();
        clocks.ini();
        margin.ini();
        aniCardBlink.ini();
        score.ini();
        runs.update();
        deck.ini();
    }

    void deck_ini_end(){
        eventTouchAllCards();
        soundAction.ini();
    }

    /**
     * Final startup stage: background media, billing and saved status load, then
     * is_game_interrupted picks between restoring the paused layout and dealing fresh.
     */
    void soundAction_ini_end(){
        backGround.ini();
        backRadio.ini();
        backSound.ini();
        bindMediaPlayerService();
        billingManagerSubs.ini();
        gameStatus.rest();
        if (is_game_interrupted) {
            Msg.msgStatus(R.string.status_rest);
            rasklad.getRasklad("rasklad_pause");
            // The stored optimal-step list is restored only when the preference flag says the
            // convergence run was active, so an ordinary restore leaves it empty.
            if (getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("convergence_run", false)){
                sborka.listOptimalSteps_RestPref();
            }
        } else {
            newGame();
        }
    }


    /**
     * Column spacing uses the free height below the first column: in portrait or square layout
     * that is down to the banner's top, in landscape the whole container height, divided over 15
     * steps. Example: banner at y 1500 and column 1 at y 300 give (1500 - 300) / 15 = 80 px.
     */
    private void setWH() {
        wCard = iv_coloda.getWidth();
        hCard = iv_coloda.getHeight();
        xShift = wCard/52;
        int hRelative = rl.getHeight();
        int wRelative = rl.getWidth();
        View panelBanner = rl.findViewById(R.id.panelBanner);
        int y = Ut.getXY(panelBanner).y;
        int h = hRelative>=wRelative?y:hRelative;
        shiftTmpHeight = (h - Ut.getXY(ut.getTmp(1)).y)/15;
   }
//endregion

//region game

    void newGameIni(){
        // Resets clock, score and auto helpers and blocks input until the deal finishes; the
        // shuffle itself is started by the callers.
        clocks.clear();
        score.clear();
        flBlockClickAll = true;
        setBtnPause(R.drawable.pause);
        closeDialogyAll();
        dialogyNewGame.close();
        backGround.change();
        autoStep.ini();
        autoSborka.ini();
        sborka.listOptimalSteps_clear();
        ut.moveCardsToTs();
    }

    void newGame(){
        newGameIni();
        shuffle.start(false);
    }

    /**
     * Same as newGame but passes true to shuffle.start instead of false.
     */
    void newGameVictory(){
        newGameIni();
        shuffle.start(true);
    }

    /**
     * Saves the dealt layout as "rasklad_source" so restart can reload exactly this deal, then
     * unblocks input.
     */
    void aniRz_done(){
        rasklad.saveRaskladPref("rasklad_source");
        iniVal();
        flBlockClickAll = false;
        gameOn();
    }

    /**
     * The assignment inside the condition latches flAllCardsOpen, so aniSborka.ini runs only the
     * first time all column cards are open; iniVal clears the latch for the next game.
     */
    void verifyAllCardsOpen(){
        if (!flAllCardsOpen && (flAllCardsOpen = act.vcards.isAllCardsTmpOpen())){
            aniSborka.ini();
        }
    }

    /**
     * Clears game flags and undo history and starts clock and score from zero; used after a new
     * deal and on restart.
     */
    private void iniVal(){
        flAllCardsOpen = false;
        flFinish = false;
        flPause = false;
        clocks.timerStart();
        score.start();
        if (stack.list != null) stack.list.clear();
    }

    /**
     * Replays the current deal: cards go back and the layout saved under "rasklad_source" is
     * loaded again, with getRaskladDone expected to unblock input afterwards.
     */
    void restart(){
        closeDialogyAll();
        iniVal();
        ut.moveCardsToBlank();
        rasklad.getRasklad("rasklad_source");
    }

    void getRaskladDone(){
        clocks.timerResume();
        flBlockClickAll = false;
        gameOn();
    }

    /**
     * Ads are preloaded only when no subscription is reported.
     */
    void gameOn(){
        if (!act.billingManagerSubs.subscriptionOnGet()){admob.preload();}
    }

//endregion

//region onclick

    public void onClick(View vClick) {
        // Click handler bound from the layout; any click is ignored while a deal or drag blocks
        // input, and deck, demo and undo are also ignored while paused or finished, leaving pause,
        // menu and settings usable.
        isTouch = true;
        final int id = vClick.getId();

        // 101 is the id given to the closed deck view
        if (flBlockClickAll ||
              flBlockClick ||
            ((flPause || flFinish) && (id == 101 || id == R.id.btnDemo || id == R.id.btnUndo))
            ) return;

        vClick.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Any accepted click clears the auto-step flag.
        autoStep.flagAutoStep = false;

        switch (id){
           case 101:
               act.soundAction.playRaw(R.raw.move0);
               clickColoda();break;
           case R.id.btnPause: act.soundAction.playRaw(R.raw.click); btnPlay(); break;
           case R.id.btnMenu: act.soundAction.playRaw(R.raw.click); openOptionsMenu(); break;
           case R.id.btnDemo:
               act.soundAction.playRaw(R.raw.click);
               // Demo runs the automatic finish once autoSborka reports it available, otherwise
               // plays a single automatic move.
               if (autoSborka.showSborka){
                   autoSborka.run();
               } else {
                   autoStep.start();
               }
               break;
           case R.id.btnSettings: act.soundAction.playRaw(R.raw.click);dialogySettings.alertSettings();break;
           case R.id.btnUndo: act.soundAction.playRaw(R.raw.click); stack.get();break;
       }
    }

    /**
     * The pause button's action depends on state: finished starts a new game, paused resumes,
     * otherwise the pause dialog opens.
     */
    @SuppressWarnings("deprecation")
    private void btnPlay(){
        if (flFinish){ dialog_finish_Play();
        } else if(flPause){ dialog_pause_Play();
        } else { dialogyPause.alert();}
    }

    void dialog_finish_Play(){
        dialog_finish.setVisibility(View.INVISIBLE);
        newGame();
    }

    void dialog_pause_Play(){
        flPause = false;
        setBtnPause(R.drawable.pause);
        dialog_pause.setVisibility(View.INVISIBLE);
        clocks.timerResume();
    }

   void clickColoda() {
       // Acts only when place 101 is empty and place 102 is not, and each such action costs 20
       // points.
       if (act.vcards.isPlaceFree(101) && !act.vcards.isPlaceFree(102)) {
           new AniColodaOpenToColoda().start();
           score.set(-20);
       }
   }
//endregion

//region card move

    private boolean isBlock(){
        if (flBlockClick) {return true;}
        return flBlockClickAll;
    }

    /**
     * iTmpDown is the column index when the card lies in a column and 0 otherwise; listUpCards is
     * reset first so a stale list is never dragged along.
     */
    void buildListUpCards(int idCard){
        iTmpDown = Place.isTmp(act.vcards.getPlace(idCard));
        listUpCards = null;
        if (iTmpDown > 0) {
            listUpCards = vcards.getListUpCards(idCard,iTmpDown);
            if (listUpCards != null) {
                ut.carlistUpCards_toUp(listUpCards);
            }
        }
    }

    /**
     * Scoring: a drop onto a place Place.isDom accepts earns 15, a move from the open deck into a
     * column earns 5 instead, and a drop onto the open deck flips with 2. Example: open deck to
     * column gives flip 0 and 5 points.
     */
    void cardMove(int idCard, int placeFrom, int placeTo){
        int flip = 0;
        int points = 0;
        flip = Place.isColodaOpen(placeTo)>0?2:0;
        points = Place.isDom(placeTo)>0?15:0;
        if (Place.isColodaOpen(placeFrom)>0) {
            if (Place.isTmp(placeTo)>0){
                points = 5;
            }
        }
        cardMoveRun(idCard, placeFrom, placeTo, flip, points, listUpCards, false);
        // Leaving a column may expose a level-1 card; it is flipped to level 2 for 5 more points
        // and recorded as a two-step undo entry.
        if (Place.isTmp(placeFrom)>0) {
            int idCardUp = vcards.getUpCard(placeFrom);
            if (vcards.getLevel(idCardUp) == 1) {
                cardFlipRun(idCardUp, placeFrom, 2, 2, 5);
            }
        }
    }

    /**
     * Order matters: the animation reads the target point before the model moves the card, and the
     * undo entry stores the original place with the reversed flip so stack.get can put the card
     * back.
     */
    void cardMoveRun(int idCard, int placeFrom, int placeTo, int flip, int points, List<Integer> listUpCards, boolean aniBlock){
        Point point = act.vcards.getLogicToPlacePoint(placeTo);
        act.aniStandart.move(idCard, point, flip, listUpCards, aniBlock);
        act.stack.add(idCard, placeFrom, Card.flipReverse(flip), 1, points);
        act.score.set(points);
        act.score.setSteps(1, idCard);
        vcards.move(idCard, placeTo, flip);
        // Cards dragged along with the top card go to the same place with the same flip.
        vcards.moveListUpCards(listUpCards, placeTo, flip);
    }

    /**
     * Records the flip on the undo stack with its own step count and score so it can be undone
     * apart from the move that exposed it.
     */
    void cardFlipRun(int idCard, int place, int flip, int steps, int score_){
        act.aniStandart.flip(idCard, flip);
        act.stack.add(idCard, place, Card.flipReverse(flip), steps, score_);
        act.score.set(score_);
        vcards.move(idCard, place, flip);
    }
//endregion

    void checkPacketsThrow(){
        // Throws a RuntimeException whenever the running package name lacks the prefix built from
        // the concatenated pieces.
        String pkg_a = act.getPackageName();
        if  (!pkg_a.startsWith("com." + "ixnetia" + "." + "solitaire")) throw new RuntimeException("Fail identification");
    }

    /**
     * Binding is skipped once a binder is held; playback begins in onServiceConnected, not here.
     */
    void bindMediaPlayerService() {
        if (mediaPlayerServiceBinder == null) {
            Intent intent = new Intent(this,MediaPlayerService.class);
            bindService(intent,serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only after a connection delivered a binder.
     */
    private void unBoundMediaPlayerService() {
        if (mediaPlayerServiceBinder != null) {
            unbindService(serviceConnection);
        }
    }

//region progressLinear
    void progressLinearStart(int title){
        ((ProgressBar)findViewById(R.id.progressProgressBar)).setProgress(1);
        ((ProgressBar)findViewById(R.id.progressProgressBar)).setSecondaryProgress(52 + SoundAction.arrSoundRaw.length);
        // The bar starts at 1 with its secondary progress set to 52 plus the number of raw sounds;
        // progressLinearInc adds one per call.
        findViewById(R.id.progressLinearLayout).setVisibility(View.VISIBLE);
        progressSetTitle(title);
    }

    void progressLinearInc(){
        ((ProgressBar)findViewById(R.id.progressProgressBar)).incrementProgressBy(1);
    }

    void progressSetTitle(final int title){
        ((TextView)findViewById(R.id.progressProgressBarTitle)).setText(title);
    }

    /**
     * Hides only the linear bar; the spinner and shadow are handled by progress().
     */
    void progressLinearStop(){
        findViewById(R.id.progressLinearLayout).setVisibility(View.INVISIBLE);
    }
//endregion

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Both instance-state hooks are left empty, so nothing goes through the bundle; game state is
     * saved by gameStatus.save in onPause and restored in soundAction_ini_end.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
