/*
 * Searches a music catalog through QobuzApi by keyword in one of four categories (artists, albums,
 * tracks, playlists) and shows the hits either in a ListView or in a pull-to-refresh GridView,
 * chosen by a stored setting. Each search method requests one page. Its callback either replaces
 * searchResult (offset 0) or appends to it, then calls the matching show method, which turns the
 * page into FileEntry rows and passes them to showResults to refill the shared items list, the
 * adapter and the load-more state. Reaching the end of the list or pulling up the grid requests
 * the next page while hasMore is set. A click opens a detail fragment or queues a track, and a
 * long press opens a queue and save menu. Queued adds are confirmed by a broadcast that can start
 * playback. The static searchType and searchKeyword link the spinner, the search button and
 * onResume.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.album.Album;
import com.minelix.qobuzapi.album.Artist;
import com.minelix.qobuzapi.catalog.SearchInfo;
import com.minelix.qobuzapi.playlist.Playlist;
import com.minelix.qobuzapi.track.Track;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper.NavigationType;

/**
 * context, appSettings, mpd, statusHolder, titleBarManager, fragmentManager and the play and
 * shuffle buttons are used here but not declared here, so they come from the PickFragmentBase
 * hierarchy.
 */
public class QobuzSearchFragment extends PickFragmentBase {

	/**
	 * These three are static, so they are shared by every instance of this fragment. setSearchType
	 * can set them before a new instance has its views, and onResume then picks them up.
	 */
	public static boolean hasPendingSearch;
	public static NavigationType searchType = NavigationType.ArtistType;
	public static String searchKeyword = null;
	public EditText searchInput;
	public ListView listView;
	public PullToRefreshGridView gridView;
	public Button searchButton;
	public Button viewToggleButton;
	/**
	 * A null adapter makes the next showResults build and style a new one for the current layout
	 * and type. The spinner, the view toggle and onResume null it to force that rebuild.
	 */
	public SettingsListAdapter resultAdapter;
	/**
	 * The one list the adapter displays. showResults clears and refills it in place, and
	 * openResult and openItemMenu compare positions against its size.
	 */
	public List<FileEntry> items;
	public Spinner typeSpinner;
	public LoadingDialogFragment loadingDialog;
	/**
	 * The pages loaded so far for the latest search. Row positions in items match indexes in the
	 * current category's items list, because every show method maps that list one to one.
	 */
	public SearchInfo searchResult;
	/**
	 * Set when the user starts playback from this screen. onBroadcast plays the first added id
	 * only while it is set.
	 */
	public boolean canPlay = false;
	/**
	 * Whether another page can be requested. The load-more handlers clear it before requesting, so
	 * a second scroll or pull sends nothing until the reply's showResults sets it again.
	 */
	public boolean hasMore = false;
	/**
	 * The layout that showResults last built. onResume compares it with the setting to detect a
	 * change made on another screen.
	 */
	public boolean gridMode = false;
	/**
	 * Stays false until the first onResume, so the layout check is skipped on the first showing.
	 */
	public boolean firstResume = false;
	public TrackGroup playQueue = new TrackGroup();
	/**
	 * The load-more row in list mode. It is null whenever it is not attached, and every removal
	 * nulls it so that a later build inflates a new one.
	 */
	public View footerView = null;
	/**
	 * The first visible position, taken when the view is toggled and restored once the new adapter
	 * is set.
	 */
	public int scrollPosition = 0;

	@Override
	public String getTitle() {
		return "QobuzSearchFragment";
	}

	@Override
	public int getLayoutId() {
		return R.layout.qobuz_search_result_fragment;
	}

