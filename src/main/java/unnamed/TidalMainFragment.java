/*
 * Main menu for a streaming account whose login lives on the networked player reached through
 * Mpdp. onResume asks the player for login info. The reply arrives as a broadcast, and
 * handleMessage posts it as message 5 to loginInfoHandler. That handler sets loggedIn, rebuilds
 * the menu and relabels the login button, or starts a login when the player reports logout. For a
 * new login, an OAuth dialog returns a redirect URI and LoginManager exchanges it for a token. The
 * token JSON is then sent to the player, and loginPending makes the next "login" report show a
 * confirmation. Menu items open a choice popup or push a fragment, but only while logged in; a
 * search queued in SettingsHelper is pushed from onResume.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DMSPlaylistFragment;
import com.minelix.dms500phone.fragment.QueueFragment;
import com.minelix.tidal.api.TidalApi;
import com.minelix.tidal.api.login.LoginManager;
import com.minelix.tidal.api.login.model.Oauth2;
import com.minelix.tidal.api.tools.UrlManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TidalMainFragment extends BaseStreamingFragment {
    public Context context;
    public ListView listView;
    public String menuItems[];
    public Button loginButton;
    public SettingsHelper dataManager;
    public Mpdp mpdClient;
    public InternetLoginInfo loginInfo;
    /**
     * Mirrors the last state the player reported; menu clicks and the login button branch on it.
     */
    public boolean loggedIn = false;
    /**
     * True from the login-info request in onResume until its command reply, so the login button
     * ignores clicks in between.
     */
    public boolean loggingIn = false;
    /**
     * Set once a token has been sent to the player, so only the first following "login" report
     * opens the confirmation page.
     */
    public boolean loginPending = false;
    /**
     * Message 5 carries an InternetLoginInfo. A "logout" state marks the user out and rebuilds the
     * menu. It then opens the OAuth dialog when there is no refresh token, or else asks the player
     * to log in again with what it holds. A "login" state is acted on only when not already logged
     * in, so repeated reports do not rebuild the menu twice.
     */
    public Handler loginInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        LogUtil.d("TidalMainFragment",String.format("get msg =%d",msg.what));
            switch (msg.what) {
                case 5:
                    loginInfo = (InternetLoginInfo) msg.obj;
                    if (loginInfo.state.equals("logout")) {
                        setLoggedIn(false);
                        setupMenu();
                        if (mainActivity != null) {
                            loginButton.setText(mainActivity.getString(R.string.account_select_login));
                        }
                        if (TextUtils.isEmpty(loginInfo.refresh_token))
                            startLoginFlow();
                        else
                            mpdClient.login();
                    } else if (loginInfo.state.equals("login") && !isLoggedIn()) {
                        if (loginPending) {
                            loginPending = false;
                            fragmentManager.openPageByName("Logged in as \"" + loginInfo.username + "\".",R.drawable.messagebox_ok);
                        }
                        setLoggedIn(true);
                        setupMenu();
                        if (mainActivity != null) {
                            loginButton.setText(mainActivity.getString(R.string.account_logged_in));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set by setupLoginViews, by onPause when a queued login message is dropped, and when a
     * pending search is pushed; onResume consumes it to re-query login info.
     */
    public boolean needsRefresh = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_tidal_main;

    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        context = getActivity();
        SettingsStore.getInstance(getActivity());
        dataManager = SettingsHelper.getInstance(getActivity());
        mpdClient = Mpdp.getMpdp(getActivity());
        // setupLoginViews sets needsRefresh, so the first onResume requests login info.
        setupLoginViews(v);
    }


    @Override
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
            String idle = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d("TidalMainFragment", "idle = " + idle);
            // A "login" idle event re-queries login info and closes the wait window opened while
            // the token login was in progress.
            if (idle.equals("login")) {
                mpdClient.getLoginInfo("tidal");
                hideWaitWindow();
            }
        } else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            int cmd = intent.getIntExtra("CMD", 0);
            boolean ret = intent.getBooleanExtra("RESULT", false);
            LogUtil.d("TidalMainFragment", "cmd " + cmd);
            LogUtil.d("TidalMainFragment", "ret " + ret);

            switch (cmd) {
                case Mpdp.CMD_getLoginInfo:
                    // Cleared whatever the result, so the login button responds again even after a
                    // failed query.
                    loggingIn = false;
                    if (ret) {
                        InternetLoginInfo info = (InternetLoginInfo) intent.getSerializableExtra("LOGIN_INFO");
                        if (info == null || info.state == null)
                            return;
                        LogUtil.e("TidalMainFragment", info.userId);
                        // Only info whose source is "tidal" is forwarded. It goes through the
                        // handler rather than being applied here, so onPause can still drop it.
                        if (!TextUtils.isEmpty(info.source) && info.source.equals("tidal")) {
                            Message m = new Message();
                            m.what = 5;
                            m.obj = info;
                            loginInfoHandler.sendMessage(m);
                        }
                    }
                    break;
                // The popup is dismissed even when logout failed; the menu itself changes only
                // when later login info reports logout.
                case Mpdp.CMD_Logout:
                    if (ret) {
                        loggedIn = false;
                        loginButton.setText(getString(R.string.account_select_login));
                    }
                    if (loginPopup != null) {
                        loginPopup.dismiss();
                    }
                    LogUtil.e("TidalMainFragment", "登出成功");
                    break;
                case Mpdp.CMD_Login:
                    // The reply to a token login closes the wait window whether or not it
                    // succeeded.
                    hideWaitWindow();
                    break;
            }
        }

    }

    public final void setupLoginViews(View view) {
        needsRefresh = true;
        listView = (ListView) view.findViewById(R.id.list);
        setupMenu();
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While login info is awaited the click is only logged; logged in opens the
                // account popup with logout; otherwise an OAuth login starts.
                if (isLoggingIn()) {
                    LogUtil.e("TidalMainFragment", "logging!!!!!");
                } else if (isLoggedIn()) {
                    showLoginDialogFrom(TidalMainFragment.this, view);
                } else {
                    startLoginFlow();
                }
            }
        });
    }

    public final void startLoginFlow() {
        LogUtil.d("TidalMainFragment", "login");
        // showOAuthLoginDialog returns silently until loginInfo is known, because the URL needs
        // its client_unique_key.
        showOAuthLoginDialog();

    }

    /**
     * Receives the redirect URI from the dialog, and LoginManager exchanges it for an Oauth2 token
     * using the same client_unique_key that went into the login URL. On success the token is
     * serialized with Gson and sent to the player as "token_json=<json>". A wait window is also
     * shown. On failure the error is only logged and nothing is retried.
     */
    public LoginDialog.LoginListener loginListener = new LoginDialog.LoginListener() {
        @Override
        public void onUriReceived(Uri result) {
            LogUtil.d("uri  result", "result =" + result.toString());
            {
                LoginManager connector = LoginManager.getInstance(getContext(TidalMainFragment.this));
                connector.getToken(result, loginInfo.client_unique_key, new TidalApi.OnOauth2Result() {
                    @Override
                    public void setOauth2(boolean success, Oauth2 oauth2) {
                        if (success) {
                            LogUtil.d("TidalMainFragment", "access_token received");
                            String s = "token_json=" + new Gson().toJson(oauth2);
                            mpdClient.login(s);
                            loginPending = true;
                            if(mainActivity!=null){
                                showWaitWindow(mainActivity.getString(R.string.account_logging_in),15);
                            }
                        } else {
                            LogUtil.d("TidalMainFragment", "error ");
                        }
                    }
                });

            }

        }
    };

    public void showOAuthLoginDialog() {
        if (loginInfo == null || getFragmentManager() == null)
            return;

        // Plain string concatenation with no URL encoding; state=login and the client_unique_key
        // tie this request to the token exchange in loginListener.
        String uri = UrlManager.loginUrl + "?"
                + "lang=en&response_type=code&redirect_uri=https://www.audio-vendor.example&client_id=" + UrlManager.clientId + "&state=login&restrictSignup=true&client_unique_key=" + loginInfo.client_unique_key;

        LogUtil.d("TidalMainFragment", "uri = " + uri);
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.setLoginUrl(uri);
        loginDialog.setOnLoginListener(this.loginListener);
        loginDialog.show(getFragmentManager(), "LoginDialog");
    }

    public final void setupMenu() {
        // The item set depends on the settings flag, not on loggedIn. Each call builds a new
        // adapter and listener and resets the selection to the first row.
        if (dataManager.isTidalMenuEnabled()) {
            menuItems = getResources().getStringArray(R.array.tidal_menu_items);

        } else {
            menuItems = getResources().getStringArray(R.array.signed_oout_menu_items);
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < menuItems.length; i++) {
            list.add(menuItems[i]);
        }
        StringListAdapter2 adapter = new StringListAdapter2(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("TidalMainFragment", "position = " + position);
                // Items are matched by their displayed text, so the strings in the menu array must
                // equal these case labels exactly. Any other title leaves ft null and nothing
                // happens. The first four titles open the choice popup with types 1 to 4; the rest
                // push a fragment. While not logged in, any click only shows an error page.
                if (isLoggedIn()) {
                    BaseStreamingFragment ft = null;
                    String title = null;
                    // Guards against a position beyond the current array after the menu was
                    // rebuilt.
                    if (getMenuItems() != null && position < getMenuItems().length) {
                        title = getMenuItems()[position];
                        switch (title) {
                            case "What 's New":

                                showAlbumPopup(getListView(), 1);
                                break;
                            case "TIDAL Rising":
                                showAlbumPopup(getListView(), 2);
                                break;
                            case "TIDAL Discovery":
                                showAlbumPopup(getListView(), 3);

                                break;
                            case "TIDAL Masters":
                                showAlbumPopup(getListView(), 4);
                                break;
                            case "TIDAL Playlists":
                                ft = new PlaylistFragment();
                                ((PlaylistFragment) ft).setCategory("mood");
                                break;
                            case "Genre":
                                ft = new PlaylistFragment();
                                ((PlaylistFragment) ft).setCategory("genre");
                                break;

                            case "DMS Playlists":
                                ft = new DMSPlaylistFragment();
                                break;
                            case "My TIDAL Music":
                                ft = new MyMusicFragment();
                                break;
                            case "Search":
                                ft = new TidalSearchFragment();
                                ((TidalSearchFragment) ft).setSearchType(SettingsHelper.NavigationType.ArtistType, "");
                                break;
                            case "Queue":

                                ft = new QueueFragment();
                                break;
                        }
                        if (ft != null) {
                            pushFragment(ft);
                        }
                    }
                }else {
                    LogUtil.d("TidalMainFragment","loading.....");
                    fragmentManager.openPage(R.string.account_loggingIn,R.drawable.messagebox_error);
                }

            }
        });
    }

    /**
     * Returns the context captured in initViews; it is null before initViews runs.
     */
    private Context getContext(TidalMainFragment streamingFragment) {
        return streamingFragment.context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A login message still queued at pause is discarded so the UI is not changed while
        // paused; needsRefresh makes onResume ask again.
        if (loginInfoHandler.hasMessages(5)) {
            loginInfoHandler.removeMessages(5);
            needsRefresh = true;
        }
    }

    @Override
    public void onStart() {
        LogUtil.d("TidalMainFragment", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loggingIn is set with the request so the login button ignores clicks until the reply.
        if (needsRefresh == true) {
            mpdClient.getLoginInfo("tidal");
            loggingIn = true;
            needsRefresh = false;
        }
        titleBarManager.setSortVisible(false);
        titleBarManager.setVisible(true);
        // pendingSearch is cleared before pushing, so coming back to this screen does not push the
        // same search twice. needsRefresh makes that return re-query login info.
        if (!TextUtils.isEmpty(dataManager.pendingKeyword) && dataManager.pendingSearch) {
            dataManager.pendingSearch = false;
            needsRefresh = true;
            // pendingType picks the search tab, and the keyword is passed through. The flags are
            // already cleared above, so a type outside these three pushes nothing and is not
            // retried.
            switch (dataManager.pendingType) {
                case ArtistType:
                    BaseStreamingFragment ft = new TidalSearchFragment();
                    ((TidalSearchFragment) ft).setSearchType(SettingsHelper.NavigationType.ArtistType, dataManager.pendingKeyword);
                    pushFragment(ft);
                    break;
                case AlbumType:
                    ft = new TidalSearchFragment();
                    ((TidalSearchFragment) ft).setSearchType(SettingsHelper.NavigationType.AlbumType, dataManager.pendingKeyword);
                    pushFragment(ft);
                    break;
                case TrackType:
                    ft = new TidalSearchFragment();
                    ((TidalSearchFragment) ft).setSearchType(SettingsHelper.NavigationType.TrackType, dataManager.pendingKeyword);
                    pushFragment(ft);
                    break;
            }
        }
    }


    public boolean isLoggingIn() {
        return loggingIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public String getTitle() {
        return "TidalMainFragment";
    }

    private String[] getMenuItems() {
        return menuItems;
    }

    private ListView getListView() {
        return listView;
    }

    /**
     * Returns the value it stores, so callers can use it inline.
     */
    private boolean setLoggedIn(boolean b) {
        loggedIn = b;
        return b;
    }

    public PopupWindow loginPopup;
    public TextView loginUserText;

    /**
     * The popup and its buttons are built once and reused. Only the username line is refreshed on
     * each show, and only when a username is known. Logout just sends the command; the popup
     * closes when the CMD_Logout reply arrives in onBroadcast.
     */
    public final void showLoginDialog(View view) {


        if (loginPopup == null) {
            LogUtil.d("TidalMainFragment", "CreateLoginDialog");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View loginDialog = inflater.inflate(R.layout.fragment_login, null);

            loginUserText = (TextView) loginDialog.findViewById(R.id.login_user);
            Button logoutButton = (Button) loginDialog.findViewById(R.id.btn_logout);
            Button btnCancel = (Button) loginDialog.findViewById(R.id.btn_login_cancel);


            loginPopup = new PopupWindow(loginDialog, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {


                    loginPopup.dismiss();
                }
            });
            logoutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mpdClient.logout();
                }
            });
        }

        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.username) && loginUserText != null) {
            String s = String.format(getResources().getString(R.string.account_login_info),loginInfo.username);
            loginUserText.setText(s);
        }

        //使其聚集
        loginPopup.setFocusable(true);
        //设置允许在外点击消失
        loginPopup.setOutsideTouchable(true);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        loginPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置好参数之后再show
        loginPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Static bridge used by the login button listener to reach the instance method.
     */
    private static void showLoginDialogFrom(TidalMainFragment tidalMainFragment, View view) {
        tidalMainFragment.showLoginDialog(view);
    }

    /**
     * Cached popup and the type it was built for. Button labels and visibility are fixed at
     * creation, so a different type forces a rebuild.
     */
    public PopupWindow albumPopup;
    public int popupType = 0;

    public void showAlbumPopup(View view, int type) {

        if (albumPopup == null || popupType != type) {
            popupType = type;
            //产生一个弹窗视图
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflate.inflate(R.layout.popup_tidal_menu, null);
            Button button1 = (Button) popView.findViewById(R.id.btn1);
            Button button2 = (Button) popView.findViewById(R.id.btn2);
            Button button3 = (Button) popView.findViewById(R.id.btn3);
            Button button4 = (Button) popView.findViewById(R.id.btn_cancel);

            // Example: type 2 labels two buttons and hides the third and the cancel button. Cancel
            // is hidden in all four types, and an unknown type keeps the layout's own labels.
            switch (type) {
                case 1:
                    button1.setText(R.string.popup_menu_featured);
                    button2.setText(R.string.popup_menu_new_release);
                    button3.setText(R.string.popup_menu_playlists);
                    button4.setVisibility(View.GONE);
                    break;
                case 2:
                    button1.setText(R.string.tidal_rising_tracks);
                    button2.setText(R.string.tidal_rising_albums);
                    button3.setVisibility(View.GONE);
                    button4.setVisibility(View.GONE);
                    break;
                case 3:
                    button1.setText(R.string.tidal_discovery_tracks);
                    button2.setText(R.string.tidal_discovery_albums);
                    button3.setVisibility(View.GONE);
                    button4.setVisibility(View.GONE);
                    break;
                case 4:
                    button1.setText(R.string.popup_menu_category);
                    button2.setText(R.string.tidal_master_playlists);
                    button3.setVisibility(View.GONE);
                    button4.setVisibility(View.GONE);
                    break;
            }

            albumPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumPopup.dismiss();
                    // The type is read at click time. The popup is rebuilt whenever the type
                    // changes, so it equals the type the buttons were labelled for.
                    switch (getPopupType()) {
                        case 1: {
                            // Types 1 to 3 open a track list filtered by a category id; type 4
                            // opens the "master" album list instead.
                            MyMusicTrackFragment ft = new MyMusicTrackFragment();
                            ft.resetState();
                            ft.setTrackType(TrackType.TRACK_TYPE_UNDER_TIDAL);
                            ft.setTidalCategoryId("featured");
                            pushFragment(ft);
                        }
                        break;
                        case 2: {
                            MyMusicTrackFragment ft = new MyMusicTrackFragment();
                            ft.resetState();
                            ft.setTrackType(TrackType.TRACK_TYPE_UNDER_TIDAL);
                            ft.setTidalCategoryId("rising");
                            pushFragment(ft);
                        }
                        break;
                        case 3: {
                            MyMusicTrackFragment ft = new MyMusicTrackFragment();
                            ft.resetState();
                            ft.setTrackType(TrackType.TRACK_TYPE_UNDER_TIDAL);
                            ft.setTidalCategoryId("discovery");
                            pushFragment(ft);
                        }
                        break;
                        case 4: {
                            TidalAlbumFragment ft = new TidalAlbumFragment();
                            ft.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                            ft.setListType("master");
                            ft.resetState();
                            pushFragment(ft);
                        }
                        break;
                    }
                }
            });
            // Types 1 to 3 open the matching album list; type 4 opens the master playlist list.
            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumPopup.dismiss();
                    switch (getPopupType()) {
                        case 1: {
                            TidalAlbumFragment ft = new TidalAlbumFragment();
                            ft.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                            ft.setListType("featured");
                            ft.resetState();
                            pushFragment(ft);
                        }
                        break;
                        case 2: {
                            TidalAlbumFragment ft = new TidalAlbumFragment();
                            ft.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                            ft.setListType("rising");
                            ft.resetState();
                            pushFragment(ft);
                        }
                        break;
                        case 3: {
                            TidalAlbumFragment ft = new TidalAlbumFragment();
                            ft.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                            ft.setListType("discovery");
                            ft.resetState();
                            pushFragment(ft);
                        }
                        break;
                        case 4: {
                            PlaylistFragment2 ft = new PlaylistFragment2();
                            ft.setPlaylistType(PlaylistFragment2.PlaylistType.MASTER_PLAYLIST);
                            ft.setSourceKey("master");

                            pushFragment(ft);
                        }
                        break;
                    }
                }
            });
            // Only type 1 shows this button, so only that case is handled.
            button3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumPopup.dismiss();
                    switch (getPopupType()) {
                        case 1: {
                            PlaylistFragment2 ft = new PlaylistFragment2();
                            ft.setPlaylistType(PlaylistFragment2.PlaylistType.NEW_PLAYLIST);
                            ft.setSourceKey("featured");

                            pushFragment(ft);
                        }
                        break;

                    }

                }
            });
            // Every type hides this button; it only closes the popup.
            button4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    albumPopup.dismiss();


                }
            });
        }
        //使其聚集
        albumPopup.setFocusable(true);
        //设置允许在外点击消失
        albumPopup.setOutsideTouchable(true);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        albumPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置好参数之后再show
        albumPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private int getPopupType() {
        return popupType;
    }
}
