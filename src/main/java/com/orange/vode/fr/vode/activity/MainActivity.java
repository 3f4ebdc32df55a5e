/*
 * Runs the app's main screen: a toolbar with search, account and favourite menu items, a
 * navigation drawer, five tabs, and one fragment container whose back stack goes through
 * dialogHelper. Tab and drawer choices go through selectTab, which either asks SessionManager to
 * authenticate or posts the tab's fragment on the handler; back presses pop the stack and then
 * bring the tab, title and drawer check back in line. Playback, gift and rental flows start here,
 * run async tasks with this activity as their callback, and continue in the on... methods, which
 * all read the shared current article from getCurrentArticle. Launch extras from OTVP or a push
 * message wait in pendingBundle until handleLaunchBundle turns them into a page, while the static
 * VIDEO_SOURCE and showOtvpAsk hold state shared across instances and the menu item fields stay
 * null until onCreateOptionsMenu runs.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.toolbox.Logger;
import com.android.toolbox.dialog.DialogHelper;
import com.android.toolbox.listener.ToolboxListener;
import com.android.toolbox.tab.TabInfo;
import com.android.toolbox.tab.TabManager;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.adapters.DrawerListAdapter;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.async.HighlightsCallback;
import com.orange.vode.fr.vode.async.ListProgressCallback;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.LoginCallback;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.auth.SessionStore;
import com.orange.vode.fr.vode.fragments.ALaUneFragment;
import com.orange.vode.fr.vode.fragments.AboutFragment;
import com.orange.vode.fr.vode.fragments.AbstractFragment;
import com.orange.vode.fr.vode.fragments.DialogCGVFragment;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.fragments.DialogOTVPFragment;
import com.orange.vode.fr.vode.fragments.DialogPaymentInfoFragment;
import com.orange.vode.fr.vode.fragments.DialogTargetFragment;
import com.orange.vode.fr.vode.fragments.FavorisFragment;
import com.orange.vode.fr.vode.fragments.ListSearchResultFragment;
import com.orange.vode.fr.vode.fragments.ListVideoFragment;
import com.orange.vode.fr.vode.fragments.MyVideoRentsNewTVFragment;
import com.orange.vode.fr.vode.fragments.VideoSheetFragment;
import com.orange.vode.fr.vode.image.AppState;
import com.orange.vode.fr.vode.image.ChargeLoadTask;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PaymentListener;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.PurchaseListener;
import com.orange.vode.fr.vode.image.RegisterTerminalTask;
import com.orange.vode.fr.vode.image.RentsLoadTask;
import com.orange.vode.fr.vode.image.StreamUrlCallback;
import com.orange.vode.fr.vode.image.StreamUrlTask;
import com.orange.vode.fr.vode.image.TicketListener;
import com.orange.vode.fr.vode.image.TrailerUrlCallback;
import com.orange.vode.fr.vode.image.TrailerUrlTask;
import com.orange.vode.fr.vode.image.TvodPurchaseTask;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.DrawerItem;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Implements the login, search, stream, trailer, ticket, purchase and payment callback interfaces,
 * so the tasks started below can report back to this same activity through its on... methods.
 */
public class MainActivity extends AbstractActivity implements LoginCallback, HighlightsCallback, ListProgressCallback, ToolboxListener, StreamUrlCallback, TrailerUrlCallback, TicketListener, PurchaseListener, PaymentListener {

	static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Catalog id of the article being shown, static and so shared across instances.
     * showVideoByArticle and showSeasonByArticle swap it, every selectTab call resets it to
     * "2424VIDEO", and onPostResume uses it to reload a sheet after a trailer.
     */
    public static String VIDEO_SOURCE = "2424VIDEO" ;
    /**
     * Whether opening OTVP asks for confirmation first. onCreate reads it from the default shared
     * preferences under OTVP_ASK_KEY and uses true when the key is absent.
     */
    public static boolean showOtvpAsk = true ;
    public static String OTVP_ASK_KEY = "otvpAsk" ;

    /**
     * UI
     */
    // Account popup
    private TextView loginText;
    /**
     * The popup labels and button are looked up once in createAccountPopup and then refilled by
     * onOptionsItemSelected each time the account popup opens, based on login state and account
     * type.
     */
    private TextView noticeText;
    private TextView consultText;
    private Button changeAccountButton;
    // Navigation Drawer
	ActionBar actionBar ;
	/**
	 * Opened, closed and tested in onOptionsItemSelected, and closed at the end of every back
	 * press that is not cut short.
	 */
	DrawerLayout drawerLayout;
	private ListView drawerList;
	ActionBarDrawerToggle drawerToggle ;
    /**
     * Built next to drawerToggle over the same drawer and toolbar, but it only receives
     * configuration changes; drawerToggle is the drawer listener and owns the home indicator.
     */
    private ActionBarDrawerToggle secondaryDrawerToggle ;
    private String[] navDrawerItems;
    private TypedArray navDrawerIcons;
	/**
	 * Drawer rows built in onCreate from resource indices 0, 2, 3, 4 and 5, so entry 1 of the
	 * string and icon arrays is never shown.
	 */
	private ArrayList drawerItems;
	private DrawerListAdapter drawerAdapter ;
    /**
     * Launch extras still waiting to be handled. onCreate and onNewIntent set it, and
     * handleLaunchBundle clears it once it has opened the matching page.
     */
    private Bundle pendingBundle;
    private Toolbar toolbar;

	// Tabs
	private TabManager tabs;
	// Actionbar
	private MenuItem searchMenuItem;
	/**
	 * Like the other menu item fields, this stays null until onCreateOptionsMenu runs, so helpers
	 * that run earlier must check for null first.
	 */
	private MenuItem accountMenuItem;
	private MenuItem puloMenuItem;
    private MenuItem optionalMenuItem;
	private MenuItem favoriteMenuItem;
    private MenuItem favoriteSetMenuItem;
    private MenuItem favoriteDeleteMenuItem;
    AutoCompleteTextView searchEditText ;
	LinearLayout searchTextDeleteView;
	/**
	 * Built once in onCreate by createAccountPopup and reused for every opening from the account
	 * or identity menu item.
	 */
	PopupWindow accountPopup;
    /**
     * Set when the launch extras carry a "method" key. It makes back on the home catalog hand over
     * to OTVP instead of leaving, and it is cleared when OTVP is started directly.
     */
    public boolean launchedFromOtvp = false ;
    /**
     * The live search result fragment, kept so a new search can update it in place. selectTab,
     * collapseSearch and back navigation null it, so the next result set builds a fresh fragment.
     */
    ListSearchResultFragment searchResultFragment = null;
	/**
	 * Index of the selected tab, -1 until the first selectTab. selectTab compares against it to
	 * skip reselecting the same tab, and back handling compares against it to find tab changes.
	 */
	private int currentTab = -1;
    /**
     * While true, selectTab only updates currentTab, the title and the drawer check, and neither
     * authenticates nor posts a fragment. onBackPressed sets it around showTab because the pop has
     * already put the right fragment back.
     */
    private boolean suppressTabSwitch = false;
	// debounce account menu
	long lastMenuClickTime = 0 ;
    /**
     * Id of an article whose sheet must reopen after the trailer player returns; the empty string
     * means none. onActivityResult fills it, and onPostResume uses it and resets it to "".
     */
    private String pendingTrailerVideoId = "";
    /**
     * When true, the toolbar home button acts as back instead of opening or closing the drawer.
     */
    boolean backNavigationEnabled = false;
    /**
     * Set by showTrailer when the trailer was not started from a video sheet, so onResume reopens
     * the current article's sheet once playback returns.
     */
    private boolean reopenSheetOnResume = false;
    /**
     * Last trimmed, non-blank query passed to search.
     */
    String searchText = "";

    /**
     * Reports whether the OTVP package is installed and enabled. getPackageInfo throws
     * NameNotFoundException when the package is absent, which leaves the result false.
     */
    private boolean isOtvpInstalled() {
        PackageManager mgr = getPackageManager();
        boolean state = false;
        try {
            ApplicationInfo info = mgr.getPackageInfo("com.orange.owtv", PackageManager.GET_ACTIVITIES).applicationInfo;
            state = info.enabled;
        } catch (NameNotFoundException ignored) {
        }
        return state;
    }

    /**
     * Three outcomes. If the app is missing, a dialog offers the download. If it is present and
     * showOtvpAsk is true, a confirmation dialog is posted through showFragment, clearing the
     * stack and adding to it. Otherwise the app is launched directly.
     */
    private void openOtvpApp() {
        if (isOtvpInstalled()) {

            if (showOtvpAsk) {
                DialogOTVPFragment frag = new DialogOTVPFragment();
                frag.setAskOption(true);
                frag.setTitle(getResources().getString(R.string.warning));
                frag.setPositiveButton(getResources().getString(R.string.ok), null);
                frag.setNegativeButton(getResources().getString(R.string.cancel), null);
                showFragment(frag, true, true, false);
            } else {
                // After handing over, an activity that was itself launched from OTVP clears the
                // flag and finishes, so back does not loop between the two apps.
                startActivity(getPackageManager().getLaunchIntentForPackage("com.orange.owtv"));
                // avoid user came back here from launched OTVP the second time
                if (launchedFromOtvp) {
                    launchedFromOtvp = false;
                    this.finish();
                }
            }

        } else {
            final DialogMessageFragment frag = new DialogMessageFragment();
            frag.setTitle(getString(R.string.warning));
            frag.setMessage(getString(R.string.download_otvp));
            frag.setPositiveButton(getString(R.string.ok), new OtvpDownloadListener(this));
            frag.setNegativeButton(getString(R.string.cancel), new OtvpCancelListener(this));
            // Shown on dialogHelper's manager under the tag "dialog", the same tag the target and
            // CGV dialogs use and the one refreshVideoSheet searches on tablets.
            frag.show(dialogHelper.getFragmentManager(), "dialog");
        }
    }

