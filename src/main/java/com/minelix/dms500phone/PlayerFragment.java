/*
 * Runs the now-playing screen of a remote player controller. Views bound in setupViews send play,
 * seek, volume, play-mode, source-switch and navigation commands through mpd. onBroadcast turns
 * command replies, status pushes and idle events into calls to updatePlaybackStatus and
 * updateSongInfo, which repaint the screen. blockUntilMs, ignoreVolumeUpdate, isSeeking and
 * isVolumeDragging are shared by both directions so that incoming status does not overwrite a
 * control the user has just moved. initViews binds the views and loads the flip animators;
 * onResume attaches the back-press, marquee and cover-size listeners and asks for the current
 * song, and onPause detaches the back-press and marquee listeners again.
 */
package com.minelix.dms500phone;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.internet.InternetSoundquality;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.local.Equalizer;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Src;
import com.minelix.dms500.mpc.set.Sticker;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.fragment.QueueFragment;
import com.minelix.dms500phone.view.MarqueeText;

import unnamed.AddingDialogFragment;
import unnamed.AlbumListFragment;
import unnamed.AlbumType;
import unnamed.ArtistListFragment;
import unnamed.ArtistType;
import unnamed.AppUtil;
import unnamed.BackPressListener;
import unnamed.BaseStreamingFragment;
import unnamed.ColorWheelWindow;
import unnamed.DisplayPopup;
import unnamed.EqualizerPopup;
import unnamed.InsideDestroyListener;
import unnamed.MarqueeStopListener;
import unnamed.NetworkUtils;
import unnamed.QobuzSearchFragment;
import unnamed.SettingsHelper;
import unnamed.TidalSearchFragment;
import unnamed.TrackListFragment;
import unnamed.TrackType;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Now-playing screen. It paints song, playback and volume state from broadcasts received in
 * onBroadcast, and sends the user's actions to the player through mpd.
 */
public class PlayerFragment extends BaseStreamingFragment {
    /**
     * The tip_play views are hints inside the layout_tip overlay. setupViews sizes them from the
     * screen width and places some of them once the album row and the track counter have been laid
     * out.
     */
    @BindView(R.id.layout_tip)
    public FrameLayout layout_tip;
    @BindView(R.id.tip_play_1)
    public TextView tip_play_1;
    @BindView(R.id.tip_play_2)
    public TextView tip_play_2;
    @BindView(R.id.tip_play_3)
    public TextView tip_play_3;
    @BindView(R.id.tip_play_4)
    public TextView tip_play_4;
    @BindView(R.id.tip_play_5)
    public TextView tip_play_5;
    @BindView(R.id.Btn_eq)
    public ImageButton Btn_eq;
    @BindView(R.id.tip_play_eq)
    public TextView tip_play_eq;
    @BindView(R.id.btn_colorwheel)
    public ImageButton Btn_colorwheel;
    @BindView(R.id.btn_colorwheel_mqa)
    public ImageButton btn_colorwheel_mqa;
    @BindView(R.id.tip_play_color)
    public TextView tip_play_color;
    @BindView(R.id.ll_play_time)
    public LinearLayout ll_play_time;
    @BindView(R.id.textViewCurTime)
    public TextView mTextViewCurTime;
    @BindView(R.id.textViewCurTrack)
    public TextView mTextViewCurTrack;
    @BindView(R.id.textViewTotalTime)
    public TextView mTextViewTotalTime;
    @BindView(R.id.layout_cover)
    public RelativeLayout layout_cover;
    @BindView(R.id.ImageViewCovers)
    public ImageView mImageViewCovers;
    @BindView(R.id.ImageViewCovers_qobuz)
    public ImageView mImageViewCovers_qobuz;
    @BindView(R.id.textViewFileType)
    public TextView mTextViewFileType;
    @BindView(R.id.textViewSampleRate)
    public TextView mTextViewSampleRate;
    @BindView(R.id.textViewInputRate)
    public TextView mTextViewInputRate;
    @BindView(R.id.textViewUpsample)
    public TextView mTextViewUpsample;
    @BindView(R.id.textView_mqa_rate)
    public TextView mTextView_mqa_rate;
    @BindView(R.id.textViewMQA)
    public ImageView mTextViewMQA;
    @BindView(R.id.ImageView_mqa_logo)
    public ImageView mMQALogo;
    @BindView(R.id.ImageViewRepeatMode)
    public ImageView mImageViewRepeatMode;
    @BindView(R.id.textViewArtist)
    public MarqueeText mTextViewArtist;
    @BindView(R.id.textViewAlbum)
    public MarqueeText mTextViewAlbum;
    @BindView(R.id.textViewTrack)
    public MarqueeText mTextViewTrack;
    @BindView(R.id.SeekBarPlayTime)
    public SeekBar mSeekBarPlayTime;
    @BindView(R.id.SeekBarVolume)
    public SeekBar mSeekBarVolume;
    @BindView(R.id.imageButtonPlayPlay)
    public ToggleButton mBtnPlay;
    @BindView(R.id.Btn_prev)
    public ImageButton Btn_prev;
    @BindView(R.id.Btn_next)
    public ImageButton Btn_next;
    @BindView(R.id.btn_VolumeDown)
    public ImageView btn_VolumeDown;
    @BindView(R.id.btn_VolumeUp)
    public ImageView btn_VolumeUp;
    @BindView(R.id.layout_rate)
    public RelativeLayout layout_rate;
    @BindView(R.id.layout_mqa_rate)
    public RelativeLayout layout_mqa_rate;
    /**
     * mFlContainer holds a two-sided card, mFlCardFront and mFlCardBack, which is shown only for
     * the internet_qobuz source. flipCard rotates between the two faces, and mQobuzInfo on the
     * back face shows HTML text taken from the song.
     */
    @BindView(R.id.Flip_Container)
    public FrameLayout mFlContainer;
    @BindView(R.id.Flip_card_front)
    public RelativeLayout mFlCardFront;
    @BindView(R.id.Flip_card_back)
    public FrameLayout mFlCardBack;
    @BindView(R.id.qobuz_info)
    public TextView mQobuzInfo;

