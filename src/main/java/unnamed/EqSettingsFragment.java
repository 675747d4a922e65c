/*
 * Shows and edits a fifteen-band equalizer preset held by a player reached through Mpdp. The bands
 * appear as vertical sliders split over two pager pages, with a line chart of all gains above
 * them. Player calls go out from clicks and slider releases. Results return as broadcasts to
 * onBroadcast, which either asks for the band list again or posts message 1002 to messageHandler.
 * After construction, that handler is where bandGains, the chart, the slider positions and the
 * gain and frequency labels are rewritten. Slider progress and gain differ by 12, so progress 12
 * is a gain of 0.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minelix.allinonephone.eqchart.VerticalSeekBar;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.equalizer_advanced;
import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pager listener to drive the page indicators and the seek bar listeners for drags
 * and releases. IntentCallback lets SettingsActivity hand it player broadcasts.
 */
public class EqSettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, ViewPager.OnPageChangeListener, IntentCallback,VerticalSeekBar.SeekBarTrackingListener {
    /**
     * Every list, update and reset request names this preset, and the subtitle shows it.
     * setPresetName must run before onCreateView for the first band list to be for that preset.
     */
    public String presetName = "custom";
    public View rootView;

    /**
     * seekBar0 to seekBar7 are progress_0 to progress_7 on page one, and seekBar8 to seekBar14 are
     * progress_0 to progress_6 on page two. The field number is the band index used by bandGains,
     * eqList and the handler.
     */
    public VerticalSeekBar seekBar0;
    public VerticalSeekBar seekBar1;
    public VerticalSeekBar seekBar2;
    public VerticalSeekBar seekBar3;
    public VerticalSeekBar seekBar4;
    public VerticalSeekBar seekBar5;
    public VerticalSeekBar seekBar6;
    public VerticalSeekBar seekBar7;
    public VerticalSeekBar seekBar8;
    public VerticalSeekBar seekBar9;
    public VerticalSeekBar seekBar10;
    public VerticalSeekBar seekBar11;
    public VerticalSeekBar seekBar12;
    public VerticalSeekBar seekBar13;
    public VerticalSeekBar seekBar14;
    public PageAdapter pagerAdapter;
    /**
     * Holds the two inflated pages in pager order. PageAdapter serves them by position, so the
     * pager has exactly two pages.
     */
    public List<View> pageViews;
    public View pageOneView;
    public View pageTwoView;
    /**
     * The gain, frequency value and frequency unit labels use the same band numbering as the seek
     * bars. Each is looked up in the same page as its slider.
     */
    public TextView gainValueText0;
    public TextView gainValueText1;
    public TextView gainValueText2;
    public TextView gainValueText3;
    public TextView gainValueText4;
    public TextView gainValueText5;
    public TextView gainValueText6;
    public TextView gainValueText7;
    public TextView gainValueText8;
    public TextView gainValueText9;
    public TextView gainValueText10;
    public TextView gainValueText11;
    public TextView gainValueText12;
    public TextView gainValueText13;
    public TextView gainValueText14;
    public TextView freqValueText0;
    public TextView freqValueText1;
    public TextView freqValueText2;
    public TextView freqValueText3;
    public TextView freqValueText4;
    public TextView freqValueText5;
    public TextView freqValueText6;
    public TextView freqValueText7;
    public TextView freqValueText8;
    public TextView freqValueText9;
    public TextView freqValueText10;
    public TextView freqValueText11;
    public TextView freqValueText12;
    public TextView freqValueText13;
    public TextView freqValueText14;
    public TextView freqUnitText0;
    public TextView freqUnitText1;
    public TextView freqUnitText2;
    public TextView freqUnitText3;
    public TextView freqUnitText4;
    public TextView freqUnitText5;
    public TextView freqUnitText6;
    public TextView freqUnitText7;
    public TextView freqUnitText8;
    public TextView freqUnitText9;
    public TextView freqUnitText10;
    public TextView freqUnitText11;
    public TextView freqUnitText12;
    public TextView freqUnitText13;
    public TextView freqUnitText14;
    /**
     * Builds a new chart view from bandGains on each call. The handler always empties
     * bandContainer before adding the result, so one chart shows at a time.
     */
    public LineChartView eqChartView;
    public ViewPager viewPager;
    /**
     * Gain per band, indexed 0-14 like the sliders. It is filled from eqList on message 1002 and
     * from live slider moves. A list with more than 15 entries would overflow it in the 1002 loop.
     */
    public double[] bandGains = new double[15];
    public RelativeLayout hiddenPanel;
    public LinearLayout bandContainer;
    public Button playViewButton;
    public TextView resetText;
    public TextView saveText;
    /**
     * Marks a message as coming from a slider release. The handler clears it once it acts on it.
     */
    public boolean trackingTouch;
    public Mpdp mpdpClient;
    /**
     * Last band list from the player, null until the first list reply. Its order gives the band
     * index, and its entries supply the frequency that update_eq sends for a band.
     */
    public List<equalizer_advanced> eqList;
    /**
     * Starts true so that slider callbacks are dropped until message 1002 has applied the first
     * band list.
     */
    public boolean ignoreProgress = true;
    public ImageView leftIndicator;
    public ImageView rightIndicator;
    /**
     * True while the pager shows the second page (bands 8-14).
     */
    public boolean secondPageActive = false;
    /**
     * The host activity seen as a PlayerCallback. It is set on the first onResume and used again
     * in onStop and for the save reply.
     */
    public PlayerCallback actionBarHost;
    /**
     * Runs on the looper of the thread that constructs the fragment. what 1001 zeroes every band
     * and what 1002 applies eqList. Any other what is a band index 0-14, with the gain in arg1 as
     * built by sendBandMessage.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            if (msg.what == 1001) {
                EqSettingsFragment.this.bandContainer.removeAllViews();
                // Replaces the array with fifteen zeros, so the chart is redrawn flat before the
                // sliders and labels are reset.
                EqSettingsFragment.this.bandGains = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
                EqSettingsFragment.this.bandContainer.addView(EqSettingsFragment.this.eqChartView.buildLineChart(EqSettingsFragment.this.bandGains));
                EqSettingsFragment.this.resetSliders();
            }
            else {
                if (msg.what == 1002) {
                    // Walks the list as received; bands past its size keep their old gain and
                    // labels. Gains are cut toward zero for the slider and label: 3.6 puts the
                    // slider at 15 and shows 3, and -2.5 gives 10 and -2.
                    for (int index = 0; index < EqSettingsFragment.this.eqList.size(); ++index) {
                        EqSettingsFragment.this.bandGains[index] = EqSettingsFragment.this.eqList.get(index).gain;
                        // The frequency is cut to whole hertz before formatting, so a fractional
                        // frequency loses its fraction on screen.
                        EqSettingsFragment.this.setFrequencyText(index, (int)EqSettingsFragment.this.eqList.get(index).frequest);
                        EqSettingsFragment.this.setSeekBarValue(index, (int)EqSettingsFragment.this.eqList.get(index).gain + 12);
                        EqSettingsFragment.this.setGainText(index, (int)EqSettingsFragment.this.eqList.get(index).gain);
                    }
                    // Cleared only after the sliders were set. On the first reply, any slider
                    // callbacks those calls raise are still dropped instead of coming back as band
                    // messages.
                    EqSettingsFragment.this.ignoreProgress = false;
                    // The chart is rebuilt once after the loop rather than once per band.
                    EqSettingsFragment.this.bandContainer.removeAllViews();
                    EqSettingsFragment.this.bandContainer.addView(EqSettingsFragment.this.eqChartView.buildLineChart(EqSettingsFragment.this.bandGains));
                    return false;
                }
                // On slider release the new gain goes only to the player, and the flag is consumed
                // here. The screen then updates when the refreshed list arrives through
                // onBroadcast.
                if (EqSettingsFragment.this.trackingTouch) {
                    // Cleared first, so the next live drag message is not taken for a release.
                    EqSettingsFragment.this.trackingTouch = false;
                    // Skips the player call when no list has arrived or the band has no entry,
                    // because the frequency to update comes from eqList.
                    if (EqSettingsFragment.this.eqList == null || msg.what >= EqSettingsFragment.this.eqList.size()) {
                        return false;
                    }
                    final equalizer_advanced band = EqSettingsFragment.this.eqList.get(msg.what);
                    // update_eq names the band by its frequency rather than its index, with the
                    // whole-number gain from arg1. A successful reply makes onBroadcast reload the
                    // list, which redraws everything.
                    EqSettingsFragment.this.mpdpClient.update_eq(EqSettingsFragment.this.presetName, band.frequest, msg.arg1);
                }
                else {
                    // A live drag changes only the local gains, the chart and the label. Nothing
                    // goes to the player until the slider is released.
                    EqSettingsFragment.this.bandContainer.removeAllViews();
                    // arg1 is already a gain, so progress 18 stores 6 here.
                    EqSettingsFragment.this.bandGains[msg.what] = msg.arg1;
                    EqSettingsFragment.this.bandContainer.addView(EqSettingsFragment.this.eqChartView.buildLineChart(EqSettingsFragment.this.bandGains));
                    EqSettingsFragment.this.setGainText(msg.what, msg.arg1);
                }
            }
            return false;
        }
    });

    /**
     * Inflates the layout and requests the band list for presetName. The reply is delivered later
     * through onBroadcast, which receives broadcasts only while onStart's registration is in place.
     */
    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_eq_settings, viewGroup, false);
        this.pageViews = new ArrayList<>();
        // Save is wired from rootView here, while the reset and play controls are looked up in the
        // activity in initViews.
        this.saveText = this.rootView.findViewById(R.id.save_text);
        this.saveText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                EqSettingsFragment.this.mpdpClient.save_eq("custom");
            }
        });
        // The list request below uses this client, so it has to be fetched first.
        this.mpdpClient = Mpdp.getMpdp(this.getActivity());
        this.mpdpClient.list_eq_info(this.presetName);
        // initViews builds both pages, the sliders and the chart view that message 1002 needs.
        this.initViews();
        return this.rootView;
    }

    @Override
    public void onPageScrollStateChanged(final int n) {
        LogUtil.e("AllInOneSetEqFragment", "onPageScrollStateChanged:" + n);
    }

    /**
     * Position is the leftmost visible page, so 1 means the second page is showing. The indicator
     * images are swapped to match, and secondPageActive is updated.
     */
    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
        if (n == 1) {
            this.secondPageActive = true;
            this.leftIndicator.setBackgroundResource(R.mipmap.findset_ic_scrollbar_on);
            this.rightIndicator.setBackgroundResource(R.mipmap.findset_ic_scrollbar);
        }
        else {
            this.secondPageActive = false;
            this.leftIndicator.setBackgroundResource(R.mipmap.findset_ic_scrollbar);
            this.rightIndicator.setBackgroundResource(R.mipmap.findset_ic_scrollbar_on);
        }
        LogUtil.e("AllInOneSetEqFragment", "onPageScrolled:" + n + "::" + n2 + "::" + n3);
    }

    @Override
    public void onPageSelected(final int n) {
        LogUtil.e("AllInOneSetEqFragment", "onPageSelected");
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // The fromUser flag is only logged. Progress changes not made by the user are therefore
        // sent as live band messages just like drags, unless ignoreProgress is set.
        LogUtil.e("AllInOneSetEqFragment", "onProgressChanged" + b);
        if (this.ignoreProgress) {
            return;
        }
        this.sendBandMessage(seekBar, n, false);
    }

    @Override
    public void onBroadcast(final Context context, final Intent intent) {
        // The reset label is restored on every broadcast, before the action is even checked.
        this.resetText.setText((CharSequence)this.getString(R.string.reset));
        if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
            final int intExtra = intent.getIntExtra("CMD", 0);
            final boolean booleanExtra = intent.getBooleanExtra("RESULT", false);
            // Commands other than the four below are ignored.
            switch (intExtra) {
                default: {
                    break;
                }
                case Mpdp.CMD_list_eq_info: {
                    // The list is stored on the fragment before posting, as the handler reads
                    // eqList and not the message object.
                    this.eqList = (List)intent.getSerializableExtra("EQUALIZER");
                    final Message message = new Message();
                    message.what = 1002;
                    message.obj = this.eqList;
                    this.messageHandler.sendMessage(message);
                    break;
                }
                case Mpdp.CMD_reset_eq: {
                    // After a reset, the player is asked for the list again, so the screen shows
                    // the values it reports through message 1002.
                    this.mpdpClient.list_eq_info(this.presetName);
                    break;
                }
                case Mpdp.CMD_update_eq: {
                    if (booleanExtra) {
                        // A successful band update is confirmed by reloading the whole list, which
                        // realigns every slider, label and the chart.
                        this.mpdpClient.list_eq_info(this.presetName);
                    }
                    else {
                        // On failure, the screen keeps the gain set during the drag and the player
                        // state is not read again.
                        LogUtil.d("AllInOneSetEqFragment", "update EQ :" + this.presetName + " fail");
                    }
                    break;
                }
                // The save result (182) is shown only in the host title bar. Sliders are not redrawn
                // here.
                case Mpdp.CMD_save_eq: {
                    if (booleanExtra) {
                        // A false RESULT shows the fail text with the error icon instead.
                        this.actionBarHost.setTitleWithProgress(this.getString(R.string.reset_eq_ok), R.mipmap.eq_ok);
                    }
                    else {
                        this.actionBarHost.setTitleWithProgress(this.getString(R.string.reset_eq_fail), R.mipmap.eq_error);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("AllInOneSetEqFragment", "打开AllInOneEQ设置页面");
        // The host is cast only while actionBarHost is null. An activity that is not a
        // PlayerCallback throws ClassCastException here.
        if(actionBarHost==null)
        this.actionBarHost=(PlayerCallback) getActivity();
        // Repeat is false both here and in onStop. Shuffle, playing and muted are set true on each
        // resume and false on stop.
        actionBarHost.setRepeat(false);
        actionBarHost.setShuffle(true);
        actionBarHost.setPlaying(true);
        actionBarHost.setMuted(true);
        actionBarHost.setTitle(this.getString(R.string.title_equalizer));
        // The subtitle upper-cases presetName, so the name must not be null by now.
        actionBarHost.setSubtitle(this.presetName.toUpperCase());
    }

    /**
     * The host must be a SettingsActivity. Registering here is what lets onBroadcast receive
     * broadcast results.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((SettingsActivity) this.getActivity()).addIntentListener((IntentCallback)this);
    }

    /**
     * Only logs. A drag reaches the handler through onProgressChanged and is committed in
     * onStopTrackingTouch.
     */
    public void onStartTrackingTouch(final SeekBar seekBar) {
        LogUtil.e("AllInOneSetEqFragment", "onStartTrackingTouch");
    }

    @Override
    public void onStop() {
        // Unregisters from the SettingsActivity that onStart registered with, so no broadcasts
        // reach the fragment while it is stopped. actionBarHost must already have been set by
        // onResume.
        super.onStop();
        actionBarHost.setRepeat(false);
        ((SettingsActivity) this.getActivity()).removeIntentListener((IntentCallback)this);
        actionBarHost.setShuffle(false);
        actionBarHost.setPlaying(false);
        actionBarHost.setMuted(false);
    }

    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Sends the bar's final progress with the release flag. The handler then calls update_eq
        // instead of redrawing locally.
        this.sendBandMessage(seekBar, seekBar.getProgress(), true);
        LogUtil.e("AllInOneSetEqFragment", "onStopTrackingTouch");
    }

    public final void initViews() {
        // Both pages inflate the same layout, so each id exists twice. Every later lookup, and the
        // band mapping in sendBandMessage, must be scoped to one page.
        this.pageOneView = null;
        this.pageOneView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_one_eq, (ViewGroup)null);
        this.pageTwoView = null;
        this.pageTwoView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_one_eq, (ViewGroup)null);
        // The order added sets pager positions: page one is position 0 with bands 0-7, and page
        // two is position 1 with bands 8-14.
        this.pageViews.add(this.pageOneView);
        this.pageViews.add(this.pageTwoView);
        // Reset and play are looked up in the activity, not rootView, so the host layout must
        // contain them.
        this.resetText = this.getActivity().findViewById(R.id.reset_text);
        this.resetText.setText((CharSequence)this.getString(R.string.reset));
        this.resetText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Reset acts on presetName. Its reply arrives as CMD_reset_eq and leads to a list
                // reload.
                EqSettingsFragment.this.mpdpClient.reset_eq(EqSettingsFragment.this.presetName);
            }
        });
        this.playViewButton = this.getActivity().findViewById(R.id.play_view);
        this.playViewButton.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public void onClick(final View view) {
                // Sends the gotoplayview action through BroadcastHelper; nothing in this fragment
                // changes.
                BroadcastHelper.getInstance((Context)EqSettingsFragment.this.getActivity()).sendBroadcast(new Intent("com.minelix.allinone.gotoplayview"));
            }
        });
        // The pager must be found before bindSeekBars, which hands it to each slider, and before
        // setupPager attaches the adapter.
        this.viewPager = this.rootView.findViewById(R.id.view_pager);
        this.leftIndicator = this.rootView.findViewById(R.id.scroll_image_one);
        this.rightIndicator = this.rootView.findViewById(R.id.scroll_image_two);
        this.bindSeekBars();
        this.bindTextViews();
        this.setupPager();
    }

    /**
     * Trims a number string for display. Without a dot after the first character the input is
     * returned as is; otherwise trailing zeros go, then a trailing dot. Example: 16000 / 1000.0
     * prints 16.0, which becomes 16, while 2.5 stays 2.5.
     */
    public final String processDouble(String s) {
        // The dot test keeps whole numbers intact. Without it, the string 100 would lose its zeros
        // and read 1.
        if (s.indexOf(".") <= 0) {
            return s;
        }
        // Because of the $ anchor, the reluctant 0+? still removes every trailing zero: 10.0
        // becomes 10. and then 10. Zeros before the dot stay.
        return s.replaceAll("0+?$", "").replaceAll("[.]$", "");
    }

    /**
     * Moves all fifteen sliders back with resetProgress and sets each gain label to 0. bandGains
     * is left alone, so callers zero it themselves, as message 1001 does.
     */
    public final void resetSliders() {
        this.seekBar0.resetProgress();
        this.seekBar1.resetProgress();
        this.seekBar2.resetProgress();
        this.seekBar3.resetProgress();
        this.seekBar4.resetProgress();
        this.seekBar5.resetProgress();
        this.seekBar6.resetProgress();
        this.seekBar7.resetProgress();
        this.seekBar8.resetProgress();
        this.seekBar9.resetProgress();
        this.seekBar10.resetProgress();
        this.seekBar11.resetProgress();
        this.seekBar12.resetProgress();
        this.seekBar13.resetProgress();
        this.seekBar14.resetProgress();
        for (int i = 0; i < 15; i++) {
            this.setGainText(i, 0);
        }
    }

    /**
     * Turns a slider and its progress into a handler message, with the band index 0-14 in what and
     * progress minus 12 in arg1. Example: page two's progress_2 at 5 gives band 10 with gain -7.
     */
    public final void sendBandMessage(final SeekBar seekBar, final int n, final boolean trackingTouch) {
        final Message message = new Message();
        // The release flag lives on the fragment, not in the message, so the handler sees whatever
        // the most recent call left.
        this.trackingTouch = trackingTouch;
        message.obj = seekBar;
        // The second page has seven sliders, so only progress_0 to progress_6 are mapped there,
        // onto bands 8-14. The band follows the page that holds the slider, not the page shown: a
        // reply that moves the sliders of both pages reports each of them here.
        if (this.pageTwoView.findViewById(seekBar.getId()) == seekBar) {
            // An id outside the listed cases leaves what and arg1 at their default 0, which the
            // handler reads as band 0 with gain 0.
            switch (seekBar.getId()) {
                case R.id.progress_0: {
                    message.what = 8;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_1: {
                    message.what = 9;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_2: {
                    message.what = 10;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_3: {
                    message.what = 11;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_4: {
                    message.what = 12;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_5: {
                    message.what = 13;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_6: {
                    message.what = 14;
                    message.arg1 = n - 12;
                    break;
                }
            }
        }
        else {
            // Page one maps progress_0 to progress_7 straight onto bands 0-7.
            switch (seekBar.getId()) {
                case R.id.progress_0: {
                    message.what = 0;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_1: {
                    message.what = 1;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_2: {
                    message.what = 2;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_3: {
                    message.what = 3;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_4: {
                    message.what = 4;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_5: {
                    message.what = 5;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_6: {
                    message.what = 6;
                    message.arg1 = n - 12;
                    break;
                }
                case R.id.progress_7: {
                    message.what = 7;
                    message.arg1 = n - 12;
                    break;
                }
            }
        }
        // Posting queues the change behind any message already waiting on the handler, such as a
        // pending list reply.
        this.messageHandler.sendMessage(message);
    }

    /**
     * Formats a whole-hertz frequency and writes the number and unit to the labels of band n. An n
     * outside 0-14 changes nothing. Example: 1000 becomes 1 kHz, 2500 becomes 2.5 kHz and 125
     * stays 125 Hz.
     */
    public final void setFrequencyText(final int n, final int n2) {
        String s;
        TextView frequency = null;
        String s2;
        // The unit switches at exactly 1000. Dividing by a double keeps fractions such as 1.25
        // kHz.
        if (n2 >= 1000) {
            s = this.processDouble("" + n2 / 1000.0);
            s2 = "kHz";
        }
        else {
            s = this.processDouble("" + n2);
            s2 = "Hz";
        }
        // Both strings are built before the switch, which only picks the two labels of the band.
        switch (n) {
            case 0: {
                this.freqValueText0.setText(s);
                frequency = this.freqUnitText0;
                frequency.setText(s2);
                break;
            }
            case 1: {
                this.freqValueText1.setText(s);
                frequency = this.freqUnitText1;
                frequency.setText(s2);
                break;
            }
            case 2: {
                this.freqValueText2.setText(s);
                frequency = this.freqUnitText2;
                frequency.setText(s2);
                break;
            }
            case 3: {
                this.freqValueText3.setText(s);
                frequency = this.freqUnitText3;
                frequency.setText(s2);
                break;
            }
            case 4: {
                this.freqValueText4.setText(s);
                frequency = this.freqUnitText4;
                frequency.setText(s2);
                break;
            }
            case 5: {
                this.freqValueText5.setText(s);
                frequency = this.freqUnitText5;
                frequency.setText(s2);
                break;
            }
            case 6: {
                this.freqValueText6.setText(s);
                frequency = this.freqUnitText6;
                frequency.setText(s2);
                break;
            }
            case 7: {
                this.freqValueText7.setText(s);
                frequency = this.freqUnitText7;
                frequency.setText(s2);
                break;
            }
            case 8: {
                this.freqValueText8.setText(s);
                frequency = this.freqUnitText8;
                frequency.setText(s2);
                break;
            }
            case 9: {
                this.freqValueText9.setText(s);
                frequency = this.freqUnitText9;
                frequency.setText(s2);
                break;
            }
            case 10: {
                this.freqValueText10.setText(s);
                frequency = this.freqUnitText10;
                frequency.setText(s2);
                break;
            }
            case 11: {
                this.freqValueText11.setText(s);
                frequency = this.freqUnitText11;
                frequency.setText(s2);
                break;
            }
            case 12: {
                this.freqValueText12.setText(s);
                frequency = this.freqUnitText12;
                frequency.setText(s2);
                break;
            }
            case 13: {
                this.freqValueText13.setText(s);
                frequency = this.freqUnitText13;
                frequency.setText(s2);
                break;
            }
            case 14: {
                this.freqValueText14.setText(s);
                frequency = this.freqUnitText14;
                frequency.setText(s2);
                break;
            }
        }
    }

    /**
     * The adapter and page listener are attached only once per pager view, even if this runs again. The chart
     * view is created here, so it must exist before any handler message builds a chart.
     */
    public final void setupPager() {
        if (this.pagerAdapter == null || this.viewPager.getAdapter() != this.pagerAdapter) {
            this.pagerAdapter = new PageAdapter();
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.addOnPageChangeListener(this);
        }
        this.pagerAdapter.notifyDataSetChanged();
        // Each call makes a new chart builder, replacing any earlier one.
        this.eqChartView = new LineChartView(this.getActivity().getApplicationContext());
    }

    /**
     * Finds the fifteen sliders by page and id. Each gets the pager, and this fragment is
     * registered for progress changes and for the stop-tracking callback. Page two's progress_7 is
     * not bound.
     */
    public final void bindSeekBars() {
        this.seekBar0 = this.pageOneView.findViewById(R.id.progress_0);
        this.seekBar0.setViewPage(this.viewPager);
        this.seekBar0.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar0.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar1 = this.pageOneView.findViewById(R.id.progress_1);
        this.seekBar1.setViewPage(this.viewPager);
        this.seekBar1.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar1.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar2 = this.pageOneView.findViewById(R.id.progress_2);
        this.seekBar2.setViewPage(this.viewPager);
        this.seekBar2.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar2.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar3 = this.pageOneView.findViewById(R.id.progress_3);
        this.seekBar3.setViewPage(this.viewPager);
        this.seekBar3.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar3.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar4 = this.pageOneView.findViewById(R.id.progress_4);
        this.seekBar4.setViewPage(this.viewPager);
        this.seekBar4.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar4.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar5 = this.pageOneView.findViewById(R.id.progress_5);
        this.seekBar5.setViewPage(this.viewPager);
        this.seekBar5.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar5.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar6 = this.pageOneView.findViewById(R.id.progress_6);
        this.seekBar6.setViewPage(this.viewPager);
        this.seekBar6.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar6.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar7 = this.pageOneView.findViewById(R.id.progress_7);
        this.seekBar7.setViewPage(this.viewPager);
        this.seekBar7.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar7.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar8 = this.pageTwoView.findViewById(R.id.progress_0);
        this.seekBar8.setViewPage(this.viewPager);
        this.seekBar8.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar8.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar9 = this.pageTwoView.findViewById(R.id.progress_1);
        this.seekBar9.setViewPage(this.viewPager);
        this.seekBar9.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar9.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar10 = this.pageTwoView.findViewById(R.id.progress_2);
        this.seekBar10.setViewPage(this.viewPager);
        this.seekBar10.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar10.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar11 = this.pageTwoView.findViewById(R.id.progress_3);
        this.seekBar11.setViewPage(this.viewPager);
        this.seekBar11.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar11.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar12 = this.pageTwoView.findViewById(R.id.progress_4);
        this.seekBar12.setViewPage(this.viewPager);
        this.seekBar12.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar12.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar13 = this.pageTwoView.findViewById(R.id.progress_5);
        this.seekBar13.setViewPage(this.viewPager);
        this.seekBar13.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar13.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        this.seekBar14 = this.pageTwoView.findViewById(R.id.progress_6);
        this.seekBar14.setViewPage(this.viewPager);
        this.seekBar14.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)this);
        this.seekBar14.setOnStopTrackingTouchListener((VerticalSeekBar.SeekBarTrackingListener)this);
        // On page two the panel_hidden view is made invisible, while page one's copy is left as
        // inflated.
        this.hiddenPanel = this.pageTwoView.findViewById(R.id.panel_hidden);
        this.hiddenPanel.setVisibility(View.INVISIBLE);
        // The chart container is looked up in rootView rather than in either page.
        this.bandContainer = this.rootView.findViewById(R.id.line_container);
    }

    /**
     * Uses the same page split as bindSeekBars: page one ids 0-7 are bands 0-7, and page two ids
     * 0-6 are bands 8-14.
     */
    public final void bindTextViews() {
        this.gainValueText0 = this.pageOneView.findViewById(R.id.text_gain_0);
        this.gainValueText1 = this.pageOneView.findViewById(R.id.text_gain_1);
        this.gainValueText2 = this.pageOneView.findViewById(R.id.text_gain_2);
        this.gainValueText3 = this.pageOneView.findViewById(R.id.text_gain_3);
        this.gainValueText4 = this.pageOneView.findViewById(R.id.text_gain_4);
        this.gainValueText5 = this.pageOneView.findViewById(R.id.text_gain_5);
        this.gainValueText6 = this.pageOneView.findViewById(R.id.text_gain_6);
        this.gainValueText7 = this.pageOneView.findViewById(R.id.text_gain_7);
        this.gainValueText8 = this.pageTwoView.findViewById(R.id.text_gain_0);
        this.gainValueText9 = this.pageTwoView.findViewById(R.id.text_gain_1);
        this.gainValueText10 = this.pageTwoView.findViewById(R.id.text_gain_2);
        this.gainValueText11 = this.pageTwoView.findViewById(R.id.text_gain_3);
        this.gainValueText12 = this.pageTwoView.findViewById(R.id.text_gain_4);
        this.gainValueText13 = this.pageTwoView.findViewById(R.id.text_gain_5);
        this.gainValueText14 = this.pageTwoView.findViewById(R.id.text_gain_6);
        this.freqValueText0 = this.pageOneView.findViewById(R.id.text_freq_num_0);
        this.freqValueText1 = this.pageOneView.findViewById(R.id.text_freq_num_1);
        this.freqValueText2 = this.pageOneView.findViewById(R.id.text_freq_num_2);
        this.freqValueText3 = this.pageOneView.findViewById(R.id.text_freq_num_3);
        this.freqValueText4 = this.pageOneView.findViewById(R.id.text_freq_num_4);
        this.freqValueText5 = this.pageOneView.findViewById(R.id.text_freq_num_5);
        this.freqValueText6 = this.pageOneView.findViewById(R.id.text_freq_num_6);
        this.freqValueText7 = this.pageOneView.findViewById(R.id.text_freq_num_7);
        this.freqValueText8 = this.pageTwoView.findViewById(R.id.text_freq_num_0);
        this.freqValueText9 = this.pageTwoView.findViewById(R.id.text_freq_num_1);
        this.freqValueText10 = this.pageTwoView.findViewById(R.id.text_freq_num_2);
        this.freqValueText11 = this.pageTwoView.findViewById(R.id.text_freq_num_3);
        this.freqValueText12 = this.pageTwoView.findViewById(R.id.text_freq_num_4);
        this.freqValueText13 = this.pageTwoView.findViewById(R.id.text_freq_num_5);
        this.freqValueText14 = this.pageTwoView.findViewById(R.id.text_freq_num_6);
        this.freqUnitText0 = this.pageOneView.findViewById(R.id.text_freq_hz_0);
        this.freqUnitText1 = this.pageOneView.findViewById(R.id.text_freq_hz_1);
        this.freqUnitText2 = this.pageOneView.findViewById(R.id.text_freq_hz_2);
        this.freqUnitText3 = this.pageOneView.findViewById(R.id.text_freq_hz_3);
        this.freqUnitText4 = this.pageOneView.findViewById(R.id.text_freq_hz_4);
        this.freqUnitText5 = this.pageOneView.findViewById(R.id.text_freq_hz_5);
        this.freqUnitText6 = this.pageOneView.findViewById(R.id.text_freq_hz_6);
        this.freqUnitText7 = this.pageOneView.findViewById(R.id.text_freq_hz_7);
        this.freqUnitText8 = this.pageTwoView.findViewById(R.id.text_freq_hz_0);
        this.freqUnitText9 = this.pageTwoView.findViewById(R.id.text_freq_hz_1);
        this.freqUnitText10 = this.pageTwoView.findViewById(R.id.text_freq_hz_2);
        this.freqUnitText11 = this.pageTwoView.findViewById(R.id.text_freq_hz_3);
        this.freqUnitText12 = this.pageTwoView.findViewById(R.id.text_freq_hz_4);
        this.freqUnitText13 = this.pageTwoView.findViewById(R.id.text_freq_hz_5);
        this.freqUnitText14 = this.pageTwoView.findViewById(R.id.text_freq_hz_6);
    }

    /**
     * Only stores the name and reloads nothing. A change after onCreateView takes effect on the
     * next player request or resume.
     */
    public void setPresetName(final String presetName) {
        this.presetName = presetName;
    }

    /**
     * Writes the whole-number gain of band n as plain text, so 6 shows 6 and -7 shows -7. An n
     * outside 0-14 is only logged.
     */
    public final void setGainText(final int n, final int n2) {
        LogUtil.e("AllInOneSetEqFragment", "设置位置：" + n + "设置的值：" + n2);
        switch (n) {
            case 0: {
                this.gainValueText0.setText("" + n2);
                break;
            }
            case 1: {
                this.gainValueText1.setText("" + n2);
                break;
            }
            case 2: {
                this.gainValueText2.setText("" + n2);
                break;
            }
            case 3: {
                this.gainValueText3.setText("" + n2);
                break;
            }
            case 4: {
                this.gainValueText4.setText("" + n2);
                break;
            }
            case 5: {
                this.gainValueText5.setText("" + n2);
                break;
            }
            case 6: {
                this.gainValueText6.setText("" + n2);
                break;
            }
            case 7: {
                this.gainValueText7.setText("" + n2);
                break;
            }
            case 8: {
                this.gainValueText8.setText("" + n2);
                break;
            }
            case 9: {
                this.gainValueText9.setText("" + n2);
                break;
            }
            case 10: {
                this.gainValueText10.setText("" + n2);
                break;
            }
            case 11: {
                this.gainValueText11.setText("" + n2);
                break;
            }
            case 12: {
                this.gainValueText12.setText("" + n2);
                break;
            }
            case 13: {
                this.gainValueText13.setText("" + n2);
                break;
            }
            case 14: {
                this.gainValueText14.setText("" + n2);
                break;
            }
        }
    }

    /**
     * Takes a slider position, meaning gain plus 12 as the 1002 handler passes it, not a gain. An
     * n outside 0-14 is ignored.
     */
    public final void setSeekBarValue(final int n, final int eqValue) {
        switch (n) {
            case 0: {
                this.seekBar0.setEqValue(eqValue);
                break;
            }
            case 1: {
                this.seekBar1.setEqValue(eqValue);
                break;
            }
            case 2: {
                this.seekBar2.setEqValue(eqValue);
                break;
            }
            case 3: {
                this.seekBar3.setEqValue(eqValue);
                break;
            }
            case 4: {
                this.seekBar4.setEqValue(eqValue);
                break;
            }
            case 5: {
                this.seekBar5.setEqValue(eqValue);
                break;
            }
            case 6: {
                this.seekBar6.setEqValue(eqValue);
                break;
            }
            case 7: {
                this.seekBar7.setEqValue(eqValue);
                break;
            }
            case 8: {
                this.seekBar8.setEqValue(eqValue);
                break;
            }
            case 9: {
                this.seekBar9.setEqValue(eqValue);
                break;
            }
            case 10: {
                this.seekBar10.setEqValue(eqValue);
                break;
            }
            case 11: {
                this.seekBar11.setEqValue(eqValue);
                break;
            }
            case 12: {
                this.seekBar12.setEqValue(eqValue);
                break;
            }
            case 13: {
                this.seekBar13.setEqValue(eqValue);
                break;
            }
            case 14: {
                this.seekBar14.setEqValue(eqValue);
                break;
            }
        }
    }

    /**
     * Serves the two prebuilt pages. instantiateItem attaches the stored view and returns it as
     * its own key, which isViewFromObject matches by identity.
     */
    public class PageAdapter extends PagerAdapter
    {
        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return EqSettingsFragment.this.pageViews.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup viewGroup, final int n) {
            // No view is created here. The same page objects are reused, so their sliders and
            // labels keep their state as the pager moves.
            viewGroup.addView(EqSettingsFragment.this.pageViews.get(n));
            return EqSettingsFragment.this.pageViews.get(n);
        }
    }
}
