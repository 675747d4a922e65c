/*
 * Base for browse screens that share a title bar, an optional first-use tip overlay, play-all and
 * shuffle-all buttons, and handling of add-to-queue replies from the player. initViews binds the
 * title and queue button, wires whichever of the tip overlay and buttons the layout contains, and
 * sizes and places three labels once the tip button is laid out. onResume picks the overlay and
 * tip-button visibility from appSettings and installs tipClickListener on the title bar, and
 * onPause removes it again. handleMpdCommand reads flag_PlayAll, flag_play, playIndex and firstAdd
 * to decide whether an add reply starts playback or opens a status page. Three in-place ascending
 * sorts serve lists of different item types.
 */
package unnamed;

import com.minelix.dms500.mpc.Mpdp;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.QueueFragment;

import java.util.List;

public abstract class PickFragmentBase extends BaseStreamingFragment {

    private static final String TAG = "PickFragmentBase";

    public TextView titleView;
    public TextView leftLabel;
    public TextView rightLabel;
    public TextView centerLabel;
    public String title;
    public Button tipButton;
    public View playAllButton;
    public View shuffleAllButton;
    public FrameLayout tipLayout;
    public Context context;
    public int screenWidth;
    public boolean resumed = false;
    public boolean flag_play = false;
    public boolean flag_PlayAll = false;
    public String firstAdd = "";
    public int playIndex = 0;
    public boolean initialized = false;

    /**
     * Empty hooks that the play-all and shuffle-all buttons call; a subclass overrides them to
     * act.
     */
    public void onPlayAll() {}
    public void onShuffleAll() {}

    public int currentIndex = -1;
    /**
     * The queue button is looked up without a null check, so every layout using this base must
     * contain it; setTitle reapplies any title stored before the views existed.
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tw_main_title);
        View queueButton = view.findViewById(R.id.title_queue_button);
        queueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QueueFragment queueFragment = new QueueFragment();
                pushFragment(queueFragment);
            }
        });
        setTitle(title);
    }

    /**
     * Sorts the given list in place by ascending rank with an O(n²) exchange sort and returns the
     * same list. Lists of size 0 or 1 are left as they are. For example, ranks [3,1,2] become
     * [1,3,2] after i=0 and [1,2,3] after i=1. Equal ranks can change order: [2a,2b,1] becomes
     * [1,2b,2a].
     */
    public List<MenuItem2> sortQueueItems(List<MenuItem2> itemList) {
        for (int i = 0; i < itemList.size() - 1; i++) {
            for (int j = i + 1; j < itemList.size(); j++) {
                if (itemList.get(i).rank > itemList.get(j).rank) {
                    MenuItem2 temp = itemList.get(i);
                    itemList.set(i, itemList.get(j));
                    itemList.set(j, temp);
                }
            }
        }
        return itemList;
    }
    /**
     * Every subclass reads and writes the same artist tip setting, so dismissing the tip on one
     * screen counts for all of them.
     */
    public boolean isTipFirstShown() {
        LogUtil.d(TAG, "GetTipFirstShow");
        return appSettings.isTipArtist();
    }