    /**
     * Volume value the slider last accepted during a drag. onProgressChanged compares each new
     * user position with it to decide whether to snap the thumb back.
     */
    public int lastProgress;
    /**
     * False at the start of each volume drag and again after it ends. It becomes true after the
     * first user move that lands within 10 steps of lastProgress, and from then on any move is
     * accepted.
     */
    public boolean isVolumeAllowed = false;
    public ColorWheelWindow colorWheelWindow;
    public EqualizerPopup equalizerWindow;
    /**
     * True while the back face of the flip card is showing. flipCard toggles it, and
     * updateSongInfo reads it to decide whether mQobuzInfo is visible.
     */
    public boolean isFlipped;
    /**
     * frontAnimator plays card_flip_out on the face that is leaving and backAnimator plays
     * card_flip_in on the face that is arriving. flipCard retargets both on every call.
     */
    public AnimatorSet frontAnimator;
    public AnimatorSet backAnimator;
    public PlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        return "PlayerFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        LogUtil.d("PlayerFragment", "onCreate");
        LogUtil.d("PlayerFragment", "======================================");
        // setupViews binds the views through ButterKnife, so it has to run before
        // initCardCameraDistance, which reads mFlCardFront and mFlCardBack straight away.
        setupViews(view);
        titleBarManager.setSortVisible(false);
        loadFlipAnimators();
        initCardCameraDistance();
    }

    @SuppressLint("ResourceType")
    public final void loadFlipAnimators() {
        frontAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_out);
        backAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_in);

        // The container is made unclickable when the outgoing face starts rotating and clickable
        // again when the incoming face finishes, so it ignores clicks while the two animators run.
        frontAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mFlContainer.setClickable(false);
            }
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFlContainer.setClickable(true);
            }
        });
    }

    public final void initCardCameraDistance() {
        // 获取屏幕参数
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The camera distance is scaled by screen density, so at density 2.0 it is 32000. Both
        // faces get the same value so that they rotate with the same perspective.
        float distance = 16000 * displayMetrics.density;
        mFlCardFront.setCameraDistance(distance);
        mFlCardBack.setCameraDistance(distance);
    }
    public final void setupViews(View view) {
        ButterKnife.bind(this, view);
        // The slider range depends on the device generation. New devices take the raw value 0–90
        // through setVolume(int), while older ones map 0–213 to a decibel string (see
        // onProgressChanged).
        if (statusHolder.isNewDevice()) {
            mSeekBarVolume.setMax(90);
        } else {
            mSeekBarVolume.setMax(213);
        }
        
        // On new devices both colour-wheel buttons open ColorWheelWindow. On older devices they
        // request the dmsskin sticker, and the reply in onBroadcast sets the next skin, so each
        // press moves one step through the skins instead of opening a picker.
        Btn_colorwheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusHolder.isNewDevice()) {
                    colorWheelWindow = new ColorWheelWindow(getActivity());
                    colorWheelWindow.showAtLocation(v, Gravity.CENTER|Gravity.BOTTOM, 0, 0);
                } else {
                    mpd.sticker_get("dmsskin","dmsskin");
                }
            }
        });
        btn_colorwheel_mqa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusHolder.isNewDevice()) {
                    colorWheelWindow = new ColorWheelWindow(getActivity());
                    colorWheelWindow.showAtLocation(v, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
                } else {
                    mpd.sticker_get("dmsskin","dmsskin");
                }
            }
        });
        // Only one colour-wheel button is visible at a time. updateSongInfo shows the MQA one
        // together with the MQA rate layout and shows the normal one otherwise.
        btn_colorwheel_mqa.setVisibility(View.GONE);
        Btn_colorwheel.setVisibility(View.VISIBLE);
        //当前list播放第几列的监听跳转
        mTextViewCurTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the track counter does nothing for these renderer and Bluetooth sources.
                // Every other source opens the queue.
                switch (statusHolder.status.source.source) {
                    case renderer_roonready:
                    case renderer_dlna:
                    case bluetooth:
                    case renderer_spotifyconnect:
                    case renderer_tidalconnect:
                        return;
                    default:
                        QueueFragment queueFragment = new QueueFragment();
                        pushFragment(queueFragment);
                        break;
                }

            }
        });
        //艺术家点击的监听跳转
        mTextViewArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is resolved from the song as well as from the active player source,
                // so the two can differ. For the three streaming cases, a mismatch switches the
                // player source and leaves an artist search queued in statusHolder's pending
                // fields. A match pushes the search screen at once.
                Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                // cases are Source.SOURCE ordinals
                switch (source.ordinal()) {
                    // internet_spotify also uses TidalSearchFragment here, with the same
                    // ArtistType search as the Tidal case.
                    case 14: // internet_spotify
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://spotify");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.ArtistType;
                            statusHolder.pendingKeyword = mTextViewArtist.getText().toString();

                        }else {
                            TidalSearchFragment tidalsearchFragment = new TidalSearchFragment();
                            tidalsearchFragment.setSearchType(SettingsHelper.NavigationType.ArtistType,mTextViewArtist.getText().toString());
                            pushFragment(tidalsearchFragment);
                        }
                        break;
                    case 17: // internet_qobuz
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://qobuz");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.ArtistType;
                            statusHolder.pendingKeyword = mTextViewArtist.getText().toString();
                        }else {
                            QobuzSearchFragment searchFragment = new QobuzSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.ArtistType,mTextViewArtist.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 15: // internet_tidal
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://tidal");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.ArtistType;
                            statusHolder.pendingKeyword = mTextViewArtist.getText().toString();
                        }else {
                            TidalSearchFragment searchFragment = new TidalSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.ArtistType,mTextViewArtist.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    // Tapping the artist does nothing for these source ordinals.
                    case 20:
                    case 29:
                    case 28:
                    case 27:
                    case 5:
                    case 30:
                    case 31:
                    case 21:
                        break;
                    default:
                        // For other sources in song mode whose resolved source differs, the player
                        // switches to the song's own source URI and an artist search is queued
                        // without a keyword. Otherwise the list of all artists opens.
                        if(statusHolder.isSongMode() && source != statusHolder.status.source.source){
                            mpd.SetSource(currentSong.mSource.uri);
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.ArtistType;
                        } else {
                            ArtistListFragment artistListFragment = new ArtistListFragment();
                            artistListFragment.setArtistType(ArtistType.ARTIST_TYPE_ALL);
                            pushFragment(artistListFragment);
                        }
                        break;
                }
            }
        });
        mTextViewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the album follows the same source rules as tapping the artist, using
                // AlbumType and the album row's text as the keyword.
                Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                // cases are Source.SOURCE ordinals
                switch (source.ordinal()) {
                    case 14: // internet_spotify
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://spotify");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.AlbumType;
                            statusHolder.pendingKeyword = mTextViewAlbum.getText().toString();
                        }else {
                            TidalSearchFragment tidalsearchFragment = new TidalSearchFragment();
                            tidalsearchFragment.setSearchType(SettingsHelper.NavigationType.AlbumType,mTextViewAlbum.getText().toString());
                            pushFragment(tidalsearchFragment);
                        }
                        break;
                    case 17: // internet_qobuz
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://qobuz");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.AlbumType;
                            statusHolder.pendingKeyword = mTextViewAlbum.getText().toString();
                        }else {
                            QobuzSearchFragment searchFragment = new QobuzSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.AlbumType,mTextViewAlbum.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 15: // internet_tidal
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://tidal");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.AlbumType;
                            statusHolder.pendingKeyword = mTextViewAlbum.getText().toString();
                        }else {
                            TidalSearchFragment searchFragment = new TidalSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.AlbumType,mTextViewAlbum.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 20:
                    case 29:
                    case 28:
                    case 27:
                    case 5:
                    case 30:
                    case 31:
                    case 21:
                        break;
                    default:
                        // The queued album search also carries the song's artist. The direct path
                        // lists the albums under that artist and does nothing when no song has
                        // arrived yet.
                        if(statusHolder.isSongMode() && source != statusHolder.status.source.source){
                            mpd.SetSource(currentSong.mSource.uri);
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.AlbumType;
                            statusHolder.pendingArtist = currentSong.artist;
                        } else {
                            if (currentSong != null) {
                                AlbumListFragment albumListFragment = new AlbumListFragment();
                                albumListFragment.setAlbumType(AlbumType.ALBUM_TYPE_UNDER_ARTIST);
                                albumListFragment.setArtist(currentSong.artist);
                                pushFragment(albumListFragment);
                            }
                        }
                        break;
                }
            }
        });

        mTextViewTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the track follows the same pattern, with ordinal 16 added to the set
                // that is ignored.
                Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                // cases are Source.SOURCE ordinals
                switch (source.ordinal()) {
                    case 14: // internet_spotify
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://spotify");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.TrackType;
                            statusHolder.pendingKeyword = mTextViewTrack.getText().toString();
                        } else {
                            TidalSearchFragment searchFragment = new TidalSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.TrackType,mTextViewTrack.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 17: // internet_qobuz
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://qobuz");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.TrackType;
                            statusHolder.pendingKeyword = mTextViewTrack.getText().toString();
                        }else {
                            QobuzSearchFragment searchFragment = new QobuzSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.TrackType,mTextViewTrack.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 15: // internet_tidal
                        if(source != statusHolder.status.source.source){
                            mpd.SetSource("internet://tidal");
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.TrackType;
                            statusHolder.pendingKeyword = mTextViewTrack.getText().toString();
                        }else {
                            TidalSearchFragment searchFragment = new TidalSearchFragment();
                            searchFragment.setSearchType(SettingsHelper.NavigationType.TrackType,mTextViewTrack.getText().toString());
                            pushFragment(searchFragment);
                        }
                        break;
                    case 16:
                    case 20:
                    case 29:
                    case 28:
                    case 27:
                    case 5:
                    case 30:
                    case 31:
                    case 21:
                        break;
                    default:
                        // The queued track search carries both the artist and the album. The
                        // direct path opens the tracks under that artist and album and does
                        // nothing without a song.
                        if(statusHolder.isSongMode() && source != statusHolder.status.source.source){
                            mpd.SetSource(currentSong.mSource.uri);
                            statusHolder.pendingSearch = true;
                            statusHolder.pendingType = SettingsHelper.NavigationType.TrackType;
                            statusHolder.pendingArtist = currentSong.artist;
                            statusHolder.pendingAlbum = currentSong.album;
                        } else {
                            if (currentSong != null) {
                                TrackListFragment trackListFragment = new TrackListFragment();
                                trackListFragment.setTrackType(TrackType.TRACK_TYPE_UNDER_ARTIST_ALBUM);
                                trackListFragment.setArtistName(currentSong.artist);
                                trackListFragment.setAlbumName(currentSong.album);
                                pushFragment(trackListFragment);
                            }
                        }
                        break;
                }
            }
        });
        // While the user drags, isSeeking stops updatePlaybackStatus from moving the thumb. The
        // seek is sent only on release, and blockUntilMs then stops status updates from changing
        // the play button for delayMs.
        mSeekBarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mpd.seek(seekBar.getProgress());
                blockUntilMs = System.currentTimeMillis() + delayMs;
                isSeeking = false;
            }
        });

        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.d("PlayerFragment", "fromUser = " + fromUser + " progress = " + progress + " Last_progress = " + lastProgress + " send_volume_progress = " + sendVolmeProgress);
                // A user move is sent only if it is accepted under the snap-back rule below and
                // differs from the last sent value by more than DIFFVALUE. For example, with 40
                // last sent, a move to 45 is held back, while 46 is sent and becomes the new
                // reference.
                if(fromUser && (isVolumeAllowed || (progress <= lastProgress+10 && progress >= lastProgress-10))){
                    if((sendVolmeProgress-progress > DIFFVALUE) || (progress - sendVolmeProgress>DIFFVALUE)) {
                        sendVolmeProgress = progress;
                        if (statusHolder.isNewDevice()) {
                            mpd.setVolume(progress);
                        } else {
                            // Older devices take decibels computed as (progress − 197) / 2, so 197
                            // gives "0.0db", 213 gives "8.0db" and 0 gives "-98.5db".
                            // updatePlaybackStatus applies the inverse, (volume_db + 98.5) × 2.
                            mpd.setVolume(String.valueOf((float) ((progress - 197.0) / 2.0))+"db");
                        }
                    }
                }


                // A drag starts with isVolumeAllowed false, so an early user jump of more than 10
                // steps from lastProgress is snapped back. Example: with lastProgress at 40, a
                // touch landing at 60 is reset to 40, while 48 is accepted. The first accepted user
                // change sets isVolumeAllowed (the snap-back itself does not), and after that large moves pass through.
                if(fromUser && !isVolumeAllowed && (progress > lastProgress+10 || progress<lastProgress-10)){
                    seekBar.setProgress(lastProgress);
                }else{
                    lastProgress = progress;
                    if (fromUser) {
                        isVolumeAllowed = true;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag starts from the slider's current position. Both the reference for the
                // 10-step rule and the reference for DIFFVALUE are reset, and isVolumeDragging
                // stops status updates from moving the thumb during the drag.
                lastProgress = seekBar.getProgress();
                sendVolmeProgress = lastProgress;
                isVolumeDragging = true;
                isVolumeAllowed = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is always sent, even when it is within DIFFVALUE
                // of the last value sent, so the player ends on the value the slider shows.
                if (statusHolder.isNewDevice()) {
                    mpd.setVolume(seekBar.getProgress());
                } else {
                    mpd.setVolume(String.valueOf((float) ((seekBar.getProgress() - 197.0) / 2.0))+"db");
                }
                blockUntilMs = System.currentTimeMillis() + delayMs;
                // Moving the volume clears mute: the local flag, the icon and the player are all
                // set to unmuted.
                if (isMuted) {
                    isMuted = !isMuted;
                    setMuteState(isMuted);
                    mpd.mute(isMuted ? 1 : 0);
                }
                isVolumeDragging = false;
                // ignoreVolumeUpdate makes updatePlaybackStatus skip the volume in the next status
                // once, so that update cannot overwrite the position the user just released.
                ignoreVolumeUpdate = true;
                isVolumeAllowed = false;
            }
        });

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts on the last known play state: pause or stop sends play, and play
                // sends pause. Any other state sends nothing but still starts the delayMs hold on
                // play-button updates.
                if (statusHolder.status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE 
                        || statusHolder.status.getPlayState()  == Status.PlayState.MPD_STATE_STOP) {
                    mpd.play();
                } else if (statusHolder.status.getPlayState()  == Status.PlayState.MPD_STATE_PLAY) {
                    mpd.pause();
                }
                blockUntilMs = System.currentTimeMillis() + delayMs;
            }
        });

        Btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpd.previous();
            }
        });

        Btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpd.next();
            }
        });

        mImageViewRepeatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves none or all → sequence → shuffle → single → all → sequence, so
                // none is left after the first tap and returns only through a stopped status.
                // blockUntilMs is set here too, although it gates only the play-button update in
                // updatePlaybackStatus.
                LogUtil.d("PlayerFragment", "mRepeatMode = " + playMode.toString());
                switch (playMode) {
                    case none:
                    case all:
                        playMode = Mpdp.Playmode.sequence;
                        mpd.setPlaymode("sequence");
                        break;
                    case sequence:
                        playMode = Mpdp.Playmode.shuffle;
                        mpd.setPlaymode("shuffle");
                        break;
                    case shuffle:
                        playMode = Mpdp.Playmode.single;
                        mpd.setPlaymode("single");
                        break;
                    case single:
                        playMode = Mpdp.Playmode.all;
                        mpd.setPlaymode("all");
                        break;
                    default:
                        break;
                }
                updatePlayModeIcon(playMode);
                blockUntilMs = System.currentTimeMillis() + delayMs;
            }
        });
        // The volume buttons send relative "down" and "up" steps.
        btn_VolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpd.setVolume("down");
            }
        });

        btn_VolumeDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles mute from statusHolder's last mute flag: 0 unmutes when
                // muted, and 1 mutes otherwise.
                mpd.mute(statusHolder.status.mute ?0:1);
                return true;
            }
        });
        btn_VolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpd.setVolume("up");
            }
        });

        mTextViewUpsample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(v);
            }
        });


        // Dismissing the overlay stores that the player tips were seen, so onResume keeps them
        // hidden afterwards. It also shows the title-bar tip button, which reopens them through
        // tipClickListener.
        layout_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_tip.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
                appSettings.setTipPlayer(true);
            }
        });

        // Tip sizes are fractions of the screen size in pixels. On a 1080-wide screen, tip_play_1
        // is 480 wide at x 270 and tip_play_2 is 945 wide, while tip_play_3 sits at two fifths of
        // the screen height.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        tip_play_1.setWidth(width*4/9);
        tip_play_1.setX(width/4);
        tip_play_2.setWidth(width*7/8);
        tip_play_3.setWidth(width/2);
        tip_play_3.setY(height*2/5);
        tip_play_4.setX(width/3);
        tip_play_4.setWidth(width/3);
        tip_play_5.setWidth(width/3);
        tip_play_eq.setWidth(width/3);
        tip_play_color.setWidth(width/2);
        ll_play_time.setVisibility(View.VISIBLE);

        // cases are Source.SOURCE ordinals
        switch (statusHolder.status.source.source.ordinal()) {
            // The active player source, read once here, sets the starting controls; later,
            // updatePlaybackStatus only re-evaluates whether the seek bar is enabled. Ordinals 28
            // and 5 grey out prev, next and play and disable seeking. 27 greys out only prev and
            // next, 16 disables seeking, and 14 and 15 swap in the renderer tip text.
            case 14:
            case 15:
                tip_play_2.setText(getString(R.string.tip_play_renderer));
                break;
            case 16:
                mSeekBarPlayTime.setEnabled(false);
                break;
            case 20:
            case 21:
                tip_play_2.setVisibility(View.GONE);
                break;
            case 28:
                tip_play_1.setVisibility(View.GONE);
                tip_play_2.setVisibility(View.GONE);
                tip_play_4.setVisibility(View.GONE);
                mImageViewRepeatMode.setEnabled(false);
                Btn_prev.setClickable(false);
                Btn_next.setClickable(false);
                mBtnPlay.setClickable(false);
                Btn_prev.setImageResource(R.drawable.player_prev_grey);
                Btn_next.setImageResource(R.drawable.player_next_grey);
                mBtnPlay.setBackgroundResource(R.drawable.player_play_grey);
                mSeekBarPlayTime.setEnabled(false);
                mTextViewCurTrack.setClickable(false);
                break;
            case 27:
                tip_play_1.setVisibility(View.GONE);
                tip_play_2.setVisibility(View.GONE);
                tip_play_4.setVisibility(View.GONE);
                mImageViewRepeatMode.setEnabled(false);
                mTextViewCurTrack.setClickable(false);
                Btn_prev.setClickable(false);
                Btn_next.setClickable(false);
                Btn_prev.setImageResource(R.drawable.player_prev_grey);
                Btn_next.setImageResource(R.drawable.player_next_grey);
                break;
            case 5:
                tip_play_1.setVisibility(View.GONE);
                tip_play_2.setVisibility(View.GONE);
                tip_play_4.setVisibility(View.GONE);
                mImageViewRepeatMode.setEnabled(false);
                Btn_prev.setClickable(false);
                Btn_next.setClickable(false);
                mBtnPlay.setClickable(false);
                Btn_prev.setImageResource(R.drawable.player_prev_grey);
                Btn_next.setImageResource(R.drawable.player_next_grey);
                mBtnPlay.setBackgroundResource(R.drawable.player_play_grey);
                mSeekBarPlayTime.setEnabled(false);
                mTextViewCurTrack.setClickable(false);
                ll_play_time.setVisibility(View.VISIBLE);
                break;
            default:break;

        }

        mTextViewAlbum.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // The album row's screen position is read on its first layout only, and tip_play_2 is
            // placed at that y. The flag stays set for the life of this listener, which is never
            // removed.
            public boolean laidOut = false;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.d("PlayerFragment", "mTextViewAlbum onLayoutChange");
                if (!laidOut) {
                    laidOut = true;
                    int[] location = new int[]{-1,-1};
                    v.getLocationOnScreen(location);
                    LogUtil.d("PlayerFragment", "x = " + location[0] + " y = " + location[1]);
                    tip_play_2.setY(location[1]);
                }
            }
        });

        // The bottom margins are multiples of the track counter's height. With a 60-pixel row,
        // tip_play_5 sits 60, tip_play_4 120 and tip_play_eq 240 pixels above the bottom.
        mTextViewCurTrack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public boolean laidOut = false;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.d("PlayerFragment", "mTextViewCurTrack onLayoutChange");
                if (!laidOut) {
                    laidOut = true;
                    FrameLayout.LayoutParams marginParams=(FrameLayout.LayoutParams)tip_play_4.getLayoutParams();
                    marginParams.setMargins(0,0,0,v.getHeight()*2);
                    tip_play_4.setLayoutParams(marginParams);

                    marginParams=(FrameLayout.LayoutParams)tip_play_5.getLayoutParams();
                    marginParams.setMargins(0,0,0,v.getHeight());
                    tip_play_5.setLayoutParams(marginParams);

                    marginParams=(FrameLayout.LayoutParams)tip_play_eq.getLayoutParams();
                    marginParams.setMargins(0,0,0,v.getHeight()*4);
                    tip_play_eq.setLayoutParams(marginParams);
                }
            }
        });



        mTextViewSampleRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sample rate asks for the next quality step on Spotify and Tidal.
                Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                switch (source) {
                    case internet_spotify:
                    case internet_tidal:
                    mpd.soundqualityNext(source,"next");
                        break;
                    case internet_qobuz:
                        // For Qobuz the tap toggles the format from the stored setting: a stored
                        // "5" requests 27, and any other stored value requests 5.
                        if (appSettings.getQobuzSoundQuality().compareTo("5") == 0) {
                            mpd.setQobuzSoundquality(27);
                        } else {
                            mpd.setQobuzSoundquality(5);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // New devices get a real equalizer button: a tap asks for the equalizer base info and sets
        // waitingEqBase, and the popup opens only when that reply arrives. On these devices the
        // card flips when the Qobuz cover is tapped. Older devices reuse Btn_eq as the flip
        // button, which updateSongInfo shows only for Qobuz.
        if(statusHolder.isNewDevice()) {
            Btn_eq.setVisibility(View.VISIBLE);
            tip_play_eq.setVisibility(View.VISIBLE);
            tip_play_color.setText(getString(R.string.tip_play_eq));
            Btn_eq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    waitingEqBase = true;
                    mpd.get_eq_base_info();
                }
            });
            mImageViewCovers_qobuz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping needs text on the back face, so the tap is ignored while the info
                    // text is empty.
                    if (mQobuzInfo != null && !TextUtils.isEmpty(mQobuzInfo.getText())){
                        flipCard();
                    }
                }
            });
        } else {
            Btn_eq.setImageResource(R.drawable.player_eq);
            Btn_eq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQobuzInfo != null && !TextUtils.isEmpty(mQobuzInfo.getText())){
                        flipCard();
                    }
                }
            });
            tip_play_color.setText(getString(R.string.tip_play_flip));
        }
    }

    /**
     * Each call swaps which face the two animators drive and starts both together, so one face
     * rotates away while the other rotates in. mQobuzInfo is made visible and scrollable only when
     * turning to the back; turning to the front leaves it as it is.
     */
    public void flipCard(){
        if (!isFlipped) {
            frontAnimator.setTarget(mFlCardFront);
            backAnimator.setTarget(mFlCardBack);
            frontAnimator.start();
            backAnimator.start();
            isFlipped = true;
            mQobuzInfo.setVisibility(View.VISIBLE);
            mQobuzInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            frontAnimator.setTarget(mFlCardBack);
            backAnimator.setTarget(mFlCardFront);
            frontAnimator.start();
            backAnimator.start();
            isFlipped = false;
        }
    }
    /**
     * onResume attaches this to the title-bar tip button. It reopens the overlay and hides the
     * button until the overlay is dismissed again.
     */
    public View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layout_tip.setVisibility(View.VISIBLE);
            titleBarManager.setTipVisible(false);
        }
    };
    /**
     * A new DisplayPopup is built on each tap and kept in infoWindow, so onPause and a song change
     * in updatePlaybackStatus can dismiss it.
     */
    public final void showInfoWindow(View v) {
        infoWindow = new DisplayPopup(getActivity());
        infoWindow.showAtLocation(v, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Message code 3 asks for the current song again. onResume posts a delayed Runnable to this
     * handler instead of sending that code.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    mpd.currentSong();
                    break;
            }
        }
    };
    
    /**
     * The cover view's size is known only after layout. The listener removes itself on the first
     * global layout and sets Cover's desired bitmap size to a square of the smaller side, so a
     * 900×700 view gives 700×700. The SDK check picks the method name that older platforms
     * provide, and an exception is only logged.
     */
    public final void addCoverLayoutListener() {
        LogUtil.d("PlayerFragment", "Covers_addOnGlobalLayoutListener");
        mImageViewCovers.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mImageViewCovers.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mImageViewCovers.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                try {
                    LogUtil.d("PlayerFragment", "Covers_addOnGlobalLayoutListener " + mImageViewCovers.getWidth() + " " + mImageViewCovers.getHeight());
                    int maxSize = 0;
                    if (mImageViewCovers.getWidth() > mImageViewCovers.getHeight()){ 
                        maxSize = mImageViewCovers.getHeight();
                        Cover.setDesiredBitmapWidth(maxSize);
                        Cover.setDesiredBitmapHeight(maxSize);
                    } else {
                        maxSize = mImageViewCovers.getWidth();
                        Cover.setDesiredBitmapWidth(maxSize);
                        Cover.setDesiredBitmapHeight(maxSize);
                    }
                } catch (Exception e) {
                    LogUtil.i("PlayerFragment", "onGlobalLayout Exception:" + e.toString());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("PlayerFragment", "onResume");
        // The current-song request is delayed by MSG_READ_DELAY (300 ms) after resume. Its reply
        // arrives in onBroadcast as CMD_current_song.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mpd.currentSong();
            }
        },MSG_READ_DELAY);
        // The tips show only when app tips are on and the player tips were not dismissed before.
        // The title-bar tip button appears only after they have been dismissed.
        if (appSettings.isAppTip()) {
            if (appSettings.isTipPlayer()) {
                layout_tip.setVisibility(View.GONE);
                titleBarManager.setTipVisible(true);
            } else {
                layout_tip.setVisibility(View.VISIBLE);
                titleBarManager.setTipVisible(false);
            }
        } else {
            layout_tip.setVisibility(View.GONE);
            titleBarManager.setTipVisible(false);
        }
        titleBarManager.setTipButtonOnClickListen(tipClickListener);

        // The back-press and marquee listeners are added here and removed in onPause, so each
        // resume starts with one set of them. The cover listener removes itself after one layout.
        fragmentManager.addOnBackPressedListener(backPressListener);
        addMarqueeListeners();
        addCoverLayoutListener();
        titleBarManager.setSearchVisible(false);
    }

    @Override
    public String getSourceImageUri() {
        // In song mode the icon comes from the current song, and otherwise from the player status.
        // An empty value gives null, and updateSongInfo then falls back to getSourceImageResId.
        if (statusHolder.isSongMode()){
            if (currentSong != null && !TextUtils.isEmpty(currentSong.SourceIcon)) {
                return currentSong.SourceIcon;
            }
            return null;
        }

        if (!TextUtils.isEmpty(statusHolder.status.icon_url)) {
            return statusHolder.status.icon_url;
        }

        return null;
    }

    @Override
    public int getSourceImageResId() {
        // In song mode the song's resolved source maps to a title-bar drawable, or 0 for sources
        // not listed. Outside song mode, or before any song arrives, the base class decides.
        if (statusHolder.isSongMode() && currentSong != null){
            Source.SOURCE sourceInt = NetworkUtils.resolveSource(currentSong, statusHolder.status.source.source);
            switch (sourceInt){
                case usb1:
                case usb2:
                case usb3:
                case usb_source: return R.drawable.usb_on_title;
                case network_upnp: return R.drawable.upnp_on_title;
                case sd: return R.drawable.sdcard_on_title;
                case internet_qobuz: return R.drawable.qobuz_on_title;
                case renderer_dlna:
                case renderer_airplay: return R.drawable.url_on_title;
                case internet_vtuner: return R.drawable.radio_on_title;
                case network_smb: return R.drawable.smb_on_title;
                case renderer_spotifyconnect:return R.drawable.spotifyconnect_on_title;
                case renderer_tidalconnect:return R.drawable.tidalconnect_on_title;
                case internet_spotify:return R.drawable.spotify_on_title;
                case internet_tidal:return R.drawable.tidal_on_title;
                case phoneshare:return R.drawable.phoneshare_on_title;
                case bluetooth: return R.drawable.bluetooth_on_title;
                case renderer_roonready: return R.drawable.roon_on_title;
                default: return 0;
            }
        }

        return super.getSourceImageResId();
    }

    @Override
    public String getSourceTitle() {
        // Uses the same conditions as getSourceImageResId. Network and USB sources use the song's
        // SourceName, renderer-style sources use the enum's own name, and unmatched sources get
        // the literal "Home Screen".
        if (statusHolder.isSongMode() && currentSong != null){
            Source.SOURCE sourceInt = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
            switch (sourceInt){
                case usb1: return getString(R.string.usb_carddisk);
                case usb2: return getString(R.string.usb_storage1);
                case usb3: return getString(R.string.usb_storage2);
                case network_upnp: return currentSong.SourceName;
                case sd: return getString(R.string.sd_card);
                case internet_qobuz: return getString(R.string.qobuz);
                case internet_vtuner: return getString(R.string.vtuner);
                case renderer_airplay: return Source.SOURCE.toName(sourceInt);
                case network_smb:return currentSong.SourceName;
                case renderer_spotifyconnect:return Source.SOURCE.toName(sourceInt);
                case renderer_tidalconnect:return Source.SOURCE.toName(sourceInt);
                case internet_spotify:return getString(R.string.spotify);
                case internet_tidal:return getString(R.string.tidal);
                case phoneshare:return Source.SOURCE.toName(sourceInt);
                case renderer_roonready:
                case bluetooth:
                case renderer_dlna: return Source.SOURCE.toName(sourceInt);
                case usb_source: return currentSong.SourceName;
                default:return "Home Screen";
            }

        }

        return super.getSourceTitle();
    }

    /**
     * The three scrolling rows are chained so that one scrolls at a time. When a row reports that
     * it stopped, the next overflowing row in the order artist → album → track → artist restarts,
     * and the row itself restarts if no other one overflows. Otherwise a row starts only if every
     * row before it in that order fits. For example, if the artist fits and album and track
     * overflow, album scrolls, then track, then album again.
     */
    public final void addMarqueeListeners() {
        if(mTextViewArtist !=null && mTextViewAlbum !=null && mTextViewTrack != null) {
            mTextViewArtist.setmMarqueeTextStopListener(new MarqueeStopListener() {
                @Override
                public void onMarqueeStop(boolean isStoped) {
                    if (isStoped){
                        if (mTextViewAlbum.isOverflowing()) {
                            mTextViewAlbum.restart();

                        } else if (mTextViewTrack.isOverflowing()) {
                            mTextViewTrack.restart();

                        } else if (mTextViewArtist.isOverflowing()) {
                            mTextViewArtist.restart();
                        }
                    } else {
                        if (mTextViewArtist.isOverflowing()){
                            mTextViewArtist.startMarquee();
                        }
                    }
                }
            });

            mTextViewAlbum.setmMarqueeTextStopListener(new MarqueeStopListener() {
                @Override
                public void onMarqueeStop(boolean isStoped) {
                    if (isStoped){
                        if (mTextViewTrack.isOverflowing()) {
                            mTextViewTrack.restart();

                        } else if (mTextViewArtist.isOverflowing()) {
                            mTextViewArtist.restart();

                        } else if (mTextViewAlbum.isOverflowing()){
                            mTextViewAlbum.restart();
                        }
                    } else {
                        if (!mTextViewArtist.isOverflowing()){
                            if(mTextViewAlbum.isOverflowing()) {
                                mTextViewAlbum.startMarquee();
                            }
                        }
                    }
                }
            });

            mTextViewTrack.setmMarqueeTextStopListener(new MarqueeStopListener() {
                @Override
                public void onMarqueeStop(boolean isStoped) {
                    if (isStoped){
                        if (mTextViewArtist.isOverflowing()) {
                            mTextViewArtist.restart();

                        } else if (mTextViewAlbum.isOverflowing()){
                            mTextViewAlbum.restart();

                        } else if (mTextViewTrack.isOverflowing()){
                            mTextViewTrack.restart();
                        }
                    } else {
                        if (!mTextViewArtist.isOverflowing()){
                            if (!mTextViewAlbum.isOverflowing()) {
                                if(mTextViewTrack.isOverflowing()) {
                                    mTextViewTrack.startMarquee();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from onPause. Clearing the listeners ends the chaining until addMarqueeListeners runs
     * again in onResume.
     */
    public final void removeMarqueeListeners() {
        if(mTextViewArtist !=null && mTextViewAlbum !=null && mTextViewTrack != null) {
            mTextViewArtist.setmMarqueeTextStopListener(null);
            mTextViewAlbum.setmMarqueeTextStopListener(null);
            mTextViewTrack.setmMarqueeTextStopListener(null);
        }
    }

    @Override
    public void onStart() {
        // Before the base start, a pending "add" action on the UPnP source shows the waiting
        // dialog. showWaitAddWindow returns early if one is already open.
        if (statusHolder.status.source.source == Source.SOURCE.network_upnp){
            LogUtil.d("PlayerFragment", "mAppContext.PlayAll_Add = " + statusHolder.addAction);
            if(statusHolder.addAction == SettingsHelper.AddAction.Add){
                showWaitAddWindow();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * For renderer and Bluetooth sources the back press is not consumed here and false is
     * returned. For other sources the fragment stack is refreshed and the press is consumed.
     */
    public BackPressListener backPressListener = new BackPressListener() {
        @Override
        public boolean onBackPressed() {
            LogUtil.d("PlayerFragment", "onBackPressed");
            switch (statusHolder.status.source.source) {
                case renderer_roonready:
                case renderer_airplay:
                case renderer_dlna:
                case bluetooth:
                case renderer_spotifyconnect:
                case renderer_tidalconnect:

                    return false;
            }
            if (fragmentManager != null) {
                fragmentManager.refresh();
            }
            return true;
        }

        @Override
        public boolean onTitleClicked() {
            // In song mode, tapping the title switches the player to the song's own source when
            // that source differs from the active one and has a URI. Only then is true returned,
            // marking the tap as handled.
            if (statusHolder.isSongMode() && currentSong != null) {
                Source currentSong_source = currentSong.mSource;
                if(currentSong_source.source != statusHolder.status.source.source && !TextUtils.isEmpty(currentSong_source.uri)){
                    mpd.SetSource(currentSong.mSource.uri);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onPause() {
        LogUtil.d("PlayerFragment", "onPause");
        super.onPause();
        // Teardown mirrors onResume: the back-press listener is removed and any open colour-wheel,
        // equalizer or info popup is dismissed. The marquees are stopped, and then their chain
        // listeners are cleared.
        fragmentManager.removeOnBackPressedListener(backPressListener);
        if (colorWheelWindow != null && colorWheelWindow.isShowing()) {
            colorWheelWindow.dismiss();
        }
        
        if (equalizerWindow != null && equalizerWindow.isShowing()) {
            equalizerWindow.dismiss();
        }
        
        if (infoWindow != null && infoWindow.isShowing()) {
            infoWindow.dismiss();
        }
        
        mTextViewArtist.stopMarquee();
        mTextViewTrack.stopMarquee();
        mTextViewAlbum.stopMarquee();
        removeMarqueeListeners();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("PlayerFragment", "onDestroy");
        // Frees the last cover bitmap taken from the cache in the readCovers reply.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Three broadcast actions arrive here: command replies carrying CMD and RESULT, plain
        // status pushes, and idle events that name what changed on the player.
        String action = intent.getAction();
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(action)){
            int cmd = intent.getIntExtra("CMD", 0);
            boolean result = intent.getBooleanExtra("RESULT", false);
            switch(cmd) {
                case Mpdp.CMD_status:
                    Status status = (Status) intent.getSerializableExtra("STATUS");
                    updatePlaybackStatus(status);
                    break;
                case Mpdp.CMD_current_song:
                    LogUtil.d("PlayerFragment", String.format("receive from currentSong"));
                    // The received song replaces currentSong, which the click handlers and the
                    // getSource methods read. When the song has an AlbumUri, updateSongInfo loads
                    // the cover through Glide; without one, the cover comes from the cache or from
                    // the player below.
                    currentSong = (Song) intent.getSerializableExtra("CURRENT_SONG");

                    Song song = currentSong;
                    updateSongInfo(song);

                    if (song != null && TextUtils.isEmpty(song.AlbumUri)){
                        // The resolved source ordinal is matched against the listed case values.
                        // The first case resets the Qobuz cover and returns. The 29/28 pair always
                        // requests the cover from the player, the listed group falls through to
                        // the cache lookup, and any other value shows the placeholder.
                        Source.SOURCE source = NetworkUtils.resolveSource(song, statusHolder.status.source.source);
                        // cases are Source.SOURCE ordinals
                        switch(source.ordinal()) {
                            case Mpdp.CMD_pause_in_bar:
                                if(mImageViewCovers_qobuz != null) {
                                    mImageViewCovers_qobuz.setImageResource(R.drawable.no_cover_art);
                                }
                                return;
                            case Mpdp.CMD_set_playmode:
                            case 8:
                            case 9:
                            case Mpdp.CMD_play:
                            case Mpdp.CMD_stop:
                            case 19:
                            case Mpdp.CMD_set_volume:
                            case 7:
                            case 27:
                                break;
                            case 29:
                            case 28:
                                mpd.readCovers(song.file, -2);
                                return;
                            default:
                                if (mImageViewCovers != null) {
                                    mImageViewCovers.setImageResource(R.drawable.no_cover_art);
                                }
                                return;
                        }
                        // The cache key is statusHolder's current-song file plus "_big". On a
                        // cache miss the cover is requested with position -2, which the readCovers
                        // reply below accepts.
                        Bitmap bitmap = ACache.get(getActivity()).getAsBitmap(statusHolder.currentSong.file+"_big");
                        if(bitmap != null) {
                            mImageViewCovers.setImageBitmap(bitmap);
                        } else {
                            mpd.readCovers(song.file, -2);
                        }
                    }
                    break;
                case Mpdp.CMD_set_src:
                    if (result) {
                        // A successful source switch, like a dms_SRC idle event, moves tipHideTime
                        // 5 seconds ahead. During that window the SRC label shows the SRC mode
                        // instead of the rate.
                        tipHideTime = System.currentTimeMillis() + TIME_5000MS;
                    }
                    break;
                case Mpdp.CMD_get_readCovers:
                    Cover coverList = (Cover) intent.getSerializableExtra("keyreadcovers");
                    if(coverList != null) {
                        LogUtil.d("PlayerFragment", String.format("receive from CMD_get_readCovers ") + coverList.position);
                    }
                    // Only replies with position -1 or -2, or with no payload, are handled here;
                    // all others are ignored.
                    if (coverList != null && coverList.position != -1 && coverList.position != -2) {
                        break;
                    }

                    // A reply naming a file other than statusHolder's current song is dropped, so
                    // a late reply cannot paint the previous track's cover.
                    if (coverList != null && !TextUtils.isEmpty(coverList.file) && statusHolder.currentSong != null && !TextUtils.isEmpty(statusHolder.currentSong.file) && !statusHolder.currentSong.file.equals(coverList.file)) {
                        break;
                    }

                    // The bitmap is read from ACache, keyed by the reply's file or, when that is
                    // empty, by the current song's file. The bitmap held before is recycled, and
                    // the new one is kept in coverBitmap. A cache miss, a failed result or an
                    // empty payload shows the placeholder.
                    if (result && coverList != null && coverList.dataLength > 0){
                        if (statusHolder.currentSong != null){
                            Bitmap bitmap = null;
                            LogUtil.d("PlayerFragment", "coverList.file = " + coverList.file);
                            if (!TextUtils.isEmpty(coverList.file)){
                                bitmap = ACache.get(getActivity()).getAsBitmap(coverList.file);
                            } else {
                                bitmap = ACache.get(getActivity()).getAsBitmap(statusHolder.currentSong.file);
                            }
                            LogUtil.d("PlayerFragment", "bitmap = " + bitmap);
                            if(bitmap != null) {
                                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                                    coverBitmap.recycle();
                                    coverBitmap = null;
                                }
                                LogUtil.d("PlayerFragment", "mBitmapCoverImage CMD_get_readCovers");
                                mImageViewCovers.setImageBitmap(bitmap);
                                coverBitmap = bitmap;
                            } else {
                                mImageViewCovers.setImageResource(R.drawable.no_cover_art);
                            }
                        }
                    } else {
                        mImageViewCovers.setImageResource(R.drawable.no_cover_art);
                    }
                    break;
                case Mpdp.CMD_get_eq_base_info:
                    // Only a reply requested by Btn_eq opens the equalizer popup. The flag is
                    // cleared first, so a second reply does not open another popup.
                    if (waitingEqBase) {
                        waitingEqBase = false;
                        Equalizer eqBaseinfo = (Equalizer) intent.getSerializableExtra("EQBASEINFO");
                        showEqualizerWindow(Btn_eq,eqBaseinfo);
                    }
                    break;
                // Play and pause replies set the play button directly and start the delayMs hold,
                // so status updates do not change it during that time.
                case Mpdp.CMD_play:
                    mBtnPlay.setBackgroundResource(R.drawable.player_play);
                    blockUntilMs = System.currentTimeMillis() + delayMs;
                    break;
                case Mpdp.CMD_pause:
                    mBtnPlay.setBackgroundResource(R.drawable.player_pause);
                    blockUntilMs = System.currentTimeMillis() + delayMs;
                    break;
                case Mpdp.CMD_seek:
                    // After a seek reply the player is told to play, so seeking while paused also
                    // resumes playback.
                    mpd.play();
                    break;
                case Mpdp.CMD_soundqualityNext:
                    // A quality reply updates the stored settings that updatePlaybackStatus shows.
                    // Text is upper-cased and stored as the Spotify bitrate, or as the Tidal
                    // quality after mapQualityLabel. Without text, a nonzero Qobuz format id is
                    // stored.
                    InternetSoundquality soundquality = (InternetSoundquality) intent.getSerializableExtra("SOUNDQUALITYNEXT");
                    if(soundquality != null){
                        Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                        if (!TextUtils.isEmpty(soundquality.soundQuality)){
                            LogUtil.d("PlayerFragment", "soundquality.soundQuality = " + soundquality.soundQuality);
                            if (source == Source.SOURCE.internet_spotify){
                                appSettings.setSpotifyBitrate(soundquality.soundQuality.toUpperCase());
                            } else if (source == Source.SOURCE.internet_tidal){
                                appSettings.setTidalSoundQuality(NetworkUtils.mapQualityLabel(soundquality.soundQuality.toUpperCase()));
                            }
                        } else {
                            if (source == Source.SOURCE.internet_qobuz) {
                                if (soundquality.format_id != 0) {
                                    appSettings.setQobuzSoundQuality(String.valueOf(soundquality.format_id));
                                }
                            }
                        }
                    }
                    break;
                case Mpdp.CMD_sticker_get:
                    Sticker msticker = (Sticker) intent.getSerializableExtra("STICKER");
                    if (msticker != null) {
                        LogUtil.d("PlayerFragment", "msticker.name = " + msticker.name + " value = " + msticker.value);
                    }
                    // A dmsskin reply sets the next skin in the cycle normal → highcontrast →
                    // concise → normal, and an unknown value changes nothing. A soundQuality
                    // sticker updates both the stored Tidal quality and the label.
                    if (msticker != null && !TextUtils.isEmpty(msticker.value)) {
                        if (msticker.name.equals("dmsskin")) {
                            if (msticker.value.equals("normal")) {
                                mpd.sticker_set("dmsskin","dmsskin","highcontrast");                    
                            } else if (msticker.value.equals("highcontrast")) {
                                mpd.sticker_set("dmsskin","dmsskin","concise");                    
                            } else if (msticker.value.equals("concise")){
                                mpd.sticker_set("dmsskin","dmsskin","normal");                    
                            }
                        } else if (msticker.name.equals("soundQuality")){
                            String soundQuality= NetworkUtils.mapQualityLabel(msticker.value.toUpperCase());
                            appSettings.setTidalSoundQuality(soundQuality);
                            mTextViewSampleRate.setText(soundQuality);
                        }
                    }
                    break;
            }
        } else if ("com.minelix.dms500.mpc.MPD_STATUS".equals(action)){
            Status status = (Status) intent.getSerializableExtra("STATUS");
            updatePlaybackStatus(status);
        } else if ("com.minelix.dms500.mpc.MPD_IDLE".equals(action)){
            String idle_event = intent.getStringExtra("IDLE_EVENT");
            LogUtil.d("PlayerFragment", "idle event = " + idle_event);
            // dms_SRC restarts the 5-second tip window. sound_quality asks for the current
            // quality, and album_uri requests the current song again so the cover and text are
            // refreshed.
            if("dms_SRC".equals(idle_event)){
                LogUtil.d("PlayerFragment", "dms_SRC");
                tipHideTime = System.currentTimeMillis() + TIME_5000MS;
            } else if (idle_event.equals("sound_quality")) {
                Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
                mpd.soundqualityNext(source,"");
            } else if ("album_uri".equals(idle_event)){
                mpd.currentSong();
            }
        }
    }

    /**
     * A null status resets the icon to none. updatePlayModeIcon also writes the playMode field, so
     * the repeat button's cycle starts from the device's mode.
     */
    public void syncPlayModeFromStatus(Status status) {
        if (status == null) {
            updatePlayModeIcon(Mpdp.Playmode.none);
        } else {
            updatePlayModeIcon(status.playmode);
        }
    }

    public final void updateSongInfo(Song song) {
        // Without a song nothing is changed, and the previous text stays in place.
        if (song == null) return;


        // Each new song on a streaming source asks for its current quality, and the reply is
        // handled under CMD_soundqualityNext.
        Source.SOURCE source = NetworkUtils.resolveSource(song, statusHolder.status.source.source);

        switch (source){
            case internet_spotify:
            case internet_qobuz:
            case internet_tidal:
                mpd.soundqualityNext(source,"");
                break;
            default:
                break;
        }
        // internet_vtuner hides the artist and track rows and puts the song title in the album
        // row. Roon uses the three_line fields, with empty strings where they are missing. Other
        // sources prefer AlbumArtist, then artist, then a placeholder.
        if (source == Source.SOURCE.internet_vtuner){
            mTextViewArtist.setVisibility(View.INVISIBLE);
            mTextViewTrack.setVisibility(View.INVISIBLE);
        } else {
            mTextViewArtist.setVisibility(View.VISIBLE);
            mTextViewTrack.setVisibility(View.VISIBLE);
        }
        if (source == Source.SOURCE.renderer_roonready) {
            if (!TextUtils.isEmpty(song.three_line_subtitle)) {
                mTextViewArtist.setText(song.three_line_subtitle);
            } else {
                mTextViewArtist.setText("");
            }

            if (!TextUtils.isEmpty(song.three_line_subsubtitle)) {
                mTextViewAlbum.setText(song.three_line_subsubtitle);
            } else {
                mTextViewAlbum.setText("");
            }
            mTextViewAlbum.setTextColor(getResources().getColor(R.color.color_ffffff));

            if (!TextUtils.isEmpty(song.three_line_title)) {
                mTextViewTrack.setText(song.three_line_title);
            } else {
                mTextViewTrack.setText("");
            }
        } else {
            if (!TextUtils.isEmpty(song.AlbumArtist)){
                mTextViewArtist.setText(song.AlbumArtist);
            } else if (!TextUtils.isEmpty(song.artist)) {
                mTextViewArtist.setText(song.artist);
            } else {
                mTextViewArtist.setText(getResources().getString(R.string.artist_no_name));
            }
            if (source == Source.SOURCE.internet_vtuner){
                mTextViewAlbum.setText(song.getTitle());
                mTextViewAlbum.setTextColor(getResources().getColor(R.color.radio_title_text));
            } else {
                if (!TextUtils.isEmpty(song.album)) {
                    mTextViewAlbum.setText(song.album);
                } else {
                    mTextViewAlbum.setText(getResources().getString(R.string.unknown_album));
                }
                mTextViewAlbum.setTextColor(getResources().getColor(R.color.color_ffffff));
            }
            mTextViewTrack.setText(song.getTitle());
        }
        // Without an MQA tag the file-type label shows the format: "OGG" for Spotify sources,
        // hidden for Roon, and the file suffix otherwise. internet_vtuner adds bandwidth, for
        // example "MP3 128kbps". With no suffix the previous text stays.
        if (TextUtils.isEmpty(song.MQA)){
            mTextViewMQA.setVisibility(View.GONE);
            mMQALogo.setVisibility(View.GONE);
            mTextViewFileType.setVisibility(View.VISIBLE);
            if (source == Source.SOURCE.internet_spotify ||
                    source == Source.SOURCE.renderer_spotifyconnect){
                mTextViewFileType.setText("OGG");
            } else if (source == Source.SOURCE.renderer_roonready){
                mTextViewFileType.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(song.filePostfix)) {
                if (source == Source.SOURCE.internet_vtuner) {
                    if(song.BandWidth != null && !song.BandWidth.isEmpty()) {
                        mTextViewFileType.setText(song.filePostfix + " " + song.BandWidth + "kbps");
                    } else {
                        mTextViewFileType.setText(song.filePostfix);
                    }
                } else {
                    mTextViewFileType.setText(song.filePostfix);
                }
            }
            mTextViewFileType.setTextColor(getResources().getColor(R.color.theme_green));
            layout_rate.setVisibility(View.VISIBLE);
            layout_mqa_rate.setVisibility(View.GONE);
            btn_colorwheel_mqa.setVisibility(View.GONE);
        } else {
            // With an MQA tag, capable devices show the badge images and hide the text label,
            // while other devices show a badge and a text label. Tags are compared upper-cased
            // against the three constants, and on a device that is not capable an unmatched tag
            // falls back to the plain format label. Either way the MQA rate layout replaces the
            // normal one.
            if (statusHolder.isMqaCapable()) {
                mTextViewMQA.setVisibility(View.VISIBLE);
                mMQALogo.setVisibility(View.VISIBLE);
                mTextViewFileType.setVisibility(View.GONE);
                if (song.MQA.toUpperCase().equals(MQA_TYPE_MQA)){
                    mTextViewMQA.setImageResource(R.drawable.mqa_logo);
                } else if (song.MQA.toUpperCase().equals(MQASTUDIOSIG_TYPE_MQA)){
                    mTextViewMQA.setImageResource(R.drawable.mqa_studio);
                } else if (song.MQA.toUpperCase().equals(MQA_TYPE_MQA_CORE)){
                    mTextViewMQA.setImageResource(R.drawable.mqa_core);
                }
            } else {
                mMQALogo.setVisibility(View.GONE);
                mTextViewFileType.setVisibility(View.VISIBLE);
                if (song.MQA.toUpperCase().equals(MQA_TYPE_MQA)){
                    mTextViewMQA.setImageResource(R.drawable.mqa_logo);
                    mTextViewMQA.setVisibility(View.VISIBLE);
                    mTextViewFileType.setText("MQA");
                    mTextViewFileType.setTextColor(getResources().getColor(R.color.white));
                } else if (song.MQA.toUpperCase().equals(MQASTUDIOSIG_TYPE_MQA)){
                    mTextViewMQA.setVisibility(View.VISIBLE);
                    mTextViewMQA.setImageResource(R.drawable.mqa_studio);
                    mTextViewFileType.setText("MQA.");
                    mTextViewFileType.setTextColor(getResources().getColor(R.color.white));
                } else if (song.MQA.toUpperCase().equals(MQA_TYPE_MQA_CORE)){
                    mTextViewMQA.setVisibility(View.VISIBLE);
                    mTextViewMQA.setImageResource(R.drawable.mqa_core);
                    mTextViewFileType.setText("MQA");
                    mTextViewFileType.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mTextViewMQA.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(song.filePostfix)) {
                        if (source == Source.SOURCE.internet_vtuner) {
                            if(song.BandWidth != null && !song.BandWidth.isEmpty()) {
                                mTextViewFileType.setText(song.filePostfix + " " + song.BandWidth + "kbps");
                            } else {
                                mTextViewFileType.setText(song.filePostfix);
                            }
                        } else {
                            mTextViewFileType.setText(song.filePostfix);
                        }
                    }
                    mTextViewFileType.setTextColor(getResources().getColor(R.color.theme_green));
                }
            }
            layout_rate.setVisibility(View.GONE);
            layout_mqa_rate.setVisibility(View.VISIBLE);
            btn_colorwheel_mqa.setVisibility(View.VISIBLE);

        }

        // Qobuz songs use the flip card instead of the plain cover. The back-face text scrolls
        // back to the top for each song, and a song with no text flips the card back to the front.
        if (source == Source.SOURCE.internet_qobuz){
            if(mQobuzInfo != null) {
                if(!isFlipped) {
                    mQobuzInfo.setVisibility(View.INVISIBLE);
                } else {
                    mQobuzInfo.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(song.Name)) {
                    mQobuzInfo.scrollTo(0, 0);
                    mQobuzInfo.setText(Html.fromHtml(song.Name));
                } else {
                    mQobuzInfo.setText("");
                    if(isFlipped) {
                        flipCard();
                    }
                }
            }
            mFlContainer.setVisibility(View.VISIBLE);
            layout_cover.setVisibility(View.GONE);
        } else {
            mFlContainer.setVisibility(View.GONE);
            layout_cover.setVisibility(View.VISIBLE);
        }

        // On older devices Btn_eq is the flip button, so it is shown only for Qobuz; INVISIBLE
        // keeps its layout space.
        if (!statusHolder.isNewDevice()){
            if (source == Source.SOURCE.internet_qobuz) {
                Btn_eq.setVisibility(View.VISIBLE);
            } else {
                Btn_eq.setVisibility(View.INVISIBLE);
            }
        }
        
        // Reset marquee state on track change
        hideCountdown = 0;
        mTextViewArtist.stopMarquee();
        mTextViewTrack.stopMarquee();
        mTextViewAlbum.stopMarquee();
        // Restarting the artist row starts the chain from the top, and addMarqueeListeners hands
        // the turn on from there.
        mTextViewArtist.restart();

        // In song mode the title bar follows the song, and an icon URI is preferred over a
        // drawable id.
        if (statusHolder.isSongMode()){
            if (titleBarManager != null) {
                titleBarManager.setTitle(getSourceTitle());
                if (!TextUtils.isEmpty(getSourceImageUri())) {
                    LogUtil.d("PlayerFragment", "setSourceImage uri=" + getSourceImageUri());
                    titleBarManager.setHint(getSourceImageUri());
                } else {
                    LogUtil.d("PlayerFragment", "setSourceImage id=" + getSourceImageResId());
                    titleBarManager.setTitleResId(getSourceImageResId());
                }
            }
        }
        // Both cover views load from AlbumUri through Glide and show the placeholder while the
        // image loads.
        if(!TextUtils.isEmpty(song.AlbumUri)) {
            LogUtil.d("PlayerFragment", "song.AlbumUri = " + song.AlbumUri);
            if (mImageViewCovers != null) {
                ((RequestBuilder) Glide.with(getActivity())
                        .load(song.AlbumUri)
                        .placeholder(R.drawable.no_cover_art))
                        .into(mImageViewCovers);
            }
            if(mImageViewCovers_qobuz != null) {
                ((RequestBuilder) Glide.with(getActivity())
                        .load(song.AlbumUri)
                        .placeholder(R.drawable.no_cover_art))
                        .into(mImageViewCovers_qobuz);
            }
        }
    }

    public final void updatePlaybackStatus(Status status){
        // Search is hidden before the null check, so it is hidden even when the status is null.
        titleBarManager.setSearchVisible(false);
        if (status == null) return;

        Source.SOURCE source = NetworkUtils.resolveSource(currentSong,statusHolder.status.source.source);
        // The timing, quality and rate labels are filled only while playing or paused; any other
        // state clears them below.
        if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY ||
                status.getPlayState()  == Status.PlayState.MPD_STATE_PAUSE) {
            mTextViewCurTime.setText(NetworkUtils.formatDuration(status.elapsedTime));
            if (status.totalTime > 0) {
                mTextViewTotalTime.setText(NetworkUtils.formatDuration(status.totalTime));
            } else {
                mTextViewTotalTime.setText("0:00");
            }

            if (source == Source.SOURCE.internet_spotify){
                mTextViewSampleRate.setText(appSettings.getSpotifyBitrate());
                mTextViewSampleRate.setTextColor(getResources().getColor(R.color.sample_rate_text));
            } else if (source == Source.SOURCE.internet_tidal){
                mTextViewSampleRate.setText(appSettings.getTidalSoundQuality());
                mTextViewSampleRate.setTextColor(getResources().getColor(R.color.sample_rate_text));
            } else if (source == Source.SOURCE.internet_qobuz){
                // For Qobuz with SRC in bypass, the stored format picks the label: "27" gives "24
                // Bit" and "5" gives "16 Bit". Otherwise the bit depth is formatted from the
                // status.
                if(appSettings.getQobuzSoundQuality().equals("27")
                        && status.src == Src.SRC.SRC_bypass) {
                    mTextViewSampleRate.setText("24 Bit");
                } else if(appSettings.getQobuzSoundQuality().equals("5")
                        && status.src == Src.SRC.SRC_bypass) {
                    mTextViewSampleRate.setText("16 Bit");
                } else {
                    mTextViewSampleRate.setText(AppUtil.formatBitDepth(status));
                }
                mTextViewSampleRate.setTextColor(getResources().getColor(R.color.sample_rate_text));
            } else {
                mTextViewSampleRate.setText(AppUtil.formatBitDepth(status));

                // For other sources the label turns purple when the output bits are missing or
                // differ from the input bits.
                if (TextUtils.isEmpty(status.getOutputBits()) || !status.getOutputBits().equals(status.getBits())){
                    mTextViewSampleRate.setTextColor(getResources().getColor(R.color.theme_purple));
                } else {
                    mTextViewSampleRate.setTextColor(getResources().getColor(R.color.sample_rate_text));
                }
            }
            // A rate that starts with a digit gets a kHz unit, so "44.1" becomes "Rate:44.1 kHz".
            // A rate that does not start with a digit is shown as received.
            if (status.rate.length() > 0 && status.rate.charAt(0) >= '0' && status.rate.charAt(0) <= '9') {
                mTextViewInputRate.setText(String.format("Rate:"+"%s kHz", status.rate));
                mTextView_mqa_rate.setText(String.format("Original Sample Rate:"+"%s kHz", status.rate));
            } else {
                mTextViewInputRate.setText(String.format("Rate:"+"%s", status.rate));
                mTextView_mqa_rate.setText(String.format("Original Sample Rate:"+"%s", status.rate));
            }
            // A new song id starts the 5-second tip window, closes the info popup and sets
            // hideCountdown to 6. The decrement below runs in the same call, so five more status
            // updates must pass before another id change is acted on, unless updateSongInfo resets
            // the counter first.
            if (lastSongId != status.songid && hideCountdown == 0) {
                tipHideTime = System.currentTimeMillis() + TIME_5000MS;
                lastSongId = status.songid;
                hideCountdown = 6;
                if (infoWindow != null && infoWindow.isShowing()) {
                    infoWindow.dismiss();
                }
            }
            if (hideCountdown > 0) {
                hideCountdown -= 1;
            }
            // The seek bar's maximum follows the track length, in the same units as elapsedTime,
            // and is reset only when the total changes.
            if (lastTotalTime != status.totalTime) {
                lastTotalTime = status.totalTime;
                mSeekBarPlayTime.setMax(lastTotalTime);
            }
            syncPlayModeFromStatus(status);

            if (source == Source.SOURCE.internet_vtuner){
                mSeekBarPlayTime.setEnabled(false);
            } else {
                int activeOrdinal = statusHolder.status.source.source.ordinal();
                // Seeking stays off for ordinals 16, 28 and 5 and for internet_vtuner. The thumb
                // is not moved while the user is dragging it.
                mSeekBarPlayTime.setEnabled(activeOrdinal != 16 && activeOrdinal != 28 && activeOrdinal != 5);
                if (!isSeeking) {
                    mSeekBarPlayTime.setProgress(status.elapsedTime);
                }
                mSeekBarPlayTime.setSecondaryProgress(status.buffered);
            }
            
            // After the tip window, a bypassed SRC shows the input rate. During the window, or
            // whenever SRC is not bypassed, the label names the SRC mode.
            if (System.currentTimeMillis() > tipHideTime && status.src == Src.SRC.SRC_bypass) {
                if (status.rate.length() > 0 && status.rate.charAt(0) >= '0' && status.rate.charAt(0) <= '9'){
                    mTextViewUpsample.setText(String.format("SRC:"+"%s kHz", status.rate));
                } else {
                    mTextViewUpsample.setText(String.format("SRC:"+"%s", status.rate));
                }
            } else {
                mTextViewUpsample.setText(String.format("SRC:"+"%s", Src.SRC.toString(status.src)));
            }
            // For internet_vtuner, the bandwidth from the status replaces the label set by
            // updateSongInfo, for example "MP3 320kbps".
            if (source == Source.SOURCE.internet_vtuner && !TextUtils.isEmpty(status.BandWidth) && currentSong != null) {
                mTextViewFileType.setText(currentSong.filePostfix + " " + status.BandWidth + "kbps");
            }
        } else {
            mTextViewCurTime.setText("0:00");
            mTextViewTotalTime.setText("0:00");
            mTextViewSampleRate.setText(null);
            mTextViewInputRate.setText(null);
            syncPlayModeFromStatus((Status)null);
            mTextViewUpsample.setText(null);
            mTextViewFileType.setText(null);
            mSeekBarPlayTime.setProgress(0);
            mSeekBarPlayTime.setSecondaryProgress(0);
            lastSongId = -1;
            // An empty queue closes the player screen, except on DLNA. The return skips the
            // play-button, volume and counter updates below.
            if(status.playlistlength == 0 && status.source.source != Source.SOURCE.renderer_dlna) {
                removeChildFragment(this);
                return;
            } else {
                mImageViewCovers.setImageResource(R.drawable.no_cover_art);
                mImageViewCovers_qobuz.setImageResource(R.drawable.no_cover_art);
                mTextViewMQA.setVisibility(View.GONE);
                mMQALogo.setVisibility(View.GONE);
                layout_mqa_rate.setVisibility(View.GONE);
                layout_rate.setVisibility(View.VISIBLE);
            }
        }

        // The play-button state from status is applied only after blockUntilMs, so an icon set by
        // a tap or a command reply holds for delayMs (1000 ms). AirPlay and Bluetooth get grey
        // icons.
        if (System.currentTimeMillis() > blockUntilMs) {
            if (status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE) {
                Source.SOURCE playerSource = statusHolder.status.source.source;
                if (playerSource == Source.SOURCE.renderer_airplay || playerSource == Source.SOURCE.bluetooth) {
                    mBtnPlay.setBackgroundResource(R.drawable.player_play_grey);
                } else {
                    mBtnPlay.setBackgroundResource(R.drawable.player_play);
                }
                
            } else if (status.getPlayState() == Status.PlayState.MPD_STATE_PLAY) {
                Source.SOURCE playerSource = statusHolder.status.source.source;
                if (playerSource == Source.SOURCE.renderer_airplay || playerSource == Source.SOURCE.bluetooth) {
                    mBtnPlay.setBackgroundResource(R.drawable.player_pause_grey);
                } else {
                    mBtnPlay.setBackgroundResource(R.drawable.player_pause);
                }
                
            } else if (status.getPlayState() == Status.PlayState.MPD_STATE_STOP) {
                mBtnPlay.setBackgroundResource(R.drawable.player_play);
            }
        }

        // The mute icon and isMuted follow the status flag whenever they differ.
        if (isMuted != status.mute) {
            setMuteState(status.mute);
        }

        // The status volume is applied only when no drag is running, and it is skipped once after
        // a release. The model check picks the scale: the named model takes the raw value, and any
        // other model converts decibels, so "-10" gives 177.
        if (!isVolumeDragging) {
            if (!ignoreVolumeUpdate) {
                if (!TextUtils.isEmpty(statusHolder.deviceInfo.product) && statusHolder.deviceInfo.product.equals(getString(R.string.model_dms500fx))) {
                    mSeekBarVolume.setProgress(status.volume);
                }else {
                    mSeekBarVolume.setProgress((int) ((Float.valueOf(status.volume_db) + 98.5) * 2.0));
                }
            } else ignoreVolumeUpdate = false;
        } else {
            LogUtil.d("PlayerFragment", "mDargingVolume");
        }

        // The counter is 1-based, so position 0 of 12 reads "1/12". It is rewritten only when the
        // position or the length changes.
        if (status.pos != lastTrackPos || status.playlistlength != playlistLength) {
            lastTrackPos = status.pos;
            playlistLength = status.getPlaylistLength();
            mTextViewCurTrack.setText(String.format("%d/%d", status.pos + 1, status.getPlaylistLength()));
        }

        if (!TextUtils.isEmpty(status.error) && (status.errorCode == 53)
                && (status.getPlayState() == Status.PlayState.MPD_STATE_PAUSE)){
            LogUtil.d("PlayerFragment", "error = " + status.error);
        }
    }

    /**
     * Keeps isMuted in step with the icon. Both the volume release handler and status updates call
     * this.
     */
    public void setMuteState(boolean mute) {
        LogUtil.d("PlayerFragment", "mute=" + mute );
        if (mute) {
            btn_VolumeDown.setImageResource(R.drawable.player_volume_mute);

        } else {
            btn_VolumeDown.setImageResource(R.drawable.player_volume_down);
        }
        isMuted = mute;
    }

    /**
     * A new popup is created for each reply and kept in equalizerWindow so onPause can dismiss it.
     */
    public final void showEqualizerWindow(View v, Equalizer eqBaseinfo) {
        equalizerWindow = new EqualizerPopup(getActivity(),eqBaseinfo);
        equalizerWindow.showAtLocation(v, Gravity.LEFT|Gravity.BOTTOM, 0, 0);
    }

    /**
     * MQA tag values that updateSongInfo compares with the upper-cased song.MQA; the studio
     * variant differs only by a trailing dot.
     */
    public static final String MQA_TYPE_MQA = "MQA";
    public static final String MQASTUDIOSIG_TYPE_MQA = "MQA.";
    public static final String MQA_TYPE_MQA_CORE = "MQA_CORE";
    /**
     * Minimum difference, in slider steps, between volume values sent during a drag. Smaller moves
     * wait for a larger one or for the release.
     */
    private static final int DIFFVALUE = 5;
    /**
     * Delay in milliseconds before onResume asks for the current song.
     */
    private static final long MSG_READ_DELAY = 300;
    /**
     * Last volume sent during the current drag. It is reset to the starting position when a drag
     * begins.
     */
    public int sendVolmeProgress;
    /**
     * Until this time, status updates may not change the play button. It is set to now plus
     * delayMs after play, pause, seek, volume and play-mode actions.
     */
    public long blockUntilMs;
    public int delayMs = 1000;
    /**
     * Holds the device's play mode. updatePlayModeIcon writes it, and the repeat button reads it
     * to pick the next mode.
     */
    public Mpdp.Playmode playMode = Mpdp.Playmode.none;
    /**
     * Last queue position and length shown; the counter label is rewritten only when either of
     * them changes.
     */
    public int lastTrackPos;
    public int playlistLength;
    public Song currentSong;
    public Bitmap coverBitmap = null;
    /**
     * Song id from the last playing status. A stop sets it to -1, so the next play counts as a new
     * song.
     */
    public int lastSongId = -1;
    /**
     * Counts down status updates after a song change; while it is nonzero, further id changes are
     * not treated as new songs.
     */
    public int hideCountdown = 0;
    public int lastTotalTime = 0;
    /**
     * isSeeking and isVolumeDragging stop status updates from moving a slider the user is holding.
     */
    public boolean isSeeking = false;
    public boolean isVolumeDragging = false;
    public boolean isMuted = false;
    /**
     * Makes updatePlaybackStatus skip one status volume after a volume drag ends.
     */
    public boolean ignoreVolumeUpdate = false;
    public boolean waitingEqBase = false;
    /**
     * Until this time, the SRC label shows the SRC mode instead of the rate. The starting value of
     * 0 means the window has already passed.
     */
    public long tipHideTime = 0;
    private static final long TIME_5000MS = 5000L;
    public PopupWindow infoWindow;

    /**
     * Sets the icon and this.playMode together, so taps and status agree. AirPlay and Bluetooth
     * show grey variants.
     */
    public void updatePlayModeIcon(Mpdp.Playmode playMode) {
        Source.SOURCE source = statusHolder.status.source.source;
        if (source == Source.SOURCE.renderer_airplay || source == Source.SOURCE.bluetooth) {
            switch (playMode) {
                case none:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_none);
                    this.playMode = Mpdp.Playmode.none;
                    break;
                case single:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_single_grey);
                    this.playMode = Mpdp.Playmode.single;
                    break;
                case shuffle:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_shuffle_grey);
                    this.playMode = Mpdp.Playmode.shuffle;
                    break;
                case all:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_all_grey);
                    this.playMode = Mpdp.Playmode.all;
                    break;
                case sequence:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_sequence_grey);
                    this.playMode = Mpdp.Playmode.sequence;
                    break;
                default:
                    break;
            }
        } else {
            switch (playMode) {
                case none:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_none);
                    this.playMode = Mpdp.Playmode.none;
                    break;
                case single:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_single);
                    this.playMode = Mpdp.Playmode.single;
                    break;
                case shuffle:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_shuffle);
                    this.playMode = Mpdp.Playmode.shuffle;
                    break;
                case all:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_all);
                    this.playMode = Mpdp.Playmode.all;
                    break;
                case sequence:
                    mImageViewRepeatMode.setImageResource(R.drawable.playmode_sequence);
                    this.playMode = Mpdp.Playmode.sequence;
                    break;
                default:
                    break;
            }
        }

    }

    public void showWaitAddWindow() {
        LogUtil.d("PlayerFragment", "showWaitAddWindow");
        // At most one waiting dialog is shown. The destroy listener clears waitAddDialog, so the
        // next call can open a new one.
        if (waitAddDialog != null && !waitAddDialog.isDismissed()) {
            LogUtil.d("PlayerFragment", "showWaitAddWindow is show");
            return;
        }

        waitAddDialog = new AddingDialogFragment();
        waitAddDialog.show(getFragmentManager(), "updateDialog");
        waitAddDialog.setOnInsideDestroyListener(new InsideDestroyListener() {
            @Override
            public void onInsideDestroy() {
                waitAddDialog = null;
            }
        });
    }

    /**
     * Null when no waiting dialog is open.
     */
    public AddingDialogFragment waitAddDialog = null;

}
