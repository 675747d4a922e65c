/*
 * Shows a non-cancelable progress dialog while a folder's songs are sent to the MPD queue or to a
 * playlist in chunks. onStart registers the receiver and sends the first range of tracks, chosen
 * by the addAction in the shared SettingsHelper instance. Each command reply then advances
 * addState.start by addState.count and sends the next range, until start + count reaches total.
 * dismissAndNotify clears that shared state, closes the dialog and tells the
 * InsideDestroyListener, so other screens reading SettingsHelper see that no add is running.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Utils;

public class AddingDialogFragment extends DialogFragment {
    public Mpdp mpd;
    /**
     * Shared chunk cursor: path and folderName name the folder, start is the first track index of
     * the current chunk, count is the chunk size and total is the track count.
     */
    public SettingsHelper addState;
    public InsideDestroyListener dismissListener;
    /**
     * Optional text that replaces the layout's status text when the views are bound; it must be
     * set before onCreateView runs to appear.
     */
    public String message;
    public TextView statusText;
    /**
     * Set only after dismiss() in dismissAndNotify, so callers can tell that the dialog closed
     * itself.
     */
    public boolean dismissed = false;
    // Sends the next chunk of the folder each time the previous command has completed.
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minelix.dms500.mpc.MPD_CMD_RECEIVE".equals(intent.getAction())) {
                int cmd = intent.getIntExtra("CMD", 0);
                switch (cmd) {
                    case Mpdp.CMD_add:
                        // Worked example: total 250, count 100. onStart sends 0..100. The first
                        // reply moves start to 100 and sends 100..200. The next moves start to 200
                        // and sends 200..250, because 300 is not below 250. The last reply finds
                        // 300 not below 250 and closes the dialog.
                        if (addState.start + addState.count < addState.total && !TextUtils.isEmpty(addState.path)) {
                            addState.start += addState.count;
                            if (addState.start + addState.count < addState.total) {
                                mpd.add(addState.path, addState.start, addState.start + addState.count, false);
                            } else {
                                // The final chunk is capped at total, so the last range never runs
                                // past the folder's track count.
                                mpd.add(addState.path, addState.start, addState.total, false);
                            }
                            statusText.setText("Adding \"Folder: " + addState.folderName + "\" " + addState.start + "/" + addState.total + " to the queue.");
                            return;
                        }
                        // Reached when every chunk has been sent or the path was cleared, so the
                        // dialog closes and the shared state is reset.
                        dismissAndNotify();
                        return;
                    case Mpdp.CMD_playlistadd:
                        if (addState.start + addState.count < addState.total && !TextUtils.isEmpty(addState.path)) {
                            addState.start += addState.count;
                            if (addState.start + addState.count < addState.total) {
                                // The playlist name and folder path are quoted after
                                // Utils.replace, followed by a start:end range, all in one
                                // argument string.
                                mpd.playlistadd("\"" + Utils.replace(addState.playlistName) + "\" \"" + Utils.replace(addState.path) + "\" " + addState.start + ":" + (addState.start + addState.count));
                            } else {
                                mpd.playlistadd("\"" + Utils.replace(addState.playlistName) + "\" \"" + Utils.replace(addState.path) + "\" " + addState.start + ":" + addState.total);
                            }
                            statusText.setText("Adding \"Folder: " + addState.folderName + "\" " + addState.start + "/" + addState.total + " to Playlist \"" + addState.playlistName + "\"");
                            return;
                        }
                        dismissAndNotify();
                        return;
                    case Mpdp.CMD_playlistsave:
                        Parser parser = (Parser) intent.getSerializableExtra("PARSER");
                        // Only a reply that carries RESULT true and a successful Parser continues;
                        // any other playlistsave reply ends the run.
                        if (intent.getBooleanExtra("RESULT", false) && parser != null && parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
                            if (addState.start + addState.count < addState.total && !TextUtils.isEmpty(addState.path)) {
                                addState.start += addState.count;
                                if (addState.start + addState.count < addState.total) {
                                    // Chunks after the first go through playlistadd, so their
                                    // replies arrive as CMD_playlistadd and are handled by the
                                    // case above.
                                    mpd.playlistadd("\"" + Utils.replace(addState.playlistName) + "\" \"" + Utils.replace(addState.path) + "\" " + addState.start + ":" + (addState.start + addState.count));
                                } else {
                                    mpd.playlistadd("\"" + Utils.replace(addState.playlistName) + "\" \"" + Utils.replace(addState.path) + "\" " + addState.start + ":" + addState.total);
                                }
                                statusText.setText("Adding \"Folder: " + addState.folderName + "\" " + addState.start + "/" + addState.total + " to Playlist \"" + addState.playlistName + "\"");
                                return;
                            }
                            dismissAndNotify();
                            return;
                        }
                        dismissAndNotify();
                        return;
                    // Replies to unrelated commands leave the chunk cursor untouched.
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Window setup runs before inflation so the dialog shows with no title and a transparent
        // background.
        setStyle(3, 0);
        View view = inflater.inflate(R.layout.dialog_adding, container, false);
        // mpd and addState must be set here because onStart reads both before sending the first
        // chunk.
        this.mpd = Mpdp.getMpdp(getActivity());
        this.addState = SettingsHelper.getInstance(getActivity());
        bindViews(view);
        // Touching outside and the default cancel are disabled, so the cancel button and the back
        // key in the key listener are the only ways to end the run.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Volume keys are forwarded to the activity's onKeyDown and onKeyUp, so volume
                // still works while the dialog consumes every key.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AddingDialogFragment.this.getActivity().onKeyDown(keyCode, event);
                    }
                    if (event.getAction() != 1) {
                        return true;
                    }
                    AddingDialogFragment.this.getActivity().onKeyUp(keyCode, event);
                    return true;
                } else if (keyCode != 4 || event.getAction() != 1) {
                    return true;
                } else {
                    dismissAndNotify();
                    return true;
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minelix.dms500.mpc.MPD_CMD_RECEIVE");
        // The receiver is registered before the first command is sent, so the reply that drives
        // the next chunk cannot arrive unheard.
        BroadcastHelper.getInstance(getActivity()).registerReceiver(this.receiver, filter);
        // With AddAction None, or an empty range or path, nothing is sent and the dialog stays
        // open until cancelled.
        if (this.addState.addAction == SettingsHelper.AddAction.Add) {
            if (this.addState.start < this.addState.total && !TextUtils.isEmpty(this.addState.path)) {
                this.mpd.add(this.addState.path, this.addState.start, this.addState.start + this.addState.count, false);
                this.statusText.setText("Adding \"Folder: " + this.addState.folderName + "\" " + this.addState.start + "/" + this.addState.total + " to the queue.");
            }
        } else if (this.addState.addAction == SettingsHelper.AddAction.Playadd) {
            if (this.addState.start < this.addState.total && !TextUtils.isEmpty(this.addState.path) && !TextUtils.isEmpty(this.addState.playlistName)) {
                this.mpd.playlistadd("\"" + Utils.replace(this.addState.playlistName) + "\" \"" + Utils.replace(this.addState.path) + "\" " + this.addState.start + ":" + (this.addState.start + this.addState.count));
                this.statusText.setText("Adding \"Folder: " + this.addState.folderName + "\" " + this.addState.start + "/" + this.addState.total + " to Playlist \"" + this.addState.playlistName + "\"");
            }
        } else if (this.addState.addAction == SettingsHelper.AddAction.Playsave && this.addState.start < this.addState.total && !TextUtils.isEmpty(this.addState.path) && !TextUtils.isEmpty(this.addState.playlistName)) {
            this.mpd.playlistsave("\"" + Utils.replace(this.addState.playlistName) + "\" \"" + Utils.replace(this.addState.path) + "\" " + this.addState.start + ":" + (this.addState.start + this.addState.count));
            this.statusText.setText("Adding \"Folder: " + this.addState.folderName + "\" " + this.addState.start + "/" + this.addState.total + " to Playlist \"" + this.addState.playlistName + "\"");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop means replies that arrive while the fragment is stopped are not
        // acted on.
        BroadcastHelper.getInstance(getActivity()).unregisterReceiver(this.receiver);
    }

    public void setOnInsideDestroyListener(InsideDestroyListener listener) {
        this.dismissListener = listener;
    }

    public final void bindViews(View view) {
        ImageView loading = (ImageView) view.findViewById(R.id.loading_pic);
        this.statusText = (TextView) view.findViewById(R.id.adding_status);
        loading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate));
        if (!TextUtils.isEmpty(this.message)) {
            this.statusText.setText(this.message);
        }
        ((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndNotify();
            }
        });
    }

    public boolean isDismissed() {
        return this.dismissed;
    }

    /**
     * The state is reset before dismiss, so a reply that arrives afterwards sees a total of 0 and
     * a null path and sends nothing.
     */
    public final void dismissAndNotify() {
        this.addState.addAction = SettingsHelper.AddAction.None;
        this.addState.start = 0;
        this.addState.count = 0;
        this.addState.total = 0;
        this.addState.path = null;
        this.addState.playlistName = null;
        dismiss();
        this.dismissed = true;
        if (this.dismissListener != null) {
            this.dismissListener.onInsideDestroy();
        }
    }
}