	/**
	 * Builds one row per artist from name and picture only, with no subtitle or tag, and shows
	 * them without the play and shuffle buttons. It does nothing when no artist result is loaded.
	 */
	public final void showArtists() {
		if (searchResult != null && searchResult.artists != null && searchResult.artists.items != null) {

			List<FileEntry> items = new ArrayList<FileEntry>();
			for (int i = 0; i < searchResult.artists.items.size(); i++) {
				items.add(new FileEntry(searchResult.artists.items.get(i).name, "",
						searchResult.artists.items.get(i).picture, ""));
			}
			// More exist only if the server total exceeds the loaded count and the loaded count is
			// a whole multiple of the page size of 48. Example: total 130 with 96 loaded gives
			// true; the next page adds 34, so 130 are loaded and the result is false.
			boolean hasMore = (searchResult.artists.total > searchResult.artists.items.size())
					&& ((searchResult.artists.items.size() % 48) == 0);
			showResults(items, false, hasMore);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The dialog is created once per instance and is shown and dismissed at once, so it starts
		// hidden. Searches show it later and every search callback dismisses it.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogFragment.newInstance(null, 60);
			loadingDialog.show(getFragmentManager(), "");
			loadingDialog.dismiss();
		}

		// On a later resume, a grid/list setting changed elsewhere is applied by dropping the
		// adapter and redrawing the loaded searchResult in the new layout.
		if (!firstResume) {
			firstResume = true;
		} else {
			if (gridMode != appSettings.isShowListGridView()) {
				resultAdapter = null;
				{
					if (searchType == NavigationType.ArtistType) {
						showArtists();
					} else if (searchType == NavigationType.AlbumType) {
						showAlbums();
					} else if (searchType == NavigationType.TrackType) {
						showTracks();
					} else if (searchType == NavigationType.PlaylistType) {
						showPlaylists();
					}
				}
			}
		}

		// Runs a search queued by setSearchType once, and only when a keyword is set. Albums use
		// pages of 200 and the other types pages of 48.
		if (!TextUtils.isEmpty(searchKeyword) && hasPendingSearch) {
			hasPendingSearch = false;
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<FileEntry>();
			}

			if (searchType == NavigationType.ArtistType) {
				searchArtists(searchKeyword, 0, 48);
				// The spinner positions match the listener's mapping (0 artists, 1 albums, 2
				// tracks, 3 playlists). searchType already equals the selected type, so the
				// listener leaves items and the adapter alone.
				typeSpinner.setSelection(0);
			} else if (searchType == NavigationType.AlbumType) {
				searchAlbums(searchKeyword, 0, 200);
				typeSpinner.setSelection(1);
			} else if (searchType == NavigationType.TrackType) {
				searchTracks(searchKeyword, 0, 48);
				typeSpinner.setSelection(2);
			} else if (searchType == NavigationType.PlaylistType) {
				searchPlaylists(searchKeyword, 0, 48);
				typeSpinner.setSelection(3);
			}
			searchInput.setText(searchKeyword);
		}
		titleBarManager.setVisible(false);
	}

	@Override
	public void initViews(View view) {

		super.initViews(view);

		// bindViews builds the spinner adapter and list adapters with context, so context must be
		// set first.
		context = getActivity();
		bindViews(view);

	}

	/**
	 * Queues a search for the next onResume. Because the fields are static, this also works when
	 * called before this instance has its views.
	 */
	public void setSearchType(NavigationType type, String keyword) {
		hasPendingSearch = true;
		searchType = type;
		searchKeyword = keyword;
	}

	/**
	 * Builds rows of album title, artist name wrapped in colored font markup, small cover image
	 * and a HI_RES tag for hi-res albums, then shows them without the play and shuffle buttons.
	 */
	public final void showAlbums() {
		if (searchResult != null && searchResult.albums != null && searchResult.albums.items != null) {

			List<FileEntry> items = new ArrayList<FileEntry>();
			for (int i = 0; i < searchResult.albums.items.size(); i++) {
				Album album = searchResult.albums.items.get(i);
				String artistName = "";
				if (album.artist != null && !album.artist.name.isEmpty()) {
					artistName = "<font color='#9cc2e5'>" + album.artist.name + "</font>";
				}
				String coverThumb = "";
				if (album.image != null) {
					coverThumb = album.image.small;
				}
				items.add(new FileEntry(album.title, artistName, coverThumb, album.hires ? "HI_RES" : ""));
			}
			// Albums track the server offset apart from the loaded count, because later pages are
			// filtered by title. Example: total 500 and offset 0 with 150 kept gives 500>150,
			// 500>200 and 150>6, so true and the next request starts at 200. At offset 400,
			// 500>600 fails and loading stops.
			boolean hasMore = (searchResult.albums.total > searchResult.albums.items.size())
					&& (searchResult.albums.total > (searchResult.albums.offset + 200))
					&& (searchResult.albums.items.size() > 6);
			showResults(items, false, hasMore);
		}
	}

	public final void showPlaylists() {
		if (searchResult != null && searchResult.playlists != null && searchResult.playlists.items != null) {

			List<FileEntry> items = new ArrayList<FileEntry>();
			for (int i = 0; i < searchResult.playlists.items.size(); i++) {
				Playlist playlist = searchResult.playlists.items.get(i);
				// The subtitle stays "0 tracks" unless both the track count and the duration are
				// positive. Example: 12 tracks with duration 3600 gives "12 tracks(3600)".
				String info = "0 tracks";
				if (playlist.tracks_count > 0 && playlist.duration > 0) {
					if (playlist.duration > 0) {
						info = playlist.tracks_count + " tracks(" + playlist.duration + ")";
					} else {
						info = playlist.tracks_count + " tracks";
					}
				}

				// The cover is the first entry of the 150 list, else of the 300 list, else of the
				// general image list, else empty.
				String coverThumb = "";
				if (playlist.images150 != null && playlist.images150.size() > 0) {
					coverThumb = playlist.images150.get(0);
				} else if (playlist.images300 != null && playlist.images300.size() > 0) {
					coverThumb = playlist.images300.get(0);
				} else if (playlist.images != null && playlist.images.size() > 0) {
					coverThumb = playlist.images.get(0);
				}

				items.add(new FileEntry(playlist.name, info, coverThumb, "", playlist.duration));
			}
			boolean hasMore = (searchResult.playlists.total > searchResult.playlists.items.size())
					&& ((searchResult.playlists.items.size() % 48) == 0);
			showResults(items, false, hasMore);
		}

	}

	/**
	 * Builds rows of track title, subtitle, small album cover, HI_RES tag and duration. The
	 * subtitle is the artist and "-album" in two colors, or just the album title when the album
	 * has no artist, or empty when there is no album.
	 */
	public final void showTracks() {
		if (searchResult != null && searchResult.tracks != null && searchResult.tracks.items != null) {

			List<FileEntry> items = new ArrayList<FileEntry>();
			for (int i = 0; i < searchResult.tracks.items.size(); i++) {
				Track track = searchResult.tracks.items.get(i);
				String text = "";
				if (track.album != null) {
					if (track.album.artist != null) {
						text = "<font color='#ffe599'>" + track.album.artist.name + "</font><font color='#9cc2e5'>-"
								+ track.album.title + "</font>";
					} else {
						text = "<font color='#ffe599'>" + track.album.title + "</font>";
					}
				}
				String coverThumb = "";
				if (track.album != null && track.album.image != null) {
					coverThumb = track.album.image.small;
				}

				items.add(new FileEntry(track.title, text, coverThumb, track.hires ? "HI_RES" : "",
						track.duration));
			}
			boolean hasMore = (searchResult.tracks.total > searchResult.tracks.items.size())
					&& ((searchResult.tracks.items.size() % 48) == 0);
			// Tracks are the only type shown with the play and shuffle buttons, which feed
			// onPlayAll and onShuffleAll.
			showResults(items, true, hasMore);
		}

	}

	/**
	 * Copies the rows into this.items in place, so an existing adapter keeps pointing at the same
	 * list. It then sets the buttons and hasMore, and either builds and styles a new adapter for
	 * the current layout or just hands the refilled list to the existing one.
	 */
	public final void showResults(List<FileEntry> items, boolean showHead, boolean hasMore) {

		if (this.items != null) {
			this.items.clear();
		}
		if (showHead) {
			playAllButton.setVisibility(View.VISIBLE);
			shuffleAllButton.setVisibility(View.VISIBLE);
		} else {
			playAllButton.setVisibility(View.GONE);
			shuffleAllButton.setVisibility(View.GONE);
		}
		// A null rows list leaves this.items empty and hasMore unchanged.
		if (items != null) {

			// An empty result opens an info page, and the empty list is still applied below.
			if (items.isEmpty()) {
				fragmentManager.openPage(R.string.search_no_result, R.drawable.info_ic);
			}
			// Relies on bindViews having created this.items.
			for (int i = 0; i < items.size(); i++) {
				this.items.add(items.get(i));
			}
			if (hasMore) {
				this.hasMore = true;
			} else {
				this.hasMore = false;
			}
		}

		// The grid and list branches apply the same per-type styling; the grid also uses compact
		// mode.
		if (appSettings.isShowListGridView()) {
			this.gridMode = true;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			viewToggleButton.setBackgroundResource(R.drawable.to_list_btn_selector);
			if (this.resultAdapter == null) {
				this.resultAdapter = new SettingsListAdapter(context, this.items);
				resultAdapter.setCompact(true);
				if (searchType == NavigationType.ArtistType) {
					resultAdapter.setShowSubtitles(false);
					resultAdapter.setIconRes(R.drawable.sort_artist_btn_selector);
					resultAdapter.setTextColorRes(R.color.color_ceceec);
				} else if (searchType == NavigationType.AlbumType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ffffff);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				} else if (searchType == NavigationType.TrackType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ff32d7fb);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				} else if (searchType == NavigationType.PlaylistType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ffffd338);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				}
				this.gridView.setAdapter(resultAdapter);
				this.resultAdapter.setItems(this.items);
				// Restores the position saved by the view toggle; it is 0 until the first toggle.
				this.gridView.setSelection(scrollPosition);
			} else {
				this.resultAdapter.setItems(this.items);
				// Ends the pull-up indicator started by onPullUpToRefresh once the next page has
				// arrived.
				this.gridView.onRefreshComplete();
			}
			if (this.hasMore) {
				// Pulling up from the end is how the grid loads the next page, so it is enabled
				// only while more pages exist.
				this.gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				this.gridView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} else {
			this.gridMode = false;
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			viewToggleButton.setBackgroundResource(R.drawable.to_grid_btn_selector);
			if (this.resultAdapter == null) {
				this.resultAdapter = new SettingsListAdapter(context, this.items);
				if (this.hasMore) {
					// The footer is inflated only when a new list adapter is built while more
					// pages exist.
					this.footerView = LayoutInflater.from(context).inflate(R.layout.load_more, null);
					this.footerView.setVisibility(View.VISIBLE);
				}
				if (searchType == NavigationType.ArtistType) {
					resultAdapter.setShowSubtitles(false);
					resultAdapter.setIconRes(R.drawable.sort_artist_btn_selector);
					resultAdapter.setTextColorRes(R.color.color_ceceec);
				} else if (searchType == NavigationType.AlbumType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ffffff);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				} else if (searchType == NavigationType.TrackType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ff32d7fb);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				} else if (searchType == NavigationType.PlaylistType) {
					resultAdapter.setShowSubtitles(true);
					resultAdapter.setTextColorRes(R.color.color_ffffd338);
					resultAdapter.setHighlightIconRes(R.drawable.play_btn_selector);
				}

				// The info column is turned on only for tracks, and only in list mode.
				if (searchType == NavigationType.TrackType) {
					resultAdapter.setShowInfo(true);
				} else {
					resultAdapter.setShowInfo(false);
				}
				// The footer is added before setAdapter, which ListView on older Android versions
				// requires.
				if (this.hasMore) {
					this.listView.addFooterView(this.footerView);
				}
				this.listView.setAdapter(resultAdapter);
				this.listView.setSelection(scrollPosition);
				this.resultAdapter.setItems(this.items);
			} else {
				this.resultAdapter.setItems(this.items);
				// While pages remain, the attached footer stays. It is removed once the last page
				// arrives.
				if (!this.hasMore && this.listView != null && this.footerView != null) {
					this.listView.removeFooterView(this.footerView);
					this.footerView = null;
				}
			}
		}

	}

	public void bindViews(View view) {
		items = new ArrayList<FileEntry>();
		searchInput = (EditText) view.findViewById(R.id.search_input);
		listView = (ListView) view.findViewById(R.id.list);
		gridView = (PullToRefreshGridView) view.findViewById(R.id.gridView);
		typeSpinner = (Spinner) view.findViewById(R.id.type_spinner);
		// The spinner labels come from the search_type array. Their order must match the 0 to 3
		// mapping in the listener below and in onResume.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context, R.layout.type_spinner_item);
		String[] spinner_items = getResources().getStringArray(R.array.search_type);
		for (int i = 0; i < spinner_items.length; i++) {
			typeAdapter.add(spinner_items[i]);
		}
		typeAdapter.setDropDownViewResource(R.layout.spinner_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NavigationType before = searchType;
				switch (position) {
				case 0:
					searchType = NavigationType.ArtistType;
					break;
				case 1:
					searchType = NavigationType.AlbumType;
					break;
				case 2:
					searchType = NavigationType.TrackType;
					break;
				case 3:
					searchType = NavigationType.PlaylistType;
					break;
				default:
					break;
				}
				// Changing the type drops the adapter so the next results get the new type's
				// styling and click handling. The old items are cleared so they are not shown
				// under the new type. The footer is removed and nulled so a later build inflates a
				// fresh one. Selecting the type already searched (as onResume does) keeps them.
				if (resultAdapter != null && searchType != before) {
					items.clear();
					if (listView != null && footerView != null) {
						listView.removeFooterView(footerView);
						footerView = null;
					}
					resultAdapter.setItems(items);
					resultAdapter = null;
					playAllButton.setVisibility(View.GONE);
					shuffleAllButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		searchButton = (Button) view.findViewById(R.id.search_button);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search_text = searchInput.getText().toString();
				// The keyword is stored even when empty, so the static value always follows the
				// last text submitted.
				searchKeyword = search_text;
				if (!TextUtils.isEmpty(search_text)) {
					// A new search clears the old pages. Its first reply has offset 0 and replaces
					// searchResult, and an older reply for a later page is dropped while
					// searchResult is null.
					searchResult = null;
					// While the dialog is visible, openResult ignores clicks on rows.
					if (loadingDialog != null && !loadingDialog.isVisible()) {
						loadingDialog.show(getFragmentManager(), "");
					}

					if (searchType == NavigationType.ArtistType) {
						searchArtists(search_text, 0, 48);
					} else if (searchType == NavigationType.AlbumType) {
						searchAlbums(search_text, 0, 200);
					} else if (searchType == NavigationType.TrackType) {
						searchTracks(search_text, 0, 48);
					} else if (searchType == NavigationType.PlaylistType) {
						searchPlaylists(search_text, 0, 48);
					}
				} else {
					fragmentManager.openPage(R.string.invalid_input, R.drawable.info_ic);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A click on the footer passes position items.size(), which openResult rejects.
				openResult(position);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openItemMenu(position);
				return true;
			}

		});

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (resultAdapter != null) {
					// Passes a keyboard or D-pad selection to the adapter so it can redraw the
					// highlighted row.
					resultAdapter.onPositionChanged(position);
					resultAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				openResult(position);
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openItemMenu(position);
				return true;
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// scrolled to the last row: load the next page
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (hasMore) {
							hasMore = false;
							if (searchType == NavigationType.ArtistType) {
								// The next page of artists, tracks and playlists starts at the
								// loaded count. Albums start at the last offset plus 200, because
								// filtered album pages can hold fewer items than were fetched.
								// Each query uses the current input text, not searchKeyword.
								searchArtists(searchInput.getText().toString(), searchResult.artists.items.size(), 48);
							} else if (searchType == NavigationType.AlbumType) {
								searchAlbums(searchInput.getText().toString(), searchResult.albums.offset + 200, 200);
							} else if (searchType == NavigationType.PlaylistType) {
								searchPlaylists(searchInput.getText().toString(), searchResult.playlists.items.size(),
										48);
							} else if (searchType == NavigationType.TrackType) {
								searchTracks(searchInput.getText().toString(), searchResult.tracks.items.size(), 48);
							}
						} else {
							// nothing more to load: drop the footer
							if (listView != null && footerView != null) {
								listView.removeFooterView(footerView);
								footerView = null;
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing hasMore first stops repeated pulls from sending duplicate requests
				// before the reply arrives.
				if (hasMore) {
					hasMore = false;
					if (searchType == NavigationType.ArtistType) {
						searchArtists(searchInput.getText().toString(), searchResult.artists.items.size(), 48);
					} else if (searchType == NavigationType.AlbumType) {
						searchAlbums(searchInput.getText().toString(), searchResult.albums.offset + 200, 200);
					} else if (searchType == NavigationType.PlaylistType) {
						searchPlaylists(searchInput.getText().toString(), searchResult.playlists.items.size(), 48);
					} else if (searchType == NavigationType.TrackType) {
						searchTracks(searchInput.getText().toString(), searchResult.tracks.items.size(), 48);
					}
				} else {
					// With nothing left to load, the pull indicator is ended at once.
					gridView.onRefreshComplete();
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});

		viewToggleButton = (Button) view.findViewById(R.id.view_toggle_button);
		viewToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each direction flips the stored setting, drops the adapter and saves the first
				// visible position of the view being left, then redraws the loaded searchResult
				// through the matching show method.
				if (appSettings.isShowListGridView()) {
					appSettings.setShowListGridView(false);
					resultAdapter = null;
					scrollPosition = gridView.getFirstVisiblePosition();
					// refresh list
					if (searchType == NavigationType.ArtistType) {
						showArtists();
					} else if (searchType == NavigationType.AlbumType) {
						showAlbums();
					} else if (searchType == NavigationType.TrackType) {
						showTracks();
					} else if (searchType == NavigationType.PlaylistType) {
						showPlaylists();
					}
				} else {
					appSettings.setShowListGridView(true);
					resultAdapter = null;
					// remove footer
					if (listView != null && footerView != null) {
						listView.removeFooterView(footerView);
						footerView = null;
					}
					scrollPosition = listView.getFirstVisiblePosition();
					if (searchType == NavigationType.ArtistType) {
						showArtists();
					} else if (searchType == NavigationType.AlbumType) {
						showAlbums();
					} else if (searchType == NavigationType.TrackType) {
						showTracks();
					} else if (searchType == NavigationType.PlaylistType) {
						showPlaylists();
					}

				}
			}
		});
	}

	/**
	 * Requests one page of tracks with the stored access token. An offset 0 reply replaces
	 * searchResult; a later reply appends its items, takes the new total and redraws. The loading
	 * dialog is dismissed whether the reply succeeds or fails.
	 */
	public void searchTracks(String key, int offset, int num) {
		QobuzApi.getInstance().Catalog_search(statusHolder.qobuzAccessToken, key, "tracks", offset, num,
				new QobuzApi.OnObjectResult<SearchInfo>() {
					@Override
					public void onResult(boolean success, SearchInfo data) {
						if (success) {
							if (data.tracks.offset == 0) {
								searchResult = data;
							} else {
								if (searchResult != null) {
									searchResult.tracks.total = data.tracks.total;
									for (int i = 0; i < data.tracks.items.size(); i++) {
										Track track = data.tracks.items.get(i);
										searchResult.tracks.items.add(track);
									}
								}
							}
							showTracks();
						}
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailedResult(HttpStatuInfo httpStatuInfo) {
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Works like searchTracks, except that later pages keep the total from the first page.
	 */
	public void searchArtists(String key, int offset, int num) {
		QobuzApi.getInstance().Catalog_search(statusHolder.qobuzAccessToken, key, "artists", offset, num,
				new QobuzApi.OnObjectResult<SearchInfo>() {
					@Override
					public void onResult(boolean success, SearchInfo data) {
						if (success) {
							if (data.artists.offset == 0) {
								searchResult = data;
							} else {
								if (searchResult != null) {
									for (int i = 0; i < data.artists.items.size(); i++) {
										Artist artist = data.artists.items.get(i);
										searchResult.artists.items.add(artist);
									}
								}
							}

							showArtists();
						}
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailedResult(HttpStatuInfo httpStatuInfo) {
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Works like searchTracks for playlists, updating the total on each later page.
	 */
	public void searchPlaylists(String key, int offset, int num) {
		QobuzApi.getInstance().Catalog_search(statusHolder.qobuzAccessToken, key, "playlists", offset, num,
				new QobuzApi.OnObjectResult<SearchInfo>() {
					@Override
					public void onResult(boolean success, SearchInfo data) {
						if (success) {
							if (data.playlists.offset == 0) {
								searchResult = data;
							} else {
								if (searchResult != null) {
									searchResult.playlists.total = data.playlists.total;
									for (int i = 0; i < data.playlists.items.size(); i++) {
										Playlist playlist = data.playlists.items.get(i);
										searchResult.playlists.items.add(playlist);
									}
								}
							}
							showPlaylists();
						}
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailedResult(HttpStatuInfo httpStatuInfo) {
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Like the other searches, but a later page also stores its offset, which the load-more
	 * handlers advance by 200 for the next request.
	 */
	public void searchAlbums(String key, int offset, int num) {
		QobuzApi.getInstance().Catalog_search(statusHolder.qobuzAccessToken, key, "albums", offset, num,
				new QobuzApi.OnObjectResult<SearchInfo>() {
					@Override
					public void onResult(boolean success, SearchInfo data) {
						if (success) {
							if (data.albums.offset == 0) {
								searchResult = data;
							} else {
								if (searchResult != null) {
									searchResult.albums.total = data.albums.total;
									searchResult.albums.offset = data.albums.offset;
									// later pages only keep albums whose title contains the keyword
									for (int i = 0; i < data.albums.items.size(); i++) {
										Album album = data.albums.items.get(i);
										// The check is case-insensitive against the static
										// searchKeyword. Example: keyword "blue" keeps "Kind of
										// Blue".
										if (album.title.toLowerCase().contains(searchKeyword.toLowerCase())) {
											searchResult.albums.items.add(album);
										}
									}
								}
							}
							showAlbums();
						}
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailedResult(HttpStatuInfo httpStatuInfo) {
						if (loadingDialog != null && loadingDialog.isVisible()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
			int cmd = intent.getIntExtra("CMD", 0);
			boolean result = intent.getBooleanExtra("RESULT", false);

			// Every other command in the reply is ignored.
			switch (cmd) {
			case Mpdp.CMD_qobuz_addids:
				// songs were added: start playing the first added id
				if (result) {
					List<Integer> ids = (List<Integer>) intent.getSerializableExtra("ADD_ID");
					if (ids != null && ids.size() > 0) {
						if (canPlay) {
							mpd.playid(ids.get(0));
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Ignores clicks while a search is loading and for positions past the loaded rows, such as the
	 * footer. Artists open a list of the artist's albums by id; albums and playlists open a track
	 * list for that source; a track is queued. Each target fragment is fully configured before
	 * pushFragment.
	 */
	public void openResult(int position) {

		if (loadingDialog != null && loadingDialog.isVisible()) {
			return;
		}
		if (position >= items.size()) {
			return;
		}

		if (searchType == NavigationType.ArtistType) {

			QobuzListFragment listFragment = new QobuzListFragment();
			listFragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
			listFragment.setArtistId(searchResult.artists.items.get(position).id);
			listFragment.resetLoaded();
			pushFragment(listFragment);
		} else if (searchType == NavigationType.AlbumType) {
			QobuzTrackFragment trackFragment = new QobuzTrackFragment();
			trackFragment.setAlbumSource(searchResult.albums.items.get(position));
			trackFragment.resetLoaded();
			trackFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ALBUM);
			pushFragment(trackFragment);
		} else if (searchType == NavigationType.PlaylistType) {
			QobuzTrackFragment trackFragment = new QobuzTrackFragment();
			trackFragment.setPlaylistSource(searchResult.playlists.items.get(position));
			trackFragment.resetLoaded();
			trackFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_QOBUZ_PLAYLIST);
			pushFragment(trackFragment);
		} else if (searchType == NavigationType.TrackType) {
			// Only a single track is queued here. Playback starts when the add is confirmed
			// through onBroadcast.
			addTrackToQueue(position);
			canPlay = true;
		}

	}

	@Override
	public void onShuffleAll() {
		// The play mode is set before the tracks are queued, so the queued tracks play in that
		// mode.
		mpd.setPlaymode("shuffle");
		queueAllTracks();
	}

	@Override
	public void onPlayAll() {
		mpd.setPlaymode("sequence");
		queueAllTracks();
	}

	// play all track
	public void queueAllTracks() {
		canPlay = true;
		if (searchResult.tracks.items.size() > 0) {
			if (playQueue.tracks == null) {
				playQueue.tracks = new ArrayList<TrackData>();
			} else {
				playQueue.tracks.clear();
			}
			playQueue.position = searchResult.tracks.total;
			for (int i = 0; i < searchResult.tracks.items.size(); i++) {
				TrackData data = new TrackData();
				Track track = searchResult.tracks.items.get(i);
				data.id = track.id;
				data.title = track.title;
				if (track.album != null) {
					data.album = track.album.title;
					if (track.album.artist != null) {
						data.artist = track.album.artist.name;
					}
					if (track.album.image != null) {
						data.coverUrl = track.album.image.large;
					}
				}
				if (track.hires) {
					data.quality = "HI_RES";
				}
				data.duration = track.duration;
				data.trackNumber = track.track_number;
				// Example: track 3 titled "Intro" gives "<b>Performers</b><br><br>3 -
				// Intro<br><br>", followed by the performers line when one is present.
				data.details = "<b>Performers</b><br><br>" + data.trackNumber + " - " + data.title + "<br><br>";
				if (!TextUtils.isEmpty(track.performers)) {
					data.details += track.performers + "<br>";
				}
				playQueue.tracks.add(data);
			}

			// Each TrackData is copied into a Songinfo with the same fields, because qobuz_addids
			// takes Songinfo objects.
			List<Songinfo> list = new ArrayList<Songinfo>();
			for (int i = 0; i < playQueue.tracks.size(); ++i) {
				TrackData data = playQueue.tracks.get(i);
				Songinfo song = new Songinfo(data.id, data.artist, data.album, data.title, data.coverUrl, data.quality,
						data.trackNumber, data.duration, data.details);

				list.add(song);
			}
			mpd.qobuz_addids(list);
		}
	}

	/**
	 * Queues one loaded track with the same fields as queueAllTracks, using the large album image
	 * where the rows use the small one. A position outside the loaded tracks is ignored.
	 */
	public final void addTrackToQueue(int position) {

		if (position < searchResult.tracks.items.size()) {
			Track track = searchResult.tracks.items.get(position);

			String album = "";
			String artist = "";
			String cover = "";

			if (track.album != null) {
				album = track.album.title;
				if (track.album.artist != null) {
					artist = track.album.artist.name;
				}
				if (track.album.image != null) {
					cover = track.album.image.large;
				}
			}
			String quality = "";
			if (track.hires) {
				quality = "HI_RES";
			}

			String html = "<b>Performers</b><br><br>" + track.track_number + " - " + track.title + "<br><br>";
			if (!TextUtils.isEmpty(track.performers)) {
				html += track.performers + "<br>";
			}

			Songinfo info = new Songinfo(track.id, artist, album, track.title, cover, quality, track.track_number,
					track.duration, html);

			mpd.qobuz_addids(info);
		}
	}

	/**
	 * Opens a long-press menu for one row. The row's texts fill the display item, its name is
	 * replaced by the catalog id of the chosen item, and the actions offered depend on the search
	 * type.
	 */
	public final void openItemMenu(final int position) {
		AlbumMenuDialogFragment fg = new AlbumMenuDialogFragment();

		// Rejects the footer row and any position past the loaded rows before the menu is built.
		if (position >= this.items.size()) {
			return;
		}
		FileEntry f = this.items.get(position);
		SongDisplayItem data = new SongDisplayItem("", f.artist, f.name, f.title);
		List<QueueCommand> list = new ArrayList<QueueCommand>();
		switch (searchType) {
		case AlbumType:
			// Album ids are used as they are, while the other types go through String.valueOf.
			data.name = searchResult.albums.items.get(position).id;
			list.add(new QueueCommand(QueueCommand.Action.QobuzAlbumAddtoQueue, "Add to Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAlbumReplaceQueue, "Replace Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAlbumPlayNext, "Play Next"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyAlbum, "Add to My Albums"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveToPlaylist, getString(R.string.QobuzAlbumSaveToPlaylist)));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAlbumSaveAsPlaylist, getString(R.string.QobuzAlbumSaveAsPlaylist)));
			break;
		case ArtistType:
			data.name = String.valueOf(searchResult.artists.items.get(position).id);
			// Artists get only the single "Add to My Artists" action.
			list.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyArtist, "Add to My Artists"));
			break;
		case PlaylistType:
			data.name = String.valueOf(searchResult.playlists.items.get(position).id);
			list.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistAddtoQueue, "Add to Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistReplaceQueue, "Replace Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistPlayNext, "Play Next"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveToPlaylist, getString(R.string.QobuzAlbumSaveToPlaylist)));
			list.add(new QueueCommand(QueueCommand.Action.QobuzPlaylistSaveAsPlaylist, getString(R.string.QobuzAlbumSaveAsPlaylist)));
			break;
		case TrackType:
			data.name = String.valueOf(searchResult.tracks.items.get(position).id);
			list.add(new QueueCommand(QueueCommand.Action.QobuzTrackAddtoQueue, "Add to Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzTrackReplaceQueue, "Replace Queue"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzTrackPlayNext, "Play Next"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzAddtoMyTrack, "Add to My Tracks"));
			list.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveToPlaylist, getString(R.string.QobuzAlbumSaveToPlaylist)));
			list.add(new QueueCommand(QueueCommand.Action.QobuzTrackSaveAsPlaylist, getString(R.string.QobuzAlbumSaveAsPlaylist)));
			break;
		}

		// Passes the current playback source to the menu along with the actions and the item data.
		fg.setSource(statusHolder.status.source.source);
		fg.setMenuItems(list);
		fg.setAlbumData(data);
		fg.show(getFragmentManager(), "albummenudialog");
	}

}
