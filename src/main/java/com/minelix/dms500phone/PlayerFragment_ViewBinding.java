/*
 * Connects the player fragment's fields to views under the fragment's root and releases them on
 * unbind. The constructor resolves each id within the given source view, so ids such as
 * bar_playtime, btn_play, btn_next and btn_prev can also appear in the activity's binding without
 * clashing, as long as each lookup starts from its own root. Each typed lookup requires the found
 * view to be of the stated class, or construction fails. Afterwards the fragment can use every
 * bound field without null checks until unbind, which clears target first so it can run only once.
 */
package com.minelix.dms500phone;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minelix.dms500phone.view.MarqueeText;

public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; null means the bindings are gone and
   * unbind must not run again.
   */
  public PlayerFragment target;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    // The three text fields for artist, album and track must be MarqueeText views in the layout; a
    // plain TextView with one of these ids fails the typed lookup.
    target.mTextViewArtist = Utils.findRequiredViewAsType(source, R.id.item_artist, "field 'mTextViewArtist'", MarqueeText.class);
    target.mTextViewAlbum = Utils.findRequiredViewAsType(source, R.id.item_album, "field 'mTextViewAlbum'", MarqueeText.class);
    target.mTextViewTrack = Utils.findRequiredViewAsType(source, R.id.item_track, "field 'mTextViewTrack'", MarqueeText.class);
    target.mTextViewCurTrack = Utils.findRequiredViewAsType(source, R.id.item_cur_track, "field 'mTextViewCurTrack'", TextView.class);
    target.mTextViewCurTime = Utils.findRequiredViewAsType(source, R.id.item_cur_time, "field 'mTextViewCurTime'", TextView.class);
    target.mTextViewTotalTime = Utils.findRequiredViewAsType(source, R.id.item_total_time, "field 'mTextViewTotalTime'", TextView.class);
    target.mTextViewFileType = Utils.findRequiredViewAsType(source, R.id.item_file_type, "field 'mTextViewFileType'", TextView.class);
    target.mTextViewSampleRate = Utils.findRequiredViewAsType(source, R.id.item_samplerate, "field 'mTextViewSampleRate'", TextView.class);
    target.mTextViewInputRate = Utils.findRequiredViewAsType(source, R.id.item_inputrate, "field 'mTextViewInputRate'", TextView.class);
    target.mTextViewUpsample = Utils.findRequiredViewAsType(source, R.id.item_upsample, "field 'mTextViewUpsample'", TextView.class);
    // Despite the TextView-style field name, the view with id item_mqa is required to be an
    // ImageView.
    target.mTextViewMQA = Utils.findRequiredViewAsType(source, R.id.item_mqa, "field 'mTextViewMQA'", ImageView.class);
    target.mMQALogo = Utils.findRequiredViewAsType(source, R.id.img_mqa, "field 'mMQALogo'", ImageView.class);
    target.layout_cover = Utils.findRequiredViewAsType(source, R.id.layout_cover, "field 'layout_cover'", RelativeLayout.class);
    target.mImageViewCovers = Utils.findRequiredViewAsType(source, R.id.img_covers, "field 'mImageViewCovers'", ImageView.class);
    target.mImageViewCovers_qobuz = Utils.findRequiredViewAsType(source, R.id.img_cover_qobuz, "field 'mImageViewCovers_qobuz'", ImageView.class);
    target.mImageViewRepeatMode = Utils.findRequiredViewAsType(source, R.id.img_repeat_mode, "field 'mImageViewRepeatMode'", ImageView.class);
    // Resolved under this fragment's source view, so it is a different SeekBar from the one the
    // activity binds under the same id whenever the two roots differ.
    target.mSeekBarPlayTime = Utils.findRequiredViewAsType(source, R.id.bar_playtime, "field 'mSeekBarPlayTime'", SeekBar.class);
    target.mSeekBarVolume = Utils.findRequiredViewAsType(source, R.id.bar_volume, "field 'mSeekBarVolume'", SeekBar.class);
    // The volume step controls are required to be ImageViews, while next and previous below must
    // be ImageButtons.
    target.btn_VolumeDown = Utils.findRequiredViewAsType(source, R.id.btn_volume_down, "field 'btn_VolumeDown'", ImageView.class);
    target.btn_VolumeUp = Utils.findRequiredViewAsType(source, R.id.btn_volume_up, "field 'btn_VolumeUp'", ImageView.class);
    target.Btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'Btn_next'", ImageButton.class);
    target.Btn_prev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'Btn_prev'", ImageButton.class);
    // The play control must be a ToggleButton here, whereas the activity binds its btn_play as an
    // ImageView; each layout must match its own binding.
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mBtnPlay'", ToggleButton.class);
    target.Btn_colorwheel = Utils.findRequiredViewAsType(source, R.id.btn_colorwheel, "field 'Btn_colorwheel'", ImageButton.class);
    target.Btn_eq = Utils.findRequiredViewAsType(source, R.id.btn_eq, "field 'Btn_eq'", ImageButton.class);
    // A third colour-wheel button alongside Btn_colorwheel and Btn_eq, likewise required to be an
    // ImageButton.
    target.btn_colorwheel_mqa = Utils.findRequiredViewAsType(source, R.id.btn_colorwheel_mqa, "field 'btn_colorwheel_mqa'", ImageButton.class);
    // layout_tip and the tip_play_* text views form one group; each must exist, or the whole
    // binding fails.
    target.layout_tip = Utils.findRequiredViewAsType(source, R.id.layout_tip, "field 'layout_tip'", FrameLayout.class);
    target.tip_play_1 = Utils.findRequiredViewAsType(source, R.id.tip_play_1, "field 'tip_play_1'", TextView.class);
    target.tip_play_2 = Utils.findRequiredViewAsType(source, R.id.tip_play_2, "field 'tip_play_2'", TextView.class);
    target.tip_play_3 = Utils.findRequiredViewAsType(source, R.id.tip_play_3, "field 'tip_play_3'", TextView.class);
    target.tip_play_4 = Utils.findRequiredViewAsType(source, R.id.tip_play_4, "field 'tip_play_4'", TextView.class);
    target.tip_play_5 = Utils.findRequiredViewAsType(source, R.id.tip_play_5, "field 'tip_play_5'", TextView.class);
    target.tip_play_eq = Utils.findRequiredViewAsType(source, R.id.tip_play_eq, "field 'tip_play_eq'", TextView.class);
    target.tip_play_color = Utils.findRequiredViewAsType(source, R.id.tip_play_color, "field 'tip_play_color'", TextView.class);
    // layout_rate and layout_mqa_rate must both be RelativeLayouts; the text view bound next comes
    // from id item_samplerate_mqa, which differs from its field name.
    target.layout_rate = Utils.findRequiredViewAsType(source, R.id.layout_rate, "field 'layout_rate'", RelativeLayout.class);
    target.layout_mqa_rate = Utils.findRequiredViewAsType(source, R.id.layout_mqa_rate, "field 'layout_mqa_rate'", RelativeLayout.class);
    target.mTextView_mqa_rate = Utils.findRequiredViewAsType(source, R.id.item_samplerate_mqa, "field 'mTextView_mqa_rate'", TextView.class);
    target.ll_play_time = Utils.findRequiredViewAsType(source, R.id.ll_play_time, "field 'll_play_time'", LinearLayout.class);
    // Container, back card and front card are bound as three separate fields; the front must be a
    // RelativeLayout while the back must be a FrameLayout.
    target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
    target.mFlCardBack = Utils.findRequiredViewAsType(source, R.id.fl_card_back, "field 'mFlCardBack'", FrameLayout.class);
    target.mFlCardFront = Utils.findRequiredViewAsType(source, R.id.fl_card_front, "field 'mFlCardFront'", RelativeLayout.class);
    // Last binding; if any earlier lookup failed, the constructor never gets here.
    target.mQobuzInfo = Utils.findRequiredViewAsType(source, R.id.item_qobuz_info, "field 'mQobuzInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied into a local before the shared field is cleared, so the nulling below still has a
    // reference to work on.
    PlayerFragment target = this.target;
    // Reached only on a second call, because the line after this sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor, so no view reference stays on the fragment after
    // unbind.
    target.mTextViewArtist = null;
    target.mTextViewAlbum = null;
    target.mTextViewTrack = null;
    target.mTextViewCurTrack = null;
    target.mTextViewCurTime = null;
    target.mTextViewTotalTime = null;
    target.mTextViewFileType = null;
    target.mTextViewSampleRate = null;
    target.mTextViewInputRate = null;
    target.mTextViewUpsample = null;
    target.mTextViewMQA = null;
    target.mMQALogo = null;
    target.layout_cover = null;
    target.mImageViewCovers = null;
    target.mImageViewCovers_qobuz = null;
    target.mImageViewRepeatMode = null;
    target.mSeekBarPlayTime = null;
    target.mSeekBarVolume = null;
    target.btn_VolumeDown = null;
    target.btn_VolumeUp = null;
    target.Btn_next = null;
    target.Btn_prev = null;
    target.mBtnPlay = null;
    target.Btn_colorwheel = null;
    target.Btn_eq = null;
    target.btn_colorwheel_mqa = null;
    target.layout_tip = null;
    target.tip_play_1 = null;
    target.tip_play_2 = null;
    target.tip_play_3 = null;
    target.tip_play_4 = null;
    target.tip_play_5 = null;
    target.tip_play_eq = null;
    target.tip_play_color = null;
    target.layout_rate = null;
    target.layout_mqa_rate = null;
    target.mTextView_mqa_rate = null;
    target.ll_play_time = null;
    target.mFlContainer = null;
    target.mFlCardBack = null;
    target.mFlCardFront = null;
    target.mQobuzInfo = null;
  }
}