	  /**
     * Posts the display of a fragment on the activity handler.
     */
    @Override
    public void showFragment(Fragment f, boolean clear, boolean back,
                       boolean asyncAllowed) {

        // The transaction is committed later on the activity handler, not during this call, so
        // code that runs right after showFragment cannot assume the fragment is attached yet.
        mHandler.postSafe(new ShowFragmentRunnable(this, clear, back, f, asyncAllowed));
    }

	  /**
     * Checks the account and the offers before renting the current article.
     */
    private void checkAccountAndLoad() {
        // The checks run in a fixed order and the first match wins. Tab 1 goes to the target
        // dialog with registration offered. Download or stream offers register the terminal when
        // VODE supports it, and pass or subscription offers always register. An account away from
        // home gets an alert. An article with no matching offer outside SVODLBPLAY starts a TVOD
        // purchase, and anything else shows the target dialog.
        if (getCurrentTab() == 1) {
            showTargetDialog(false, true);
            return;
        }

        // the terminal has to be registered first
        if (getCurrentArticle().isDownloadOffer() || getCurrentArticle().isStreamOffer()) {
            // Download and stream offers fall through to the later checks when terminal
            // registration is not supported.
            if (VODE.supportsTerminalRegistration(getApplication())) {
                showLoading();
                // This activity is both the context and the listener. onRegisterTerminalSuccess
                // and onRegisterTerminalFailed repeat the SVODLBPLAY and matching-offer test to
                // choose between the target dialog and a TVOD purchase.
                new RegisterTerminalTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this).execute();
                return;
            }
        }