    public void setTipFirstShown() {
        LogUtil.d(TAG, "SetTipFirstShow");
        appSettings.setTipArtist(true);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        context = getActivity();
        bindViews(view);
        tipLayout = (FrameLayout) view.findViewById(R.id.tip_layout);
        Button touchArea = (Button) view.findViewById(R.id.tip_touch_area);
        tipButton = (Button) view.findViewById(R.id.title_tips_button);
        // The tip overlay is optional; without it onResume hides the title-bar tip button.
        if(tipLayout != null) {
            tipLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the overlay swaps it for the title-bar tip button and records
                    // that the tip was seen, so the next onResume keeps the overlay hidden.
                    tipLayout.setVisibility(View.GONE);
                    titleBarManager.setTipVisible(true);
                    setTipFirstShown();
                }
            });
        }
        playAllButton = view.findViewById(R.id.play_all_button);
        shuffleAllButton = view.findViewById(R.id.shuffle_all_button);
        if(playAllButton != null) {
            playAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayAll();
                }
            });
            playAllButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtil.d(TAG, "play all onLongClick");
                    // Returning true consumes the long press, so no click and no play-all follows
                    // it.
                    return true;
                }
            });
        }
        if(shuffleAllButton != null) {
            shuffleAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShuffleAll();
                }
            });
            shuffleAllButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtil.d(TAG, "shuffle all onLongClick");
                    return true;
                }
            });
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        leftLabel = (TextView) view.findViewById(R.id.first_add_play);
        centerLabel = (TextView) view.findViewById(R.id.play_all);
        rightLabel = (TextView) view.findViewById(R.id.last_add_play);
        // The label sizing and placement below need all three labels; if any is missing, the
        // labels are left as laid out.
        if(null == leftLabel || null == centerLabel || null == rightLabel) {
            return;
        }
        // For example, on a 1080-pixel-wide screen the side labels get 360 and the centre label
        // 540.
        leftLabel.setWidth(screenWidth/3);
        centerLabel.setWidth(screenWidth/2);
        rightLabel.setWidth(screenWidth/3);
        // Without a tip button there is no anchor, so the labels keep their layout positions.
        if(null == tipButton) {
            return;
        }
        // Position the labels relative to the tip button once it has been laid out
        tipButton.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs only on the first layout pass; API 16
                // renamed the removal method.
                if (Build.VERSION.SDK_INT >= 16) {
                    tipButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    tipButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The side labels sit just below the tip button.
                rightLabel.setY(tipButton.getBottom());
                leftLabel.setY(tipButton.getBottom());
                // The centre label ends at the tip button's left edge: with the button's left at
                // 900 and a screen width of 1080, x is 360, and a 540-wide label spans 360 to 900.
                centerLabel.setX(tipButton.getLeft() - PickFragmentBase.this.screenWidth/2);
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (null != titleView) {
            titleView.setTextColor(color);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // resumed only ever becomes true here and is never reset in this class.
        if (!resumed) {
            resumed = true;
        }
        LogUtil.d(TAG, "onResume " + getTitle());
        if(tipLayout == null || titleBarManager == null) {
            if(null != titleBarManager) {
                titleBarManager.setTipVisible(false);
            }
        }
        else {
            // When app tips are on, the overlay shows until it has been dismissed once, after
            // which only the title-bar tip button shows. When app tips are off, both are hidden.
            if(appSettings.isAppTip()) {
                if(isTipFirstShown()) {
                    tipLayout.setVisibility(View.GONE);
                    titleBarManager.setTipVisible(true);
                }
                else {
                    tipLayout.setVisibility(View.VISIBLE);
                    titleBarManager.setTipVisible(false);
                }
            }
            else {
                tipLayout.setVisibility(View.GONE);
                titleBarManager.setTipVisible(false);
            }
            // The listener is installed on every resume and cleared in onPause, so the shared
            // title bar always points at the visible fragment.
            titleBarManager.setTipButtonOnClickListen(tipClickListener);
        }
        if(null != titleBarManager) {
            titleBarManager.setSearchVisible(true);
        }
    }

    /**
     * Clicking the title-bar tip button brings the overlay back and hides the button; clicking the
     * overlay reverses this.
     */
    public OnClickListener tipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != tipLayout) {
                tipLayout.setVisibility(View.VISIBLE);
            }
            if(null != titleBarManager) {
                titleBarManager.setTipVisible(false);
            }
        }
    };
    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause " + getTitle());
        if (null != titleBarManager) {
            // Clearing first stops the shared title bar from sending tip clicks to this fragment
            // while it is paused.
            titleBarManager.setTipButtonOnClickListen(null);
        }
        super.onPause();
    }

    public void setTextColorRes(int resid) {
        setTitleColor(getResources().getColor(resid));
    }

    /**
     * Same in-place ascending exchange sort as sortQueueItems, keyed on position; equal keys may
     * change order.
     */
    public List<IconEntry> sortListItems(List<IconEntry> itemList) {
        for (int i = 0; i < itemList.size() - 1; i++) {
            for (int j = i + 1; j < itemList.size(); j++) {
                if (itemList.get(i).position > itemList.get(j).position) {
                    IconEntry temp = itemList.get(i);
                    itemList.set(i, itemList.get(j));
                    itemList.set(j, temp);
                }
            }
        }
        return itemList;
    }

    /**
     * Same in-place ascending exchange sort, keyed on searchindex.
     */
    public List<InternetAlbumInfo> sortAlbums(List<InternetAlbumInfo> albumInfoList) {
        for (int i = 0; i < albumInfoList.size() - 1; i++) {
            for (int j = i + 1; j < albumInfoList.size(); j++) {
                if (albumInfoList.get(i).searchindex > albumInfoList.get(j).searchindex) {
                    InternetAlbumInfo temp = albumInfoList.get(i);
                    albumInfoList.set(i, albumInfoList.get(j));
                    albumInfoList.set(j, temp);
                }
            }
        }
        return albumInfoList;
    }

    public void setTipVisible(boolean bShow) {
        LogUtil.d(TAG, "GetTipFirstShow");
        if (bShow) {
            tipButton.setVisibility(View.VISIBLE);
        } else {
            tipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only replies to the add-family commands; any other action or command returns without
     * effect.
     */
    public void handleMpdCommand(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)) {
            return;
        }
        int cmd = intent.getIntExtra("CMD", 0);
        switch(cmd) {
            case Mpdp.CMD_add:
            case Mpdp.CMD_search_all_add:
            case Mpdp.CMD_findadd:
            case Mpdp.CMD_adduuid:
            case Mpdp.CMD_addcomposeralbum:
            case Mpdp.CMD_addalbum:
            case Mpdp.CMD_addartist:
            case Mpdp.CMD_addartistalbum:
            case Mpdp.CMD_addgenre:
            case Mpdp.CMD_addcomposer: {
                LogUtil.d(TAG, "flag_play = " + flag_play + " flag_PlayAll = " + flag_PlayAll);
                // Add replies that arrive while no play-all is pending are ignored.
                if(!flag_PlayAll) {
                    return;
                }
                // The flag is cleared at once, so only the first matching add reply after a
                // play-all is acted on.
                flag_PlayAll = false;
                // When playback was requested, it starts at playIndex whatever RESULT the reply
                // carries, and no status page opens.
                if(flag_play) {
                    mpd.play(playIndex);
                    flag_play = false;
                    break;
                }
                else {
                    // A failed add opens a status page that names firstAdd with the fail icon.
                    if(!intent.getBooleanExtra("RESULT", false)) {
                        fragmentManager.openPageWithTitle(R.string.mpc_add_failed, firstAdd, R.drawable.ico_status_fail_small);
                    }
                    else {
                        // On success, the Add action shows no page; any other add action opens an
                        // "appended" page with the ok icon.
                        if(statusHolder.addAction == SettingsHelper.AddAction.Add) {
                            return;
                        }
                        fragmentManager.openPageWithTitle(R.string.mpc_appended, firstAdd, R.drawable.ico_status_ok_small);
                    }
                }
                break;
            }
        }
        return;
    }
}
