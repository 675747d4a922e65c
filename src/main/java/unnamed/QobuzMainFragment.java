/*
 * Shows the Qobuz main menu and a sign-in button, and tracks whether the player is logged in
 * through the ready flag. Signing in opens LoginDialog on signInUrl. The redirect URI is traded
 * for a token by QobuzApi.User_oAuth2, then User_get confirms the account before the token goes to
 * the player through mpdp.login. Player broadcasts also drive the state: a "login" idle event
 * triggers getLoginInfo, whose Qobuz reply is posted to messageHandler as message 5, and a
 * successful logout reply is posted as message 7. Menu taps are refused until ready, and otherwise
 * map the tapped item's text to a sub-fragment. onResume replays a search saved in SettingsHelper
 * once a token is stored.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.internet.InternetLoginInfo;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.DMSPlaylistFragment;
import com.minelix.dms500phone.fragment.QueueFragment;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.user.OAuth2_token;
import com.minelix.qobuzapi.user.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz 主菜单界面：显示登录状态并跳转到各个子菜单
 */
public class QobuzMainFragment extends BaseStreamingFragment {
	/** The sign-in page (system property qobuz.signin_url); runs and tests point it at the stand-in. */
	public static String signInUrl = System.getProperty("qobuz.signin_url",
			"https://www.qobuz.com/signin/oauth2?client_id=YOUR_CLIENT_ID&redirect_uri=https://www.vendor.example&response_type=code");
	/**
	 * Holds the string array chosen in initList; the click handler turns a row position back into
	 * its text through this array.
	 */
	public String[] menuItems;
	public ListView listView;
	public SettingsHelper stateManager;
	public Mpdp mpdp;
	public Context context;
	/**
	 * Set by a successful User_get or by a non-logout login report, and cleared on logout. It
	 * gates menu taps and decides whether the button opens the account popup or the login dialog.
	 */
	public boolean ready = false;
	/**
	 * Set together with ready after an in-app login. The handler shows its "Logged in as" page
	 * only while this is set and ready is false, then clears it.
	 */
	public boolean loginNotified = false;
	public PopupWindow loginPopup;
	public Button loginButton;
	public TextView usernameText;
	/**
	 * When set, the next onResume asks the player for its Qobuz login info once and then clears
	 * it.
	 */
	public boolean needsRefresh = false;
	/**
	 * Last report passed through message 5; showLoginPopup reads its username.
	 */
	public InternetLoginInfo loginInfo;

