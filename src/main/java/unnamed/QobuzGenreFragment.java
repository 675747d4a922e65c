/*
 * Lists Qobuz music genres and lets the user open one of several album lists for a chosen genre.
 * On the first resume, loadGenres fetches the genres asynchronously behind a loading dialog.
 * updateGenres then turns the reply into menu items with a leading All Music entry, and tags each
 * item in flags with its position in the full list. Typing in the search field narrows the shown
 * items through filterGenres, and shownGenres always tracks what the list displays, so a click
 * position resolves to the right item. A click opens a popup of six buttons, and each pushes a
 * QobuzListFragment whose genre id is looked up in genreData by the tagged position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minelix.dms500phone.sortlistview.ClearEditText;
import com.minelix.qobuzapi.HttpStatuInfo;
import com.minelix.qobuzapi.QobuzApi;
import com.minelix.qobuzapi.genre.QobuzGenre;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class QobuzGenreFragment extends PickFragmentBase {
    /**
     * Guards the one-time load in onResume; later resumes only rebuild the list, and only when the
     * stored display setting has changed.
     */
    public boolean initialized2 = false;
    public QobuzGenre genreData;
    public ListView genreList;
    public PullToRefreshGridView genreGrid;
    /**
     * Full menu built from the last reply: All Music at index 0, then the genres in reply order,
     * so item i > 0 maps to genreData.genres.items.get(i - 1).
     */
    public List<MenuItem2> allGenres;
    /**
     * The list the adapter currently shows, either allGenres itself or a filtered copy; click
     * handlers index into it by position, so it must change together with the adapter's items.
     */
    public List<MenuItem2> shownGenres;
    /**
     * Built on the first click and reused afterwards; its buttons read selectedIndex when pressed
     * rather than capturing a value, so one set of listeners serves every later selection.
     */
    public PopupWindow popupWindow;
    public Context context3;
    public TextItemAdapter genreAdapter;
    /**
     * flags value of the genre last clicked, i.e. its index in allGenres; written by showPopup and
     * read by the popup buttons.
     */
    public int selectedIndex;
    /**
     * Compared with the stored list/grid setting on resume; updateGenres sets it to false after
     * each rebuild.
     */
    public boolean lastSettingFlag = false;
    /**
     * Row restored only when a new adapter is created in updateGenres.
     */
    public int scrollPosition = 0;

    /**
     * Created once in onResume and shown around each genre request.
     */
    public LoadingDialogFragment loadingDialog;

    @Override
    public String getTitle() {
        return "QobuzGenreFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.qobuz_genre_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created here, before the first-resume branch below, so loadGenres has a dialog to show.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialogFragment.newInstance(null, 60);
        }
        // The first resume fetches the genres and sets the title. Later resumes reuse genreData
        // and rebuild only when the stored setting no longer equals lastSettingFlag; nulling the
        // adapter makes updateGenres create a fresh one.
        if (!initialized2) {
            initialized2 = true;
            loadData();
            showTitle();
        }
        else {
            if (lastSettingFlag != SettingsStore.getInstance(getActivity()).isShowListGridView()) {
                genreAdapter = null;
                updateGenres(genreData);
            }
        }


        // Applied on every resume, first or not.
        titleBarManager.setSortVisible(false);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {

    }

    public void showTitle() {
        setTitle("Genre");
        setTextColorRes(R.color.title_bg);
    }

    /**
     * Deliberately empty so this fragment registers no broadcast receiver; onBroadcast is empty as
     * well.
     */
    @Override
    public void registerReceiver() {
        // override super
    }

    public void loadData() {
        loadGenres();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        context3 = getActivity();
        bindViews(view);
        setTipVisible(false);
    }

    /**
     * Rebuilds allGenres from a genre reply. With the genres Jazz and Rock, the list becomes All
     * Music, Jazz, Rock with flags 0, 1, 2. A null reply or one with no items leaves allGenres
     * empty and skips all view updates below.
     */
    public void updateGenres(QobuzGenre genreData) {
        allGenres.clear();
        if (null != genreData && null != genreData.genres && null != genreData.genres.items && genreData.genres.items.size() > 0) {
            allGenres.add(new MenuItem2(null, "All Music", null));
            for (int i = 0; i < genreData.genres.items.size(); i++) {
                allGenres.add(new MenuItem2(null, genreData.genres.items.get(i).name, null));
            }
        }
        if (!allGenres.isEmpty()) {
            int i = 0;
            // flags keeps each item's index in the full list and survives filtering, where list
            // positions change.
            for (MenuItem2 artist:allGenres) {
                artist.flags = i;
                i++;
            }

            lastSettingFlag = false;

            // The list view is the one shown here, the grid is hidden, and tipButton gets the
            // grid22 background.
            genreGrid.setVisibility(View.GONE);
            genreList.setVisibility(View.VISIBLE);
            tipButton.setBackgroundResource(R.drawable.grid22);
            // An existing adapter only receives the new items; a new adapter also restores
            // scrollPosition.
            if (null == genreAdapter) {
                genreAdapter = new TextItemAdapter(getActivity(), allGenres);
                genreAdapter.setTextColor(R.color.title_bg);
                genreList.setAdapter(genreAdapter);
                genreList.setSelection(scrollPosition);
            }
            else {
                genreAdapter.setItems(allGenres);
            }
            // Same list object as allGenres, so clicks before any filtering resolve against the
            // full list.
            shownGenres = allGenres;
        }
    }

    /**
     * An empty filter restores the full list. Otherwise items are matched case-insensitively as a
     * substring of the name, then of the section title. order records the match offset,
     * e.g. "Jazz" filtered by "zz" gives 2.
     */
    public final void filterGenres(String filterStr) {
        // Matches go into a new list, so allGenres keeps every item for the next filter.
        List<MenuItem2> filterDateList = new ArrayList<MenuItem2>();
        if(TextUtils.isEmpty(filterStr)){
            // The unfiltered case hands the adapter allGenres itself; no sorting is applied.
            filterDateList = allGenres;
        }else{
            filterDateList.clear();


            for(MenuItem2 sortModel : allGenres){
                String name = sortModel.getName();
                if(name.toLowerCase().indexOf(filterStr.toLowerCase())!=-1){
                    // rank is written onto the shared items in allGenres, so each item keeps the
                    // value from the latest filter that matched it.
                    sortModel.rank = sortModel.getName().toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(sortModel);
                }
                else if (sortModel.getSectionTitle().toLowerCase().indexOf(filterStr.toLowerCase())!=-1) {
                    sortModel.rank = sortModel.getSectionTitle().toLowerCase().indexOf(filterStr.toLowerCase());
                    filterDateList.add(sortModel);
                }
            }

            // sortQueueItems runs only on a non-empty result.
            if (filterDateList.size() > 0) {
                sortQueueItems(filterDateList);
            }
        }

        // Before the first reply there is no adapter, but shownGenres is still updated below so
        // later clicks stay consistent.
        if (null != genreAdapter) {
            genreAdapter.setItems(filterDateList);
            if (filterDateList.size() > 0) {
                // Jumps to the first match so the top of the narrowed list is visible.
                genreList.setSelection(0);
            }
        }
        shownGenres = filterDateList;
    }

    public void bindViews(View view) {
        new GenreCache();
        // allGenres exists from view creation, before any reply arrives, so updateGenres and
        // filterGenres can use it at once.
        allGenres = new ArrayList<MenuItem2>();
        genreList = (ListView) view.findViewById(R.id.qobusr_genre_list);
        genreGrid = (PullToRefreshGridView) view.findViewById(R.id.qobusr_genre_grid);

        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // flags is passed on, not the position. After filtering by "ro", Rock sits at
                // position 0 but keeps flags 2, which the popup maps to genres.items.get(1).
                int itemFlag = shownGenres.get(position).flags;

                // The adapter highlights by position in the shown list, not by flags.
                genreAdapter.onItemChanged(position);
                scrollToItem(itemFlag);
            }
        });
        // Moves the highlight with the focused row when navigating by keys.
        genreList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (null != genreAdapter) {
                    genreAdapter.onItemChanged(position);
                    genreAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Grid clicks follow the same path as list clicks, reading shownGenres by position.
        genreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int itemFlag = shownGenres.get(position).flags;
                genreAdapter.onItemChanged(position);
                scrollToItem(itemFlag);
            }
        });
        ClearEditText searchEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            // Runs on each keystroke, so the list narrows as the user types.
            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // 根据输入框中的值来过滤数据并更新ListView
                filterGenres(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Opens the popup for the item with this flags value; the grid serves only as the anchor,
     * since the popup is shown centered.
     */
    public void scrollToItem(int position) {
        showPopup(genreGrid, position);
    }

    /**
     * Shows the loading dialog unless it is already visible, then requests the genres with the
     * stored access token; both the success and the failure path dismiss the dialog.
     */
    public final void loadGenres() {
        if (null != loadingDialog && !loadingDialog.isVisible()) {
            loadingDialog.show(getFragmentManager(), "");
        }
        QobuzApi.getInstance().Genre_list(statusHolder.qobuzAccessToken, new QobuzApi.OnObjectResult<QobuzGenre>() {
            @Override
            public void onResult(boolean ok, QobuzGenre result) {
                if (ok && null != result && null != result) {
                    // genreData is kept because the popup buttons read genre ids from it; on
                    // failure the previous data stays in place.
                    genreData = result;
                    updateGenres(genreData);
                }
                if (null != loadingDialog && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailedResult(HttpStatuInfo info) {
                if (null != loadingDialog && loadingDialog.isVisible()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    public void showPopup(View anchorView, int selectedIndex2) {
        // Must be stored before the popup is shown, since its buttons read it when pressed.
        selectedIndex = selectedIndex2;

        // Layout of pop up window
        if (null == popupWindow) {
            final LayoutInflater inflater = (LayoutInflater)context3.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.pop_window, null);
            Button buttonNewRelease = (Button)popupView.findViewById(R.id.pop_new_release);
            Button buttonMostStreamed = (Button)popupView.findViewById(R.id.pop_most_streamed);
            Button buttonBestSellers = (Button)popupView.findViewById(R.id.pop_best_sellers);
            Button buttonPressAwards = (Button)popupView.findViewById(R.id.pop_press_awards);
            Button buttonEditorPicks = (Button)popupView.findViewById(R.id.pop_editor_picks);
            Button buttonQobuzPlaylist = (Button)popupView.findViewById(R.id.pop_qobuz_playlist);

            // Creation of popup
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View.OnKeyListener onKeyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        // BUTTON_1 is consumed and ignored while a popup button has focus.
                        case KeyEvent.KEYCODE_BUTTON_1:
                            return true;
                        // D-pad left closes the popup on key release; returning true for both down
                        // and up keeps the key from moving focus.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                popupWindow.dismiss();
                            }
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            };

            buttonNewRelease.setOnKeyListener(onKeyListener);
            buttonMostStreamed.setOnKeyListener(onKeyListener);
            buttonBestSellers.setOnKeyListener(onKeyListener);
            buttonPressAwards.setOnKeyListener(onKeyListener);
            buttonEditorPicks.setOnKeyListener(onKeyListener);
            buttonQobuzPlaylist.setOnKeyListener(onKeyListener);


            // All six buttons follow this recipe and differ only in the list type string: dismiss,
            // build a QobuzListFragment, set the genre, reset it and push it.
            buttonNewRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("new-releases");
                    // Index 0 is All Music and sends featured type 0. Index i sends the id of
                    // genres.items.get(i - 1). An index past the end of the items calls
                    // setFeaturedType not at all.
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }
                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
            buttonMostStreamed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("most-streamed");
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }

                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
            buttonBestSellers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("best-sellers");
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }
                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
            buttonPressAwards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("press-awards");
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }
                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
            buttonEditorPicks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("editor-picks");
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }
                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
            buttonQobuzPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    QobuzListFragment qobuzListFragment = new QobuzListFragment();
                    qobuzListFragment.setAlbumType(AlbumType.ALBUM_TYPE_NEW_RELEASE);
                    qobuzListFragment.setListType("qobuz_playlist");
                    if (0 == selectedIndex) {
                        qobuzListFragment.setFeaturedType(0);
                    }
                    else if ((selectedIndex - 1) < genreData.genres.items.size()) {
                        qobuzListFragment.setFeaturedType(genreData.genres.items.get(selectedIndex - 1).id);
                    }
                    qobuzListFragment.resetLoaded();
                    pushFragment(qobuzListFragment);
                }
            });
        }
        // Reapplied on every show. On older platform versions, a PopupWindow dismisses on an
        // outside touch only when it has a background, which the BitmapDrawable supplies.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }
}