        if (getCurrentArticle().isPassOffer() || getCurrentArticle().isSubscriptionOffer()) {
            showLoading();
            new RegisterTerminalTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this).execute();
            return;
        }

        // Reached only by articles without these offers, or by download and stream offers without
        // registration support.
        boolean isAtHome = SessionManager.getInstance().getAccount().isAtHome();
        if (!isAtHome) {
            showAlert(getResources().getString(R.string.warning),
                    getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL),
                    null);
            return;
        }

        // Example: an article from a catalog other than SVODLBPLAY, with findMatchingOffer
        // returning null, is bought as TVOD. A matching offer, or the SVODLBPLAY catalog, leads to
        // the target dialog instead.
        if (OfferRegistry.getInstance().findMatchingOffer(getCurrentArticle()) == null && !getCurrentArticle().getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")) {
            // VOD/TVOD
            hideLoading();
            // The final false marks this direct purchase; both register callbacks start the same
            // task with true.
            new TvodPurchaseTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this, getCurrentArticle(), null, false).execute();
        } else {
            showTargetDialog(false, false);
        }
    }

    /**
     * Builds the menu and caches its items in the fields used by the account, favourite and search
     * helpers. updateAccountIcon and updateAccountMenu return early while those fields are still
     * null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        // menu_favorite carries the "set" title and menu_favorite_set the "unset" title, matching
        // onOptionsItemSelected, where the first adds a favourite and the second removes one.
        favoriteMenuItem = menu.findItem(R.id.menu_favorite);
        favoriteMenuItem.setTitle(R.string.menu_favorite_set);
        favoriteSetMenuItem = menu.findItem(R.id.menu_favorite_set);
        favoriteSetMenuItem.setTitle(R.string.menu_favorite_unset);
        favoriteDeleteMenuItem = menu.findItem(R.id.menu_favorite_delete);
        favoriteDeleteMenuItem.setTitle(R.string.menu_delete);
        // Starts hidden; updateAccountMenu shows it with the phone number or email on tablets.
        puloMenuItem = menu.findItem(R.id.menu_pulo);
        puloMenuItem.setVisible(false);

        accountMenuItem = menu.findItem(R.id.menu_account);
        accountMenuItem.setTitle(R.string.menu_id);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setTitle(R.string.menu_search);
        // The search box and its clear button live inside the search item's action view, which
        // MenuItemCompat returns.
        searchEditText = (AutoCompleteTextView) MenuItemCompat
                .getActionView(searchMenuItem).findViewById(R.id.searchEditText);
        searchEditText.clearFocus();
        searchTextDeleteView = (LinearLayout) searchMenuItem.getActionView().findViewById(R.id.searchTextDelete);
        searchTextDeleteView.setOnClickListener(new SearchTextDeleteListener(this));

        // Both favourite items start hidden; updateFavoriteMenu later shows exactly one of them
        // for a logged-in user.
        favoriteMenuItem.setVisible(false);
        // Search is visible only while a network is available, the same rule updateMenuVisibility
        // applies later.
        if (SessionManager.getInstance().isNetworkAvailable()) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
        favoriteSetMenuItem.setVisible(false);
        favoriteDeleteMenuItem.setVisible(false);
        favoriteDeleteMenuItem.setEnabled(false);

        // The expand listener, text watcher, editor action and item click listeners all receive
        // this activity, and the typed query ends up in search.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandListener(this));

        // Poll for text changes
        searchEditText.addTextChangedListener(new SearchTextWatcher(this)) ;

        // Handles search key
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        // Handles user clicks on search results list
        searchEditText.setOnItemClickListener(new SearchItemClickListener(this));

        // update accounts as default
        refreshAccountMenu() ;
        // refreshAccountMenu passes false, so the menu is not invalidated from inside its own
        // creation.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Setup order: cast receiver and preferences, launch flags, session attach, fragment helper
     * and back-stack listeners, toolbar, tabs, drawer, account popup, orientation, drawer toggles,
     * and finally showTab(0). dialogHelper and the tabs must exist before that last call, because
     * selectTab and addFragment use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Logger.verbose("HSSAgent", "HSSAgent version : "
                + HSSAgent.getVersionString());
        // cast intent
        registerReceiver(castReceiver, new IntentFilter("cast_requested"));

        // ask confirmation for OTVP ?
        showOtvpAsk = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean(OTVP_ASK_KEY, true);

        // The extras are kept for handleLaunchBundle. A "method" key already marks an OTVP launch
        // here, so back handling knows about it before the bundle is processed.
        pendingBundle = getIntent().getExtras();
        if (pendingBundle != null
                && pendingBundle.getString("method") != null) {
            Logger.info(TAG, "TRACLAUNCH - from OTVP in create");
            launchedFromOtvp = true;
        }

        // Attached here and detached in onDestroy.
        SessionManager.getInstance().attach(this);

        // AppState.init runs only on a mobile or Wi-Fi connection; other connection types skip it.
        if (SessionManager.getInstance().getConnectionType() == SessionManager.CONNECTION_MOBILE
                || SessionManager.getInstance().getConnectionType() == SessionManager.CONNECTION_WIFI) {
            AppState.getInstance().init(getApplicationContext(),
                    new AppStateCallback(this));
        }

        // Wraps the support fragment manager. Every add, pop, back-stack count and top-fragment
        // lookup in this class goes through it.
        dialogHelper = new DialogHelper(getApplicationContext(),
                getSupportFragmentManager());

        // listen to backstack change
        BackStackSyncListener listener = new BackStackSyncListener(this);
        // Two back-stack listeners are registered on the same manager, this one and
        // MainBackStackListener below, and both run on every change.
        getSupportFragmentManager()
                .addOnBackStackChangedListener(listener);

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Tab 0 is the only tab created with a fragment; tabs 1 to 4 get null. So
        // createTabFragment yields a fragment only for index 0, and the other tabs depend on their
        // own branches in selectTab.
        tabs = new TabManager();
        createTabView(0, ALaUneFragment.newInstance("vod", true),
                R.string.catalog, R.drawable.ic_launcher);
        createTabView(1, null, R.string.mes_videos,
                R.drawable.ic_launcher);
        createTabView(2, null, R.string.favoris,
                R.drawable.ic_launcher);
        createTabView(3, null,
                R.string.mon_compte, R.drawable.ic_launcher);
        createTabView(4, null,
                R.string.informations, R.drawable.ic_launcher);

        navDrawerItems = getResources().getStringArray(
                R.array.nav_drawer_items);
        // nav drawer icons from resources
        navDrawerIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        // Handles clicks on the drawer items
        drawerList.setOnItemClickListener(
                new DrawerItemClickListener(this));
        // Initiate navigation drawer as list
        drawerItems = new ArrayList();
        // adding nav drawer items to array
        drawerItems.add(new DrawerItem(navDrawerItems[0], navDrawerIcons
                .getResourceId(0, -1)));
        // Resource index 1 is skipped, so drawer row 0 shows resource 0 and row p shows resource
        // p+1 after it; for example, row 1 shows resource 2.
        drawerItems.add(new DrawerItem(navDrawerItems[2], navDrawerIcons
                .getResourceId(2, -1)));
        drawerItems.add(new DrawerItem(navDrawerItems[3], navDrawerIcons
                .getResourceId(3, -1)));

        drawerItems.add(new DrawerItem(navDrawerItems[4], navDrawerIcons
                .getResourceId(4, -1)));

        drawerItems.add(new DrawerItem(navDrawerItems[5], navDrawerIcons
                .getResourceId(5, -1)));

        // Recycle the typed curArray
        navDrawerIcons.recycle();

        // Preload account screen
        createAccountPopup();

        // put it back to PORTRAIT for smartphones
        if (!VODE.isTablet(this)) {
            // Phones are locked to portrait; tablets use landscape that follows the sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name_actionbar);

        // setting the nav drawer list adapter
        drawerAdapter = new DrawerListAdapter(
                getApplicationContext(), drawerItems);
        drawerList.setAdapter(drawerAdapter);

        // enabling action bar app icon and behaving it as toggle button
        secondaryDrawerToggle = new SecondaryDrawerToggle(
                this, this, drawerLayout,
                toolbar, R.string.app_name,
                R.string.app_name_actionbar);
        // Only this toggle is registered as the drawer listener below and given the home indicator
        // and navigation click listener.
        drawerToggle = new DrawerToggle(
                this, this, drawerLayout,
                toolbar, R.string.app_name,
                R.string.app_name_actionbar);

        getSupportFragmentManager().addOnBackStackChangedListener(
                new MainBackStackListener(this));

        // The chevron is drawn when the drawer indicator is switched off. Toolbar navigation
        // clicks then go to MainBackClickListener instead of opening the drawer.
        drawerToggle.setHomeAsUpIndicator(R.drawable.actionbar_chevron_selector);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.setToolbarNavigationClickListener(new MainBackClickListener(this));
        drawerLayout.setDrawerListener(drawerToggle);


        actionBar.setDisplayHomeAsUpEnabled(true);

        // Posted so that it runs after the drawer layout has been attached and laid out.
        drawerLayout.post(new DrawerSyncRunnable(this));

        // Opens the catalog tab. showTab also calls collapseSearch, which skips the collapse here
        // because searchMenuItem is still null.
        showTab(0);
    }

	  /**
     * Build the PopupWindow for Account window and loads buttons.
     */
    private PopupWindow createAccountPopup() {

        // Inflated with the application context and no parent. The popup's width and height come
        // from the layout params of the view with id root.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_menu_account, null, false);
        // Creation of popup
        View popupRoot = contentView.findViewById(R.id.root);
        accountPopup = new PopupWindow(contentView, popupRoot.getLayoutParams().width, popupRoot.getLayoutParams().height, false);
        accountPopup.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        // Touches outside the popup dismiss it; PopupWindow needs a background drawable for that,
        // hence the empty BitmapDrawable.
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
        accountPopup.setOnDismissListener(new AccountPopupDismissListener(this));
        // These views are looked up once here and refilled on every opening in
        // onOptionsItemSelected.
        loginText = (TextView) popupRoot.findViewById(R.id.txt_login);
        noticeText = (TextView) popupRoot.findViewById(R.id.txt_notice);
        consultText = (TextView) popupRoot.findViewById(R.id.txt_consult);
        changeAccountButton = (Button) popupRoot
                .findViewById(R.id.bt_change_account);
        return accountPopup;
    }

    @Override
    public void onStateChanged(int errorCode) {

    }

    @Override
    public void onTicketFailed(String errMsg) {

    }

    /**
     * Makes the gift's video current and clears the playing item. It then registers the terminal
     * through GiftRegisterCallback, which receives the gift id and play id captured here.
     */
    void openVideoFromArticleLink(GiftRecord gift) {
        PlaybackSession.getInstance().setCurrent(gift.getVideo());
        PlaybackSession.getInstance().setPlaying(null);

        final String playId = gift.getPlayId();
        final String giftId = gift.getGiftId();
        hideLoading();
        new RegisterTerminalTask(
                Objects.requireNonNull(OfferRegistry.getInstance()),
                getApplicationContext(),
                new GiftRegisterCallback(this, giftId, playId)).execute();
    }

    /**
     * Streams with a pass. It takes the PASS offer value for the session's quality, SD when the
     * position is SD_MODE and HD otherwise, and requests the stream URL; the answer arrives in
     * onStreamReady.
     */
    final void buyWithPass(VodItem video) {
        PlaybackSession.getInstance().setCurrent(video);
        PlaybackSession.getInstance().setPlaying(null);

        final StreamUrlTask task;
        final String ticketOffer = PlaybackSession.getInstance().getPosition() == VideoSheetFragment.SD_MODE ? video.getSdMasterValue("PASS") : video
                .getHdMasterValue("PASS");

        task = new StreamUrlTask(
                Objects.requireNonNull(PlaybackSession.getInstance()),
                this,
                this,
                ticketOffer);

        task.execute();
    }


    /**
     * Adds fragment to fragmentManager
     *
     * @param f          fragment
     * @param addToStack add to back stack
     * @param clear      clear stack
     */
    public synchronized void addFragment(Fragment f, Boolean addToStack,
                            Boolean clear) {
        // With clear set and a non-empty stack, the stack is emptied first, so a fragment added
        // with addToStack becomes its only entry.
        if (clear) {
            if (dialogHelper.getBackStackCount() > 0) {
                // Clear the back stack when coming back to the root screen.
                Logger.info(TAG,"reverting to initial state (inclusive)");
                dialogHelper.clearBackStack();
            }
        }
        // An IllegalStateException from the add or from running pending transactions is logged and
        // swallowed, so the fragment is then not shown.
        try {
            dialogHelper.addFragment(R.id.fragment_container, f, addToStack, null);
            // Pending transactions run at once, so callers can find the new fragment in the
            // container right after this returns.
            dialogHelper.getFragmentManager().executePendingTransactions();
        } catch (IllegalStateException ex) {
            // We will just flush it
            Logger.error("MainActivity", "Error in creating fragment");
        }
    }


    /**
     * Same clearing rule as addFragment, but for any container id and without the exception guard,
     * so an IllegalStateException reaches the caller.
     */
    public void showFragment(Fragment f, int container,
                                       Boolean addToStack, Boolean clear) {
        if (clear) {
            if (dialogHelper.getBackStackCount() > 0) {
                // Clear the back stack when coming back to the root screen.
                Logger.info(TAG,"reverting to initial state (inclusive)");
                dialogHelper.clearBackStack();
            }
        }

        Logger.verbose("inserting fragment in : " + container);
        dialogHelper.addFragment(container, f, addToStack, null);
        dialogHelper.getFragmentManager().executePendingTransactions();

    }

    /**
     * Add a tab to tab manager.
     */
    private View createTabView(int index, Fragment fragment, int title_id, int icon_id) {

        // Inflates one tab view and sets the title and icon only when their resource ids are
        // non-zero. The display metrics read here decide the title size.
        CheckableRelativeLayout root = (CheckableRelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_tab, null).findViewById(R.id.root);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView img = (ImageView) root.findViewById(R.id.img);
        TextView title = (TextView) root.findViewById(R.id.title);


        if (title_id != 0) {
            title.setText(title_id);
        }
        if (icon_id != 0) {
            img.setImageResource(icon_id);
        }
        // Registered with the title text read back after setText, so the stored title is the
        // resolved string. selectTab uses it for the toolbar.
        tabs.addTab(index, root, fragment, title.getText().toString());
        LinearLayout.LayoutParams lp;
        // Example: a phone 1080 px wide gets 12sp titles, and one below 600 px gets 10sp. Tablets
        // always use 16sp.
        if (!VODE.isTablet(this)) {
            // Large screen font
            if (metrics.widthPixels >= 600) {
                title.setTextSize(12.0f);
            } else {
                title.setTextSize(10.0f);
            }
            lp = new LinearLayout.LayoutParams((int) (metrics.widthPixels / 4.5), LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        } else {
            title.setTextSize(16.0f);
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        }

        return root;
    }

    /**
     * An alert with OK and Cancel, since a listener is passed. purchaseVideo and openGiftRecord
     * pass listeners built with the video or gift.
     */
    public void showMobileNetworkWarning(PopupListener listener) {
        showAlert(getResources().getString(R.string.warning),
                getResources().getString(R.string.pop_3g_txt), listener);
    }

    /**
     * A cast connection, a logged-in user and a dongle SD or HD flag send the trailer to
     * playTrailer. Otherwise its URL is fetched and played through onTrailerReady.
     * reopenSheetOnResume becomes !fromSheet first, so a trailer started outside a sheet reopens
     * the sheet in onResume.
     */
    public void showTrailer(VodItem item, boolean fromSheet) {
        Logger.verbose("show Trailer");
        reopenSheetOnResume = !fromSheet;
        if (castManager.isConnected() && SessionManager.getInstance().isLoggedIn()
                && (item.isDongleSd() || item.isDongleHd())) {
            playTrailer(item);
        } else {
            String trailerUrl = item.getTrailerId(this);
            PlaybackSession.getInstance().setPlaying(item);
            new TrailerUrlTask(Objects.requireNonNull(PlaybackSession.getInstance()), this, this, trailerUrl)
                    .execute();
        }
    }

    /**
     * Categories already loaded in CatalogCache open offline; only an uncached category without a
     * network shows the no-network message.
     */
    public void showCategory(Content category, String universe) {
        boolean cached = CatalogCache.getInstance().isCategoryLoaded(category.getKey());
        if (!SessionManager.getInstance().isNetworkAvailable() && !cached) {
            showMessage(getString(R.string.error_no_network));
        } else {
            addFragment(ListVideoFragment.newInstance(category, universe), true, false);
        }
    }

    /**
     * When HSSAgent.isEnvironmentSafe returns true, the payment-unavailable message is shown and
     * nothing is bought. Otherwise a mobile connection shows the network warning first, with a
     * listener holding the video, and other connections go straight to buyWithPass.
     */
    public void purchaseVideo(VodItem video) {
        // Security checks
        if (HSSAgent.isEnvironmentSafe()) {
            showMessage(getResources().getString(
                    R.string.payment_mode_dispo_root));
        } else {
            if (SessionManager.getInstance().getConnectionType() == SessionManager.CONNECTION_MOBILE) {
                showMobileNetworkWarning(new PurchaseRetryListener(this, video));
            } else {
                buyWithPass(video);
            }
        }
    }

    /**
     * Same gate as purchaseVideo, with openVideoFromArticleLink at the end and the gift record
     * held by the listener.
     */
    public void openGiftRecord(GiftRecord mRecord) {
        // Security checks
        if (HSSAgent.isEnvironmentSafe()) {
            showMessage(getResources().getString(R.string.payment_mode_dispo_root));
        } else {
            // Gift loading
            if (SessionManager.getInstance().getConnectionType() == SessionManager.CONNECTION_MOBILE) {
                showMobileNetworkWarning(new GiftRetryListener(this, mRecord));
            } else {
                openVideoFromArticleLink(mRecord);
            }
        }
    }

    /**
     * Shows the CGV dialog as a dialog on tablets, as a fragment otherwise.
     *
     * @param frag
     */
    public void showCgvDialog(DialogCGVFragment frag) {

        if (VODE.isTablet(this)) {
            frag.show(getSupportFragmentManager(), "dialog");
        } else {
            addFragment(frag, true, false);
        }

    }

	@Override
	public void onTicketReceived(String ticket) {

	}

    /**
     * Search error report. Only code 1 shows the search error warning; any other code just hides
     * the loading message.
     */
    @Override
    public void onProgress(String query, int message) {

        Logger.info("TRACSEARCH search error for query : " + query);
        hideLoadingMessage();
        switch (message) {
            case 1:
                showWarning(getResources().getString(
                        R.string.search_error));
                break;
            default:
                break;
        }
    }

	/**
	 * Result of TrailerUrlTask. The URL is played against the current article; an error goes to
	 * handlePlayError with code 0 and no listener.
	 */
	@Override
	public void onTrailerReady(String errMsg, final String url) {

		if (errMsg == null) {
			playStream(getCurrentArticle(), url);
		} else {
			handlePlayError(errMsg, 0, null);
		}
	}

    /**
     * Result of StreamUrlTask, as started by buyWithPass. The stream URL, license URL, custom data
     * and timecode go to playLicensedStream together with the current article.
     */
    @Override
    public void onStreamReady(String errMsg, String streamUrl, String licenseUrl, String customData, String timecode) {
        if (errMsg == null) {
            playLicensedStream(getCurrentArticle(), streamUrl, licenseUrl, customData, timecode);
        } else {
            handlePlayError(errMsg, 0, null);
        }
    }

    /**
     * Logs authentication traces.
     *
     * @param s
     * @param b
     */
    public void showStatus(String s, boolean b) {
        Log.i("TRACE AUTHENT VODE", "TRACE AUTHENT VODE : " + s);
    }

    /**
     * Fills the search box's autocomplete list with the returned items, one simple text row each;
     * SearchItemClickListener handles taps on them.
     */
    @Override
    public void onListProgress(List items) {
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, items);
        searchEditText.setAdapter(adapter);
    }

    /**
     * Passes the credentials and mode to SessionManager with this activity as the login callback.
     * Loading is hidden only when showConnect is true.
     */
    @Override
    public void submitCredentials(List credentials, int authMode,
                                  boolean showConnect) {

        if (showConnect) {
            hideLoading();
        }

        SessionManager.getInstance().authenticate(authMode,
                credentials, this);
    }

    /**
     * Shows the search results, reusing the result fragment when present.
     */
    @Override
    public void onHighlightsLoaded(List vodItems,
                                      List svodItems,
                                      List estItems,
                                      String query) {
        hideLoadingMessage();

        // A result fragment can still be on the stack after selectTab or collapseSearch nulled the
        // field. Back is then pressed to take it off, and the call repeats with the same results.
        if (searchResultFragment == null) {
            if (getSupportFragmentManager().findFragmentByTag(
                    ListSearchResultFragment.class.getSimpleName()) != null) {
                onBackPressed();
                onHighlightsLoaded(vodItems, svodItems, estItems, query);
                return;
            }
            searchResultFragment = ListSearchResultFragment
                    .newInstance(vodItems, svodItems, estItems, query);
            addFragment(searchResultFragment, true, false);
        } else {
            // An existing fragment is updated in place, so repeated searches do not pile result
            // fragments on the stack.
            searchResultFragment.updateResults(vodItems, svodItems,
                    estItems, query);
        }

    }

    /**
     * Picks the account icon: the mobile icon for a logged-in "MOBILE" account, the internet icon
     * for any other logged-in account, and the logout icon otherwise. doInvalidate rebuilds the
     * menu, whose creation calls back here with false, so it cannot loop.
     */
    public void updateAccountIcon(boolean doInvalidate) {
        if (accountMenuItem == null) {
            // menu has not been built yet
            return;
        }
        Account account;

        account = SessionManager.getInstance().getAccount();
        if ((account != null) && SessionManager.getInstance().isLoggedIn()) {
            if (account.getType() != null
                    && account.getType() != null
                    && account.getType().compareTo("MOBILE") == 0) {
                accountMenuItem
                        .setIcon(R.drawable.selector_menu_item_account_mobile_ok);
            } else {
                accountMenuItem
                        .setIcon(R.drawable.selector_menu_item_account_internet_ok);
            }
        } else {
            // not logged
            accountMenuItem
                    .setIcon(R.drawable.selector_menu_item_account_logout);
        }

        if (doInvalidate) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Displays the target choice dialog.
     * @param cancelable
     * @param advertClientRegistrationIsAllowed
     */
    public void showTargetDialog(boolean cancelable,
                                 boolean advertClientRegistrationIsAllowed) {
        // The loading message is hidden first. Both flags go to the fragment factory, and the
        // dialog is shown under the tag "dialog" on dialogHelper's manager.
        hideLoadingMessage();

        final DialogTargetFragment targetFragment = (DialogTargetFragment) DialogTargetFragment
                .newInstance(cancelable, advertClientRegistrationIsAllowed);
        targetFragment.setTitle(getResources()
                .getString(R.string.popup_choix_target));
        targetFragment.setPositiveButton(getString(R.string.ok), null);
        targetFragment.setNegativeButton(getString(R.string.cancel), null);

        targetFragment.show(dialogHelper.getFragmentManager(), "dialog");
    }

    /***
     * User clicked on another tab, displays specific fragment
     * @param tabIndex Tab index to check
     * @param showFragment
     */
    public boolean selectTab(int tabIndex, boolean showFragment) {

        // Tab 3 sets currentTab and authenticates with 4. Tab 4 builds AboutFragment. Tabs 1 and 2
        // build their fragment only with a valid session, and otherwise authenticate and change
        // just the title. Any other index takes the fragment stored in its TabInfo.
        Logger.info(TAG,"mCurrentTab " + currentTab + " vs " + tabIndex);
        // Any call drops the search result reference, so the next search builds a new fragment.
        searchResultFragment = null;

        if (!showFragment || (currentTab != tabIndex)) {

            Fragment newFragment = null;

            if (tabIndex == 3) { // selecting Account
                currentTab = tabIndex;
                // Login dialog

                SessionManager.getInstance().authenticate(
                        4,
                        null, this);
                getSupportActionBar().setTitle(
                        getResources().getString(R.string.mon_compte));

            } else if (tabIndex == 4) {
                newFragment = new AboutFragment();
            } else if (tabIndex == 1) {
                // Without a valid session no fragment is built, so the title changes while
                // currentTab keeps its old value.
                if (!SessionManager.getInstance().isSessionValid()) {
                    SessionManager.getInstance()
                            .authenticate(
                                    8,
                                    null, null);
                    getSupportActionBar()
                            .setTitle(
                                    getResources().getString(R.string.mes_videos));
                } else {
                    newFragment = new MyVideoRentsNewTVFragment();
                }
            } else if (tabIndex == 2) {
                if (!SessionManager.getInstance().isSessionValid()) {
                    SessionManager.getInstance().authenticate(
                            0,
                            null, null);
                    getSupportActionBar().setTitle(
                            getResources().getString(R.string.favoris));
                } else {
                    // no authent needed
                    newFragment = new FavorisFragment();
                }
            } else {
                // Tab CATALOG or LBPLAY
                newFragment = createTabFragment(tabIndex);
                Logger.verbose("Home fragment index " + tabIndex);
            }

            // currentTab changes here only when a fragment exists, so tabs waiting on
            // authentication do not count as selected.
            if (newFragment != null) {
                currentTab = tabIndex;
                View currentTabView = tabs.getTabView(tabIndex);

                String title=null;
                // Tab 0 always uses the app title. Other tabs take the title from their TabInfo
                // tag when there is one, and an empty title leaves the toolbar unchanged.
                if (tabIndex == 0) {
                    title = getString(R.string.app_name_actionbar);
                } else {
                    if (currentTabView.getTag() instanceof TabInfo) {
                        TabInfo mTabInfo = (TabInfo) currentTabView.getTag();
                        title = mTabInfo.getTitle();
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    Logger.info("current title:" + title);
                    getSupportActionBar().setTitle(title);
                }
                // The tab index is used directly as the drawer row to check.
                if (drawerList != null) {
                    drawerList.setItemChecked(tabIndex, true);
                }

                if (!suppressTabSwitch) {
                    // check we are not in simulation when refreshing favorites or rents
                    if (currentTab == 2
                            && !SessionManager.getInstance().isLoggedIn()) {
                        // Login is tested again with isLoggedIn, apart from isSessionValid above.
                        // When it fails, authentication runs with this activity as callback and
                        // the fragment is not shown.
                        SessionManager.getInstance().authenticate(0, null, this);
                    } else if (currentTab == 1
                            && !SessionManager.getInstance().isLoggedIn()) {
                        SessionManager.getInstance().authenticate(8, null, this);
                    } else {
                        hideLoading();
                        // Pending transactions are flushed, with any failure ignored, before the
                        // fragment swap is posted on the handler.
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                        } catch (Exception ignored) {
                        }

                        mHandler.postSafe(new SelectTabRunnable(this, newFragment));
                    }
                }
            }
        }
        // Runs on every call, including when the same tab was reselected and nothing else changed.
        VIDEO_SOURCE = "2424VIDEO" ;
        return true;
    }

    /***
     * @param tabIndex
     * @return New fragment for tab at tabIndex
     */
    public Fragment createTabFragment(int tabIndex) {
        // Returns the fragment stored in the tab's TabInfo tag, or null when the tab view has no
        // tag. After onCreate, only tab 0 was created with a fragment.
        TabInfo mTabInfo = (TabInfo) tabs.getTabView(tabIndex).getTag();
        if (mTabInfo != null) {
            return (Fragment) mTabInfo.getFragment();
        }
        return null;
    }

    public void openHerozoneArticle(VodItem item, String universe) {
        // Dispatches on the source id, ignoring case. SEASON and VIDEO open sheets, CATEGORY opens
        // a category list, LINK opens a browser view, and any other type plays a trailer when the
        // item has one.
        if (item.getSourceId().equalsIgnoreCase("SEASON")) {
            Logger.verbose("Goto herozone showSeason " + item.getId());
            showSeasonByArticle(item);
        } else if (item.getSourceId().equalsIgnoreCase("VIDEO")) {
            Logger.verbose("Goto herozone showVideo " + item.getId());
            showVideoByArticle(item);
        } else if (item.getSourceId().equalsIgnoreCase("CATEGORY")) {
            // The item id fills all three Content fields, and showCategory then uses its key to
            // test the cache.
            Content category = new Content(item.getId(), item.getId(), item.getId());
            if (category != null) {
                Logger.verbose(this + "Herozone requesting data articles for category " + category.getName());
                showCategory(category, universe);
            }
        } else if (item.getSourceId().equalsIgnoreCase("LINK")) {
            Logger.verbose("Goto herozone article weblink " + item.getLink());
            // The link opens through an ACTION_VIEW intent, so whichever app handles that URI
            // takes over.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.getLink())));
        } else if (item.getTrailerId(this) != null) {
            showTrailer(item, false);
        } else {
            Logger.error("unknown herozone article type = " + item.getSourceId());
        }
    }

    /**
     * Loads VIDEO details for an external id in the given universe, and VodByExtIdCallback handles
     * the result. Deep links and onPostResume after a trailer both use it.
     */
    public void showVideoByExtId(String id, String universe) {
        hideLoading();
        Logger.verbose("showVideo by extid : " + id + " in " + universe);
        CatalogCache.getInstance().loadArticleDetails(getBaseContext(), id, "VIDEO", universe,
                new VodByExtIdCallback(this));
    }

    /**
     * Payment details for a rental. An error goes to handlePlayError with code 1. Otherwise the
     * info dialog opens detached on tablets and on the back stack on phones.
     */
    @Override
    public void onGetPaymentInfo(String errMsg, String paymentInfo, String prepaidCharge,
                                 String postpaidCharge, String paymentLabel) {
        hideLoadingMessage();
        if (errMsg != null) {
            Logger.verbose("TRACE ACHAT", "TRACACHAT : onGetPaymentInfo / error : " + errMsg);
            handlePlayError(errMsg, 1, null);
        } else {
            Logger.verbose("TRACE ACHAT", "TRACACHAT : onGetPaymentInfo / ok");
            DialogPaymentInfoFragment frag = (DialogPaymentInfoFragment) DialogPaymentInfoFragment
                    .newInstance(paymentInfo, prepaidCharge, postpaidCharge, paymentLabel);
            if (VODE.isTablet(this)) {
                frag.show(getSupportFragmentManager(), "dialog");
            } else {
                addFragment(frag, true, false);
            }
        }
    }

    @Override
    public void onOrder(String errMsg, boolean retry) {
        hideLoadingMessage();
        if (errMsg != null) {
            Logger.verbose("TRACE ACHAT", "TRACACHAT : onOrder ERROR = " + errMsg);
            try {
                // errMsg is parsed as a JSON object. Example:
                // {"code":"PFS_RENT_ARTICLE_BAD_PRICE","param":{"realPrice":"4.99"}} stores 4.99f
                // as the sheet price and shows the bad-price alert with "4.99" and a retry
                // listener. Any other code goes to handlePlayError with code 1.
                JSONObject error = new JSONObject(errMsg);
                if (error.getString("code") != null
                        && error.getString("code").equalsIgnoreCase("PFS_RENT_ARTICLE_BAD_PRICE")) {
                    JSONObject param = error.getJSONObject("param");
                    if (param != null && param.getString("realPrice") != null) {
                        String realPrice = param.getString("realPrice");
                        VideoSheetFragment.setPrice(Float.parseFloat(realPrice));
                        showAlert(getResources().getString(R.string.warning),
                                getResources().getString(R.string.PFS_RENT_ARTICLE_BAD_PRICE, realPrice),
                                new BadPriceRetryListener(this, realPrice));
                    }
                } else {
                    handlePlayError(errMsg, 1, null);
                }
            } catch (Exception ex) {
                // Reached by text that is not JSON, by a missing code, param or realPrice key, and
                // by a price that does not parse; each shows the generic rental error.
                showWarning(getResources().getString(R.string.error_videoloc));
            }
        } else {
            Logger.verbose("TRACE ACHAT", "TRACACHAT : onOrder OK");
            hideLoading();
            // A successful order with a logged-in session reloads the rents list through
            // RentsLoadTask and TicketsRefreshCallback; otherwise the target dialog is shown.
            if (!SessionManager.getInstance().checkConnection() && SessionManager.getInstance().isLoggedIn()) {
                new RentsLoadTask(Objects.requireNonNull(OfferRegistry.getInstance()), this,
                        new TicketsRefreshCallback(this)).execute();
            } else {
                Logger.error("could not refresh tickets list -> not logged after purchase: should not happen here");
                showTargetDialog(false, false);
            }
        }
    }

    /**
     * On the action bar, mode 1 is list navigation and 0 is standard. List mode is used only on
     * tablets, and only when enabled is true.
     */
    public void setListNavigation(boolean enabled) {
        if (VODE.isTablet(this) && enabled) {
            getSupportActionBar().setNavigationMode(1);
        } else {
            getSupportActionBar().setNavigationMode(0);
        }
    }

    /**
     * Collapses the search and selects the given tab.
     *
     * @param classType
     */
    public void showTab(int classType) {
        collapseSearch();
        selectTab(classType, true);
    }

    /**
     * Loads SEASON details for an article id in the given catalog; SeasonByIdCallback also
     * receives the id.
     */
    public void showSeason(String articleId, String catalogID) {
        hideLoading();
        final String season = articleId;
        CatalogCache.getInstance().loadArticleDetails(getBaseContext(), season, "SEASON",
                catalogID, new SeasonByIdCallback(this, season));
    }

	/**
	 * Shows or hides the optional item, the account item and, on tablets with an account, the
	 * identity item together. Search follows network availability whatever showPopup is. The menu
	 * must already be built, since accountMenuItem is used directly.
	 */
	public void updateMenuVisibility(boolean showPopup) {

		if (optionalMenuItem != null) {
			optionalMenuItem.setVisible(showPopup);
		}
		accountMenuItem.setVisible(showPopup);
		if (VODE.isTablet(this) && SessionManager.getInstance().getAccount() != null) {
			puloMenuItem.setVisible(showPopup);
		}
		if (SessionManager.getInstance().isNetworkAvailable()) {
			searchMenuItem.setVisible(true);
		} else {
			searchMenuItem.setVisible(false);
		}
	}

	/**
	 * Receives an error message or null. SVODLBPLAY articles, or ones with a matching offer, get
	 * the target dialog, cancelable only after an error, with registration offered in tab 1. For
	 * others, an error goes to handlePlayError with a retry listener, and null starts a TVOD
	 * purchase.
	 */
	@Override
	public void onRegisterTerminalFailed(final String errMsg) {
		hideLoadingMessage();
		Logger.verbose("onRegisterTerminalFailed " + errMsg);
		if (getCurrentArticle().getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")
				|| OfferRegistry.getInstance().findMatchingOffer(getCurrentArticle()) != null) {
            if (errMsg != null) {
                showTargetDialog(true, getCurrentTab() == 1);
            } else {
                showTargetDialog(false, getCurrentTab() == 1);
            }
			return;
		}

		if (errMsg != null) { // error, register didn't succeed
			handlePlayError(errMsg, 2,
					new RegisterRetryListener(this));
			return;
		}
		hideLoading();
		new TvodPurchaseTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this, getCurrentArticle(), null, true)
				.execute();

	}

    /**
     * Loads the article's video sheet from its catalog.
     *
     * @param item Item in catalog
     */
    public void showVideoByArticle(final VodItem item) {

        // VIDEO_SOURCE switches to the item's catalog before loading, and the previous value is
        // handed to VodByArticleCallback.
        String lastVideoSource = MainActivity.VIDEO_SOURCE;
        MainActivity.VIDEO_SOURCE = item.getPrimaryCatalogId();
        hideLoading();
        Logger.verbose("showVideo by article : " + item.getId() + " in "
                + item.getPrimaryCatalogId());
        CatalogCache.getInstance().loadArticleDetails(getBaseContext(), item.getId(), "VIDEO",
                item.getPrimaryCatalogId(), new VodByArticleCallback(this, lastVideoSource));
    }

    /**
     * Checks before SessionManager.order: no error, a network and an account are required. A
     * non-NewTv account gets warning_not_newtv, and one away from home gets error_rent_at_home.
     * Both messages name the phone number for "MOBILE" accounts and the email otherwise.
     */
    public void rentOffer(String errMsg, String offerId) {
        if (errMsg == null) {
            Account account = SessionManager.getInstance().getAccount();
            if (SessionManager.getInstance().isNetworkAvailable() && account != null) {
                if (account != null) {
                    if (account.isNewTv()) {
                        if (!account.isAtHome()) {
                            String message = account.getType().compareTo("MOBILE") == 0
                                    ? getResources().getString(R.string.error_rent_at_home,
                                    getResources().getString(R.string.account_type_mobile), account.getPhoneNumber())
                                    : getResources().getString(R.string.error_rent_at_home,
                                    getResources().getString(R.string.account_type_mail), account.getEmail());
                            showAlert(getResources().getString(R.string.warning), message, null);
                        } else {
                            SessionManager.getInstance().order(offerId);
                        }
                    } else {
                        String message = account.getType().compareTo("MOBILE") == 0
                                ? getResources().getString(R.string.warning_not_newtv,
                                getResources().getString(R.string.account_type_mobile), account.getPhoneNumber())
                                : getResources().getString(R.string.warning_not_newtv,
                                getResources().getString(R.string.account_type_mail), account.getEmail());
                        showAlert(getResources().getString(R.string.warning), message, null);
                    }
                }
            } else {
                showMessage(getString(R.string.error_no_network_short));
            }
        } else {
            handlePlayError(errMsg, 0, null);
        }
    }

    public void setAccountMenuVisible(boolean b) {
        accountMenuItem.setVisible(b);
    }

    /**
     * Loads the season sheet of the article from its catalog.
     *
     * @param item Item in catalog
     */
    public void showSeasonByArticle(final VodItem item) {

        // The same VIDEO_SOURCE swap as showVideoByArticle; the callback gets the previous source
        // and the item.
        String lastVideoSource = MainActivity.VIDEO_SOURCE;
        MainActivity.VIDEO_SOURCE = item.getPrimaryCatalogId();
        hideLoading();
        CatalogCache.getInstance().loadArticleDetails(getBaseContext(), item.getId(), "SEASON",
                MainActivity.VIDEO_SOURCE, new SeasonByArticleCallback(this,
                        lastVideoSource, item));
    }

    /**
     * Until the menu exists, puloMenuItem is null and only updateAccountIcon runs, which also
     * returns early. On tablets, the identity item shows the phone number of a "MOBILE" account,
     * lowercased with the French locale, or else the email. The title is rewritten only when it
     * differs ignoring case, and no account hides the item.
     */
    public void updateAccountMenu(boolean doInvalidate) {
        if (puloMenuItem != null) {
            Account account = SessionManager.getInstance().getAccount();
            favoriteDeleteMenuItem.setVisible(false);
            favoriteDeleteMenuItem.setEnabled(false);
            if (account != null) {
                if (account.getType() != null) {
                    if (account.getType().compareTo("MOBILE") == 0) {
                        if (account.getPhoneNumber() != null) {
                            String phone = account.getPhoneNumber();
                            if (VODE.isTablet(this) && !puloMenuItem.getTitle().toString().equalsIgnoreCase(phone)) {
                                puloMenuItem.setTitle(phone.toLowerCase(Locale.FRANCE));
                                puloMenuItem.setVisible(true);
                            }
                        }
                    } else if (account.getEmail() != null) {
                        String email = account.getEmail();
                        if (VODE.isTablet(this) && !puloMenuItem.getTitle().toString().equalsIgnoreCase(email)) {
                            puloMenuItem.setTitle(email);
                            puloMenuItem.setVisible(true);
                        }
                    }
                }
            } else {
                puloMenuItem.setVisible(false);
            }
        }
        updateAccountIcon(doInvalidate);
    }

    /**
     * Handles the extras the activity was launched with, from OTVP or from a notification.
     */
    public void handleLaunchBundle() {
        // Refreshes the account menu, then turns the extras into a page. A BringToFrontActivity
        // key opens tab 1, a "method" key is an OTVP request whose pageName picks a sheet, tab or
        // category, and anything else is read as a push with a deep link. The bundle is cleared at
        // the end so it is handled only once.
        refreshAccountMenu();
        if (pendingBundle == null) {
            Logger.verbose("Application has been launched without bundle");
        } else {
            Logger.verbose("Application has been launched from another app or from notification");
            if (pendingBundle.containsKey("BringToFrontActivity")) {
                Logger.verbose("Application has been launched from BringToFrontActivity");
                showTab(1);
            } else {
                String method = pendingBundle.getString("method");
                if (method != null) {
                    Logger.info(TAG, "TRACLAUNCH - from OTVP");
                    launchedFromOtvp = true;
                    if (method.compareTo("goToPage") == 0) {
                        String pageName = pendingBundle.getString("pageName");
                        Logger.verbose("Getting pageName " + pageName);
                        // ficheInfo and ficheInfoSaison open the videoId in the "2424VIDEO"
                        // catalog; PassVideo only logs, and unknown names are logged as errors.
                        if (pageName.compareTo("ficheInfo") == 0) {
                            String videoId = pendingBundle.getString("videoId");
                            showVideoByExtId(videoId, "2424VIDEO");
                            Logger.verbose("Show video " + videoId);
                        } else if (pageName.compareTo("ficheInfoSaison") == 0) {
                            String videoId = pendingBundle.getString("videoId");
                            showSeason(videoId, "2424VIDEO");
                            Logger.verbose("Show season " + videoId);
                        } else if (pageName.compareTo("MesVideos") == 0) {
                            showTab(1);
                            Logger.verbose("Show videos");
                        } else if (pageName.compareTo("MesFavoris") == 0) {
                            showTab(2);
                            Logger.verbose("Show bookmarks");
                        } else if (pageName.compareTo("ALaUne") == 0) {
                            showTab(0);
                            Logger.verbose("Show \u00e0 la une");
                        } else if (pageName.compareTo("PassVideo") == 0) {
                            Logger.verbose("Show pass video");
                        } else if (pageName.compareTo("MonCompte") == 0) {
                            showTab(3);
                            Logger.verbose("Show account");
                        } else if (pageName.compareTo("FicheCategorie") == 0) {
                            String categoryId = pendingBundle.getString("categoryId");
                            String universeId = pendingBundle.getString("universeId");
                            // A missing or empty id returns at once, which skips the clearing at
                            // the end and leaves pendingBundle set.
                            if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(universeId)) {
                                Logger.error("Unknown category for deeplink : " + pageName);
                                return;
                            }
                            // A category already in CatalogCache opens directly. Otherwise its
                            // details are loaded, and DeepLinkCategoryCallback gets both ids.
                            Content category = CatalogCache.getInstance().getCategory(categoryId);
                            if (category == null) {
                                hideLoading();
                                CatalogCache.getInstance().loadCategoryDetails(universeId, categoryId,
                                        new DeepLinkCategoryCallback(this, categoryId, universeId));
                            } else {
                                showCategory(category, universeId);
                                Logger.verbose("Show category " + categoryId + " / catalog : " + universeId);
                            }
                        } else {
                            Logger.error("Unknown entry point " + pageName);
                        }
                    } else {
                        Logger.error("Unknown method ");
                    }
                } else {
                    Logger.info(TAG, "TRACLAUNCH - from PUSH");
                    String payload = pendingBundle.getString("payload");
                    String title = pendingBundle.getString("title");
                    String deepLink = pendingBundle.getString("deep_link");
                    String deepLinkUrl = pendingBundle.getString("deep_link2");
                    // links are rewritten to http so that they can be parsed as URLs
                    if (deepLink != null) {
                        if (!deepLink.startsWith("http")) {
                            deepLinkUrl = "http" + deepLink.substring(deepLink.indexOf(":"));
                        } else {
                            deepLinkUrl = deepLink;
                        }
                    } else if (deepLinkUrl != null) {
                        if (!deepLinkUrl.startsWith("http")) {
                            deepLinkUrl = "http" + deepLinkUrl.substring(deepLinkUrl.indexOf(":"));
                        }
                    } else {
                        deepLinkUrl = null;
                    }
                    Logger.verbose("GCM payload: " + payload + " title: " + title + " deep_link: "
                            + deepLinkUrl);
                    String pageName;
                    String articleId;
                    String catalogId;
                    String categoryId;
                    if (deepLinkUrl != null) {
                        // All four values start as null, so a malformed URL or a failed decode
                        // leaves them null and no page opens.
                        categoryId = null;
                        catalogId = null;
                        articleId = null;
                        pageName = null;
                        try {
                            URL url = new URL(deepLinkUrl);
                            Map map = new LinkedHashMap<>();
                            String query = url.getQuery();
                            if (query != null) {
                                // Pairs without "=" are skipped, keys and values are URL-decoded
                                // as UTF-8, and a repeated key keeps its last value. Example:
                                // "pageName=FicheFilm&articleId=12&catalogId=A" gives
                                // showVideoByExtId("12", "A") below.
                                for (String pair : query.split("&")) {
                                    int indexOf = pair.indexOf("=");
                                    if (indexOf < 0) {
                                        continue;
                                    }
                                    map.put(URLDecoder.decode(pair.substring(0, indexOf), "UTF-8"),
                                            URLDecoder.decode(pair.substring(indexOf + 1), "UTF-8"));
                                }
                            }
                            if (map.get("pageName") != null) {
                                pageName = (String) map.get("pageName");
                                Logger.verbose("GCM pageName " + pageName);
                            } else {
                                pageName = null;
                            }
                            if (map.get("articleId") != null) {
                                articleId = (String) map.get("articleId");
                                Logger.verbose("GCM articleId " + articleId);
                            } else {
                                articleId = null;
                            }
                            // A missing catalogId falls back to universeId.
                            if (map.get("catalogId") != null) {
                                catalogId = (String) map.get("catalogId");
                                Logger.verbose("GCM catalogId " + catalogId);
                            } else if (map.get("universeId") != null) {
                                catalogId = (String) map.get("universeId");
                                Logger.verbose("GCM catalogId " + catalogId);
                            } else {
                                catalogId = null;
                            }
                            // serviceCode, videoId and the season key are only logged, never used
                            // for navigation.
                            if (map.get("serviceCode") != null) {
                                Logger.verbose("GCM serviceId " + (String) map.get("serviceCode"));
                            }
                            if (map.get("videoId") != null) {
                                Logger.verbose("GCM videoId " + (String) map.get("videoId"));
                            }
                            if (map.get("seosonId") != null) {
                                Logger.verbose("GCM seasonId " + (String) map.get("seosonId"));
                            }
                            if (map.get("categoryId") != null) {
                                categoryId = (String) map.get("categoryId");
                                Logger.verbose("GCM categoryId " + categoryId);
                            } else {
                                categoryId = null;
                            }
                        } catch (MalformedURLException ex) {
                            ex.printStackTrace();
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        categoryId = null;
                        catalogId = null;
                        articleId = null;
                        pageName = null;
                    }
                    // Catalogue, MesVideos, MesFavoris and MonCompte map to tabs 0 to 3. FicheFilm
                    // and FicheSaison need articleId and catalogId, and FicheCategorie needs
                    // catalogId and categoryId. Other names do nothing.
                    if (pageName != null) {
                        if (pageName.compareTo("Catalogue") == 0) {
                            Logger.verbose("Go TAB_CATALOG");
                            showTab(0);
                        } else if (pageName.compareTo("MesVideos") == 0) {
                            Logger.verbose("Go TAB_VIDEOS");
                            showTab(1);
                        } else if (pageName.compareTo("MesFavoris") == 0) {
                            Logger.verbose("Go TAB_FAVORITES");
                            showTab(2);
                        } else if (pageName.compareTo("MonCompte") == 0) {
                            Logger.verbose("Go TAB_ACCOUNT");
                            showTab(3);
                        } else if (pageName.compareTo("FicheFilm") == 0) {
                            if (articleId != null && catalogId != null) {
                                showVideoByExtId(articleId, catalogId);
                                Logger.verbose("Show video " + articleId + " / catalog : " + catalogId);
                            } else {
                                Logger.error("articleId null");
                            }
                        } else if (pageName.compareTo("FicheSaison") == 0) {
                            if (articleId != null && catalogId != null) {
                                showSeason(articleId, catalogId);
                                Logger.verbose("Show season " + articleId);
                            } else {
                                Logger.error("articleId null");
                            }
                        } else if (pageName.compareTo("FicheCategorie") == 0) {
                            if (catalogId != null && categoryId != null) {
                                Content category = CatalogCache.getInstance().getCategory(categoryId);
                                if (category == null) {
                                    hideLoading();
                                    CatalogCache.getInstance().loadCategoryDetails(catalogId, categoryId,
                                            new PushCategoryCallback(this, categoryId, catalogId));
                                } else {
                                    showCategory(category, catalogId);
                                    Logger.verbose("Show category " + categoryId + " / catalog : " + catalogId);
                                }
                            } else {
                                Logger.error("categoryId null");
                            }
                        }
                    }
                }
            }
            Logger.verbose("TRACKBUNDLE", "TRACKBUNDLE : delete bundle");
            // Cleared after either launch path, so a later resume or call does not open the same
            // page again.
            pendingBundle = null;
        }
    }

    /**
     * Opens OTVP when the app was launched from it.
     */
    public boolean consumeOtvpLaunch() {
        // Returns true only when openOtvpApp was called. onBackPressed stops its own handling on
        // true.
        boolean consumed;
        if (launchedFromOtvp) {
            openOtvpApp();
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * The fragment now in fragment_container, which back handling inspects by type.
     */
    public Fragment getCurrentFragment() {
        return dialogHelper.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    /**
     * The collapse runs only when the search item exists and is visible; the search result
     * reference is dropped in every case.
     */
    public void collapseSearch() {
        searchResultFragment = null;
        if (searchMenuItem != null && searchMenuItem.isVisible()) {
            searchMenuItem.collapseActionView();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Sets currentTab to 1 without showing a fragment or touching the title and drawer.
     */
    public void setVideosTabSelected() {
        currentTab = 1;
    }

    /**
     * Hides the account items first. For a logged-in user, exactly one favourite item then shows:
     * add when the article has no bookmark id, remove when it has one. Logged out, both are
     * hidden.
     */
    public void updateFavoriteMenu() {
        updateMenuVisibility(false);

        if (!SessionManager.getInstance().isLoggedIn()) {
            favoriteMenuItem.setVisible(false);
            favoriteMenuItem.setEnabled(true);
            favoriteSetMenuItem.setVisible(false);
            favoriteSetMenuItem.setEnabled(true);
        } else {

            if (getCurrentArticle().getBookmarkId() == null) {
                // not bookmarked
                favoriteMenuItem.setVisible(true);
                favoriteSetMenuItem.setVisible(false);
            } else {
                // already bookmarked
                favoriteMenuItem.setVisible(false);
                favoriteSetMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Flips both items. With exactly one visible, as updateFavoriteMenu leaves them, this swaps
     * add and remove.
     */
    public void toggleFavoriteMenu() {
        favoriteMenuItem.setVisible(!favoriteMenuItem.isVisible());
        favoriteSetMenuItem.setVisible(!favoriteSetMenuItem.isVisible());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request code 0 with extras records the current article id. onPostResume, which runs
        // after this result, then reopens that article's sheet.
        if (requestCode == 0) {
            if (intent != null && intent.getExtras() != null) {
                pendingTrailerVideoId = getCurrentArticle().getId();
                Logger.verbose("showing videosheet after seeing trailer. Article id is : "
                        + pendingTrailerVideoId);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // AppState 1 finishes the activity at once, skipping all back-stack handling and the
        // drawer close.
        if (AppState.getInstance().getState() == 1) {
            finish();
            return;
        }

        Fragment currentFragment = getCurrentFragment();

        // On the home catalog after an OTVP launch, back opens OTVP instead of navigating.
        if(currentFragment instanceof ALaUneFragment &&
                this.consumeOtvpLaunch()) {
            // We opened OTVP so do nothing...
            return;
        }

        // With more than one entry, the top is popped according to its type; with one or none, the
        // user is on a tab root.
        if (dialogHelper.getBackStackCount() > 1) {

            if (currentFragment != null) {
                if (currentFragment instanceof ListSearchResultFragment) {
                    // A search result with a pending tab applies it and stays. Otherwise the
                    // search box closes, the reference is dropped and the result is popped.
                    if (((ListSearchResultFragment) currentFragment).hasPendingTab()) {
                        ((ListSearchResultFragment) currentFragment).applyPendingTab();
                    } else {
                        searchResultFragment = null;
                        searchMenuItem.collapseActionView();
                        dialogHelper.popBackStack();
                    }
                } else if (currentFragment instanceof AbstractFragment) {
                    // Checks if fragment needs to go back
                    if (!((AbstractFragment) currentFragment).handleBack()) {
                        // Tries to find out the fragment below
                        dialogHelper.popBackStack();
                        // After the pop, the new top fragment is matched to a tab by hash code. If
                        // it belongs to another tab, showTab runs with suppressTabSwitch set, so
                        // only currentTab, the title and the drawer check change.
                        Fragment previousFragment = dialogHelper
                                .getTopFragment();
                        // Then gets tab id to go back to the correct tab
                        if (previousFragment != null) {
                            View tabView = tabs.getTabViewByHash(previousFragment
                                    .hashCode());

                            if (tabView != null) {
                                TabInfo mTabInfo = (TabInfo) tabView.getTag();

                                int previousTabId = mTabInfo.getIndex();

                                if (previousTabId != currentTab) {
                                    suppressTabSwitch = true;
                                    showTab(previousTabId);
                                    suppressTabSwitch = false;
                                }
                            }
                        }
                    }
                } else {
                    // Other fragment types are popped directly. Landing back on the catalog
                    // restores the app title and checks drawer row 0.
                    dialogHelper.popBackStack();

                // leaving drawer, and back to catalog
                    if(dialogHelper.getTopFragment() instanceof ALaUneFragment){
                        getSupportActionBar().setTitle(
                                getResources().getString(
                                        R.string.app_name_actionbar));
                        drawerList.setItemChecked(0, true);
                    }
                }
            }
        } else { // home

            Logger.debug("should come back to home");
            // The exit confirmation appears on the catalog root in tab 0, or on the rents list for
            // a logged-in non-guest. Any other root returns to tab 0.
            if ((currentFragment instanceof ALaUneFragment && currentTab  == 0)
                    || (currentFragment instanceof MyVideoRentsNewTVFragment && SessionManager.getInstance().isLoggedIn()
                    && !SessionManager.getInstance().isGuest())) {

                showAlert(getResources().getString(R.string.warning),
                        getResources().getString(R.string.exit_popup),
                        new ExitRetryListener(this));
            } else {
                showTab(0);

            }
        }
        // Runs after every branch except the early AppState and OTVP returns.
        drawerLayout.closeDrawers();
    }

    /**
     * Both drawer toggles get the new configuration so their indicators redraw.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        if (secondaryDrawerToggle != null) {
            secondaryDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Undoes onCreate's registrations. The session is detached, pending handler posts are dropped
     * so posted runnables never touch a destroyed activity, and the cast receiver is unregistered.
     * Without keep-alive the session is released; with it, only SessionStore is cleared.
     */
    @Override
    protected void onDestroy() {
        SessionManager.getInstance().detach();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(castReceiver);
        if (!SessionManager.getInstance().isKeepAlive()) {
            SessionManager.getInstance().release();
        } else {
            SessionStore.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.verbose("MainActivity", "TRACLAUNCH - on new intent");
        // The extras are stored; getIntent still returns the first intent. handleLaunchBundle
        // opens their page once the activity runs again.
        pendingBundle = intent.getExtras();
        mHandler.postSafe(new LaunchBundleRunnable(this));
    }

    /**
     * The drawer toggle gets the item first. Home acts as back when backNavigationEnabled is true,
     * and otherwise opens or closes the drawer; 3 is the left gravity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (drawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (backNavigationEnabled) {
                        onBackPressed();
                    } else if (drawerLayout.isDrawerOpen(3)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(3);
                    }
                    handled = true;
                    break;
                case R.id.menu_account:
                case R.id.menu_pulo: {
                    long elapsed = System.currentTimeMillis() - lastMenuClickTime;
                    // Opens only when the popup is hidden and more than 100 ms have passed since
                    // lastMenuClickTime. Its texts are refilled from the session each time.
                    if (!accountPopup.isShowing() && elapsed > 100L) {
                        View anchor = findViewById(R.id.menu_account);
                        if (SessionManager.getInstance().isLoggedIn()) {
                            Account account = SessionManager.getInstance().getAccount();
                            if (account != null) {
                                Logger.debug("CURRENT USER " + account.toString());
                                String phone = account.getPhoneNumber();
                                String email = account.getEmail();
                                String welcome;
                                // The welcome names the phone of a "MOBILE" account that has one,
                                // else the email, and is empty with neither. It is rendered from
                                // HTML.
                                if (account.getType().compareTo("MOBILE") == 0 && phone != null) {
                                    welcome = getResources().getString(R.string.login_welcome,
                                            getResources().getString(R.string.account_type_mobile), phone);
                                    noticeText.setText(R.string.change_your_id_in_my_account_tab);
                                    consultText.setVisibility(View.VISIBLE);
                                } else if (email != null) {
                                    welcome = getResources().getString(R.string.login_welcome,
                                            getResources().getString(R.string.account_type_mail), email);
                                    noticeText.setText(R.string.find_your_id_in_my_account_tab);
                                    consultText.setVisibility(View.GONE);
                                } else {
                                    welcome = "";
                                    consultText.setVisibility(View.VISIBLE);
                                }
                                loginText.setText(Html.fromHtml(welcome));
                            }
                            noticeText.setVisibility(View.VISIBLE);
                            changeAccountButton.setVisibility(View.VISIBLE);
                            changeAccountButton.setOnClickListener(new ChangeAccountClickListener(this));
                        } else {
                            loginText.setText(R.string.identify_yourself);
                            noticeText.setVisibility(View.GONE);
                            consultText.setText(R.string.browse_orange_vod_catalog_freely_deco);
                            consultText.setVisibility(View.VISIBLE);
                            changeAccountButton.setVisibility(View.GONE);
                        }
                        // Any exception from showAsDropDown is ignored, and the popup then stays
                        // hidden.
                        try {
                            accountPopup.showAsDropDown(anchor);
                        } catch (Exception ignored) {
                        }
                    }
                    handled = true;
                    break;
                }
                // Both favourite items go through authenticate with 5; toggleBookmark decides
                // between adding and deleting by the bookmark id.
                case R.id.menu_favorite:
                    Logger.error("setFavorite clicked");
                    addFavorite();
                    handled = true;
                    break;
                case R.id.menu_favorite_set:
                    Logger.verbose("delete Favorite clicked");
                    removeFavorite();
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    /**
     * The session is paused here, and onResume wakes it again through its handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        SessionManager.getInstance().pause();
    }

    /**
     * The toggle is synced after the drawer state has been restored, so the indicator matches
     * whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Reopens a sheet recorded by onActivityResult in the current VIDEO_SOURCE, then resets the id
     * so it happens only once.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (pendingTrailerVideoId != null && pendingTrailerVideoId.length() > 0) {
            showVideoByExtId(pendingTrailerVideoId, VIDEO_SOURCE);
            pendingTrailerVideoId = "";
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Unless AppState is 1, sends message 1 to the session handler and checks the connection. It
     * then reopens the current article's sheet once if a trailer set reopenSheetOnResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppState.getInstance().getState() != 1) {
            SessionManager.getInstance().handler.sendEmptyMessage(1);
            SessionManager.getInstance().checkConnection();
            if (reopenSheetOnResume) {
                reopenSheetOnResume = false;
                showVideoByArticle(getCurrentArticle());
            }
        }
    }

    /**
     * Finds the sheet by tag, "dialog" on tablets and "VideoSheetFragment" on phones, and
     * refreshes its offer state. Any other fragment under that tag is left alone.
     */
    public void refreshVideoSheet() {
        if (VODE.isTablet(this)) {
            Fragment fragment = dialogHelper.getFragmentManager().findFragmentByTag("dialog");
            if (fragment != null && fragment instanceof VideoSheetFragment) {
                ((VideoSheetFragment) fragment).updateOfferState();
            }
        } else {
            Fragment fragment = dialogHelper.getFragmentManager().findFragmentByTag("VideoSheetFragment");
            if (fragment != null && fragment instanceof VideoSheetFragment) {
                ((VideoSheetFragment) fragment).updateOfferState();
            }
        }
    }

	/**
	 * Same split as onRegisterTerminalFailed. SVODLBPLAY or a matched offer posts
	 * PostRegisterRunnable on the handler; otherwise a TVOD purchase starts with true.
	 */
	@Override
	public void onRegisterTerminalSuccess() {
		hideLoadingMessage();
		Logger.verbose("onRegisterTerminalSuccess");

		if (getCurrentArticle().getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")
				|| OfferRegistry.getInstance().findMatchingOffer(getCurrentArticle()) != null) {
			mHandler.postSafe(new PostRegisterRunnable(this));
		} else {
			// VOD/TVOD
			hideLoading();
			new TvodPurchaseTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this, getCurrentArticle(), null, true)
					.execute();
		}

	}

    /**
     * removeFavorite and addFavorite are identical; both only authenticate with 5 and this
     * activity as callback.
     */
    public void removeFavorite() {
        SessionManager.getInstance().authenticate(5, null, this);
    }

    public void addFavorite() {
        SessionManager.getInstance().authenticate(5, null, this);
    }

    /**
     * With a bookmark id, the article is sent for deletion as a one-item list; without one, it is
     * added. Both callbacks get this activity.
     */
    public void toggleBookmark() {
        hideLoading();
        if (getCurrentArticle() == null) {
            Logger.error("Cannot set favorite, extId is null");
        } else if (getCurrentArticle().getBookmarkId() != null) {
            List bookmarks = new ArrayList<>();
            bookmarks.add(getCurrentArticle());
            CatalogCache.getInstance().deleteBookmarks(getApplicationContext(), bookmarks,
                    new BookmarkRemoveCallback(this));
        } else {
            Logger.verbose("Adding " + getCurrentArticle().getId() + " to bookmarks");
            CatalogCache.getInstance().addBookmark(getApplicationContext(), getCurrentArticle(),
                    new BookmarkAddCallback(this));
        }
    }

    public String getCurrentServiceCode() {
        return getCurrentArticle().getServiceCode();
    }

    /**
     * Only a negative button is set, so the dialog offers a single OK handled by
     * LbplayNotSubscribedListener.
     */
    public void showLbplayNotSubscribed() {
        DialogMessageFragment frag = new DialogMessageFragment();
        frag.setTitle(getResources().getString(R.string.warning));
        frag.setMessage(getResources().getString(R.string.cat_lbplay_not_subscibed));
        frag.setNegativeButton(getString(R.string.ok), new LbplayNotSubscribedListener(this));
        frag.show(dialogHelper.getFragmentManager(), "dialog");
    }

    /**
     * The checks run in order and the first match wins: a non-NewTv user, a "MOBILE" account, HD
     * position without HD rights, a set-top box account that rents directly unless nomad, then a
     * priced TVOD article without a matching offer that loads charges, and otherwise
     * checkAccountAndLoad. Nothing happens without a current article.
     */
    public void startRent() {
        hideLoadingMessage();
        if (getCurrentArticle() != null) {
            if (!SessionManager.getInstance().isNewTvUser()) {
                if ("MOBILE".equalsIgnoreCase(SessionManager.getInstance().getAccount().getType())) {
                    showMessage(getString(R.string.warning_not_newtv,
                            getResources().getString(R.string.account_type_mobile),
                            SessionManager.getInstance().getAccount().getPhoneNumber()));
                } else {
                    showMessage(getString(R.string.warning_not_newtv,
                            getResources().getString(R.string.account_type_mail),
                            SessionManager.getInstance().getAccount().getEmail()));
                }
            } else if ("MOBILE".equalsIgnoreCase(SessionManager.getInstance().getAccount().getType())) {
                showMessage(getString(R.string.warning_3g_location));
            } else if (!SessionManager.getInstance().getAccount().isHdAllowed()
                    && PlaybackSession.getInstance().getPosition() == VideoSheetFragment.HD_MODE) {
                showMessage(getString(R.string.PFS_AUTH_NOT_HD_USER));
            } else if (SessionManager.getInstance().getAccount().hasSetTopBox()) {
                // SVODLBPLAY articles prefer the HD PASS value and fall back to SD; other catalogs
                // do the same with the TVOD values.
                String offerId = getCurrentArticle().getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")
                        ? getCurrentArticle().getHdMasterValue("PASS") != null ? getCurrentArticle().getHdMasterValue("PASS") : getCurrentArticle().getSdMasterValue("PASS")
                        : getCurrentArticle().getHdMasterValue("TVOD") != null ? getCurrentArticle().getHdMasterValue("TVOD") : getCurrentArticle().getSdMasterValue("TVOD");
                if (!SessionManager.getInstance().getAccount().isNomad()) {
                    rentOffer(null, offerId);
                } else {
                    Account account = SessionManager.getInstance().getAccount();
                    String message = account.getType().compareTo("MOBILE") == 0
                            ? getResources().getString(R.string.error_rent_at_home,
                            getResources().getString(R.string.account_type_mobile), account.getPhoneNumber())
                            : getResources().getString(R.string.error_rent_at_home,
                            getResources().getString(R.string.account_type_mail), account.getEmail());
                    showAlert(getResources().getString(R.string.warning), message, null);
                }
            } else if (OfferRegistry.getInstance().findMatchingOffer(getCurrentArticle()) == null
                    && !getCurrentArticle().getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")
                    && !(VideoSheetFragment.getPrice() <= 0.0F)) {
                // Reached only for articles outside SVODLBPLAY with no matching offer and a price
                // above zero. A nomad account that is not the principal gets a warning instead of
                // charges.
                if (!SessionManager.getInstance().getAccount().isPrincipal()
                        && SessionManager.getInstance().getAccount().isNomad()) {
                    showMessage(getString(R.string.warning_nomad_not_principal));
                } else {
                    Logger.debug(TAG, "get the prepaid and postpaid charge");
                    // The price is the value stored by VideoSheetFragment, the same one onOrder
                    // replaces after a bad-price error.
                    new ChargeLoadTask(Objects.requireNonNull(OfferRegistry.getInstance()), this, this,
                            VideoSheetFragment.getPrice()).execute();
                }
            } else {
                checkAccountAndLoad();
            }
        }
    }

    /** The current article, as the sheets call it. */
    public VodItem getCurrentVideo() {
        return getCurrentArticle();
    }

    /** The session's traces, as the user info task calls them. */
    public void displayText(String s, boolean b) {
        showStatus(s, b);
    }

    /** Shows the cast tutorial once, when the cast icon is visible. */
    public void showCastTutorial() {
        updateMenuItems();
    }

    /** An alert with OK; with a listener, also Cancel, and OK tells the listener. */
    public void showAlert(String title, String message, PopupListener listener) {
        showErrorDialog(title, message, listener);
    }

    public void showProgress() {
        showLoading();
    }

    /** Tab 1 (my videos) is the current tab once its screen shows. */
    public void resetTabToHome() {
        setVideosTabSelected();
    }

    /** Searches the catalog; the results come back through onHighlightsLoaded. */
    void search(String query) {
        // Null, empty and blank queries are ignored. The trimmed query is stored in searchText,
        // and a loading message shows until onHighlightsLoaded or onProgress hides it.
        if (query != null && query.trim().length() > 0) {
            searchText = query.trim();
            showLoadingMessage(getString(R.string.loading));
            CatalogCache.getInstance().loadUniverseCategories(this, searchText, this);
        }
    }

    public void showCountryNotAllowed() {
        showMessage(getResources().getString(R.string.user_not_in_allowed_country));
    }

    /**
     * Refreshes without invalidating the menu, so onCreateOptionsMenu can call it.
     */
    public void refreshAccountMenu() {
        updateAccountMenu(false);
    }
}