	/**
	 * Runs on the looper of the thread that created the fragment; onBroadcast posts login results
	 * here so the button and ready flag change in one place.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LogUtil.d("QobuzMainFragment",
					String.format("get msg =%d", msg.what));
			// 5: login info received, 7: logged out
			switch (msg.what) {
			// Message 5 carries an InternetLoginInfo whose source is "qobuz" and whose state is
			// non-null.
			case 5:
				loginInfo = (InternetLoginInfo) msg.obj;
				// Any "logout" report clears ready and opens the login dialog again. State is
				// never null here because onBroadcast only posts reports that have one.
				if (loginInfo.state.equals("logout")) {
					ready = false;
					loginNotified = false;
					loginButton.setText(mainActivity.getString(R.string.qobuz_not_logged_in));
					requestLogin();
				} else if (!ready) {
					if (loginNotified) {
						loginNotified = false;
						fragmentManager.openPageByName(
								"Logged in as \"" + loginInfo.username + "\"." , R.drawable.flash_success);
					}
					ready = true;
					if (mainActivity != null) {
						loginButton.setText(mainActivity.getString(R.string.qobuz_logged_in));
					}
					// The token is copied into settings so that onResume's pending-search check
					// can pass.
					stateManager.qobuzAccessToken = loginInfo.access_token;
				}
				break;
			// Sent only after a successful logout reply, and onBroadcast has already cleared ready
			// and loginNotified before posting it.
			case 7:
				if ((mainActivity != null)
						&& (loginButton != null)) {
					loginButton.setText(mainActivity.getString(R.string.qobuz_not_logged_in));
				}
				loginPopup.dismiss();
			}
		};
	};
	/**
	 * Keeps the OAuth token between the two async calls so the inner User_get callback can
	 * serialise it for the player.
	 */
	public OAuth2_token mtoken;
	/**
	 * Receives the redirect URI from LoginDialog and runs the token call, then the user call,
	 * nested so that each step starts only after the previous one succeeds.
	 */
	public LoginDialog.LoginListener loginListener = new LoginDialog.LoginListener() {
		
		@Override
		public void onUriReceived(Uri uri) {
			LogUtil.d("uri  result", "result ="+uri.toString());
			QobuzApi.getInstance(context).User_oAuth2(uri, new QobuzApi.OnObjectResult<OAuth2_token>() {
				
				@Override
				public void onResult(boolean success, OAuth2_token obj) {
					if(success){
						// The token is stored in settings as soon as the OAuth step succeeds,
						// before the account is fetched.
						stateManager.qobuzAccessToken = obj.access_token;
						mtoken =obj;
						 QobuzApi.getInstance(context).User_get(new QobuzApi.OnObjectResult<User>() {
							
							@Override
							public void onResult(boolean success, User obj) {
								if(success){
									if(obj!=null){
										fragmentManager.openPageByName(obj.login+" is logged in.", R.drawable.flash_success);
										// The player gets the whole token object as one
										// "token_json=" string followed by its Gson JSON.
										String tokenJson = "token_json="
												+ new Gson().toJson(mtoken);
										mpdp.login(tokenJson);
										ready =true;
										loginButton.setText(mainActivity.getString(R.string.qobuz_logged_in));
										loginNotified = true;
										// Sent right after mpdp.login on each successful in-app
										// login.
										mpdp.setQobuzSoundquality(27);
									}
								}
							}
							
							// A failed account fetch shows nothing and leaves ready unchanged,
							// even though qobuzAccessToken was already set above.
							@Override
							public void onFailedResult(HttpStatuInfo error) {
								
							}
						});
					}
				}
				
				@Override
				public void onFailedResult(HttpStatuInfo error) {
					// Shows the server's message when it has one, and otherwise the generic error
					// string.
					if (!TextUtils.isEmpty(error.message)) {
						Toast.makeText(context, error.message,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, getString(R.string.error),
								Toast.LENGTH_LONG).show();
	
					}
				}
			});
			
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("QobuzMainFragment", "onResume");
		// needsRefresh is set by initLoginViews and by a replayed search, so the first resume
		// after view creation, and the return from that search, re-query the player's login state.
		if (needsRefresh) {
			needsRefresh = false;
			mpdp.getLoginInfo("qobuz");
		}
		titleBarManager.setTipVisible(false);
		titleBarManager.setSortVisible(false);
		titleBarManager.setVisible(true);
		// A saved search runs only once a token exists. pendingSearch is cleared first so the
		// search is pushed a single time.
		if (!TextUtils.isEmpty(stateManager.qobuzAccessToken)
				&& stateManager.pendingSearch) {
			stateManager.pendingSearch = false;
			needsRefresh = true;
			switch (stateManager.pendingType) {
			case ArtistType: {
				QobuzSearchFragment sr = new QobuzSearchFragment();
				sr.setSearchType(SettingsHelper.NavigationType.ArtistType, stateManager.pendingKeyword);
				pushFragment(sr);
				break;
			}
			case AlbumType: {
				QobuzSearchFragment sr = new QobuzSearchFragment();
				sr.setSearchType(SettingsHelper.NavigationType.AlbumType, stateManager.pendingKeyword);
				pushFragment(sr);
				break;
			}
			case TrackType: {
				QobuzSearchFragment sr = new QobuzSearchFragment();
				sr.setSearchType(SettingsHelper.NavigationType.TrackType, stateManager.pendingKeyword);
				pushFragment(sr);
				break;
			}
			// Other nav types drop the request, since pendingSearch is already cleared.
			default:
				break;
			}
		}
	}

	@Override
	public void onStart() {
		LogUtil.d("QobuzMainFragment", "onStart");
		super.onStart();
	}

	@Override
	public int getSourceImageResId() {
		return R.drawable.m1_icon_headphone;
	}

	/**
	 * Sets needsRefresh so that the onResume following view creation asks the player for its login
	 * info.
	 */
	public final void initLoginViews(View view) {
		needsRefresh = true;
		listView = (ListView) view.findViewById(R.id.list_system_settings);
		initList();
		loginButton = (Button) view
				.findViewById(R.id.my_qobuz_btn_sign_in);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, a tap shows the account popup with its logout button; otherwise
				// it opens the login dialog.
				if (ready) {
					showLoginPopup(v);
				} else {
					requestLogin();
				}
			}
		});
	}

	@Override
	public String getSourceTitle() {
		return getString(R.string.qobuz);
	}

	public final void requestLogin() {
		LogUtil.d("QobuzMainFragment", "login");
		showLoginDialog();
	}

	public void showLoginDialog() {
		// When the fragment is not attached there is no fragment manager, and the dialog is
		// silently skipped.
		if (getFragmentManager() != null) {
			LoginDialog loginDialog = new LoginDialog();
			loginDialog.setLoginUrl(signInUrl);
			loginDialog.setOnLoginListener(loginListener);
			loginDialog.show(getFragmentManager(), "LoginDialog");
		}
	}

	public final void initList() {
		// Tablets and phones use different menu arrays; the click handler reads whichever one was
		// chosen here.
		menuItems = stateManager.isTablet() ? getResources().getStringArray(
				R.array.menu_items) : getResources().getStringArray(
				R.array.menu_items1);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menuItems.length; i++) {
			items.add(menuItems[i]);
		}
		StringListAdapter2 adapter = new StringListAdapter2(getActivity(), items);
		
		listView.setAdapter(adapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d("QobuzMainFragment", "position = " + position);
				// Before login, every item only shows the not-logged-in page.
				if (!ready) {
					LogUtil.d("QobuzMainFragment", "loading.....");
					fragmentManager.openPage(R.string.em_not_login, R.drawable.flash_fail);
					return;
				}
				BaseStreamingFragment fragment = null;
				if (menuItems != null && position < menuItems.length) {
					String string = menuItems[position];
					int id2 = -1;
					// Items are matched by their exact text. Text that matches none of these cases
					// leaves id2 at -1, so nothing is pushed.
					switch (string) {
					case "New Releases":
						id2 = 0;
						break;
					case "Genres":
						id2 = 1;
						break;
					case "My Qobuz Music":
						id2 = 2;
						break;
					case "Queue":
						id2 = 3;
						break;
					case "Search":
						id2 = 4;
						break;
					case "DMS Playlists":
						id2 = 5;
						break;
					}
					switch (id2) {
					case 0:
						// New Releases opens a list fragment set to the "new-releases" list type,
						// with its loaded state reset.
						QobuzListFragment list = new QobuzListFragment();
						fragment = list;
						list.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
						list.setListType("new-releases");
						list.resetLoaded();
						break;
					case 1:
						fragment = new QobuzGenreFragment();
						break;
					case 2:
						fragment = new QobuzMyMusicFragment();
						break;
					case 3:
						fragment = new QueueFragment();
						break;
					case 4:
						fragment = new QobuzSearchFragment();
						break;
					case 5:
						fragment = new DMSPlaylistFragment();
						break;
					}

					if (fragment != null)
						pushFragment(fragment);
				}
			}

		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_qobuz_main;
	}


	/**
	 * context, stateManager and mpdp must be set before initLoginViews, because initList reads
	 * stateManager.isTablet().
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		context = getActivity();
		SettingsStore.getInstance(getActivity());
		stateManager = SettingsHelper.getInstance(getActivity());
		mpdp = Mpdp.getMpdp(getActivity());
		// Must run after the assignments above, because initList reads stateManager.isTablet() and
		// the handlers use mpdp.
		initLoginViews(view);
	}

	@Override
	public String getTitle() {
		return "QobuzMainFragment";
	}

	public final void showLoginPopup(View parent) {
		// The popup is built once and reused; later calls only refresh the username line and show
		// it again.
		if (loginPopup == null) {
			LogUtil.d("QobuzMainFragment", "CreateLoginDialog");
			LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.pop_qobuz_login, null);
			usernameText = (TextView) contentView.findViewById(R.id.pop_qobuz_username_txt);
			Button logoutButton = (Button) contentView.findViewById(R.id.pop_qobuz_logout_btn);
			Button closeButton = (Button) contentView.findViewById(R.id.pop_qobuz_close_btn);
			// set the loginPopup
			loginPopup = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginPopup.dismiss();
				}
			});
			logoutButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is dismissed later, when the logout reply arrives in onBroadcast.
					mpdp.logout();
				}
			});
		}
		// The username line is filled only after a login report with a non-empty username has
		// arrived.
		if (loginInfo != null && !TextUtils.isEmpty(loginInfo.username) && usernameText != null) {
			String usernameTxt = String.format(getResources()
					.getString(R.string.username_txt),loginInfo.username);
			usernameText.setText(usernameTxt);
		}
		// set the popup window background
		loginPopup.setFocusable(true);
		loginPopup.setOutsideTouchable(true);
		// Focusable, outside-touchable and a background drawable together let a tap outside the
		// popup dismiss it.
		loginPopup.setBackgroundDrawable(new BitmapDrawable());
		// show the login popup window
		loginPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// On an idle "login" event the player is asked for its Qobuz login info and the wait
		// window is closed. On a "playlist" event the player status is requested.
		if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)) {
			String idle = intent.getStringExtra("IDLE_EVENT");
			LogUtil.d("QobuzMainFragment", "idle = " + idle);
			if (idle.equals("login")) {
				mpdp.getLoginInfo("qobuz");
				hideWaitWindow();
			} else if (idle.equals("playlist")) {
				mpdp.status();
			}
		} else if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			// A missing CMD extra reads as 0 and a missing RESULT as false, so such broadcasts
			// match no case or count as failed.
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT",
					false);
			LogUtil.d("QobuzMainFragment", "cmd " + cmd);
			LogUtil.d("QobuzMainFragment", "ret " + result);
			switch (cmd) {
			
			// The popup is dismissed whether or not the logout succeeded; the button text is
			// changed only on success, through message 7.
			case Mpdp.CMD_Logout:
				if (result) {
					ready = false;
					loginNotified = false;
					Message msg2 = new Message();
					msg2.what = 7;
					messageHandler.sendMessage(msg2);
				}
				if (loginPopup != null) {
					loginPopup.dismiss();
				}
				LogUtil.e("QobuzMainFragment", "登出成功");
				break;
			case Mpdp.CMD_getLoginInfo:
				if (result) {
					InternetLoginInfo loginInfo = (InternetLoginInfo) intent
							.getSerializableExtra("LOGIN_INFO");
					if (loginInfo != null) {
						// Only reports with a state and a "qobuz" source reach the handler, which
						// depends on state being non-null.
						if (loginInfo.state != null
								&& !TextUtils.isEmpty(loginInfo.source)
								&& loginInfo.source.equals("qobuz")) {
							Message msg2 = new Message();
							msg2.what = 5;
							msg2.obj = loginInfo;
							messageHandler.sendMessage(msg2);
						}
					}
				}
				break;
			// The wait window is hidden on a login reply whatever its result.
			case Mpdp.CMD_Login:
				hideWaitWindow();
				break;
			}
		}
	}
}
