/*
 * Collects the device's configuration flags and strings from name/value pairs, with one field for
 * each recognised key. Boolean keys go through Utils.toBoolean, the auto_sleep key goes through
 * Status.Auto_Sleep.toCMD, and every other key is stored as its raw text. A single instance is
 * filled by repeated parse calls, one per pair, so any field absent from the input keeps its
 * constructor default.
 */
package com.minelix.dms500.mpc.set;

import com.minelix.dms500.mpc.Status;
import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class ListConfig implements Serializable {

    public boolean enable_roonready;
    public String now_playing_theme;
    public boolean enable_samba_server;
    public boolean enable_local_master_browser;
    public String ircode;
    public String mqa_rendering_blob;
    public String master_rolo;
    public String master_src_mode;
    public boolean save_queue;
    public boolean enable_dsd_src_to_pcm;
    public boolean enable_auto_sleep;
    /**
     * Starts as Status.Auto_Sleep.unknown until an auto_sleep pair is parsed.
     */
    public Status.Auto_Sleep auto_sleep;
    public boolean enable_unfold_playlist;
    public boolean enable_auto_mount_storage;
    public boolean enable_smb_share;
    public boolean smb_share;
    public boolean smb_share_read_only;
    public String smb_share_netbios_name;
    public String smb_share_user;
    public String smb_share_passwd;

    /**
     * Gives every field a non-null default: false for flags, empty for strings and unknown for
     * auto_sleep.
     */
    public ListConfig() {
        enable_roonready = false;
        now_playing_theme = "";
        enable_samba_server = false;
        enable_local_master_browser = false;
        ircode = "";
        mqa_rendering_blob = "";
        master_rolo = "";
        master_src_mode = "";
        save_queue = false;
        enable_dsd_src_to_pcm = false;
        enable_auto_sleep = false;
        auto_sleep = Status.Auto_Sleep.unknown;
        enable_unfold_playlist = false;
        enable_auto_mount_storage = false;
        enable_smb_share = false;
        smb_share = false;
        smb_share_read_only = false;
        smb_share_netbios_name = "";
        smb_share_user = "";
        smb_share_passwd = "";
    }

    /**
     * Matches the name exactly and case-sensitively against the keys; an unrecognised non-empty
     * name is ignored yet still returns true, and only a null or empty name returns false.
     */
    public boolean parse(String name, String value) {
        if (name != null && !name.isEmpty()) {
            // Each branch overwrites its field, so a repeated key keeps the last value seen.
            if (name.compareTo("enable_roonready") == 0) {
                enable_roonready = Utils.toBoolean(value);
            } else if (name.compareTo("now_playing_theme") == 0) {
                now_playing_theme = value;
            } else if (name.compareTo("enable_samba_server") == 0) {
                enable_samba_server = Utils.toBoolean(value);
            } else if (name.compareTo("enable_local_master_browser") == 0) {
                enable_local_master_browser = Utils.toBoolean(value);
            } else if (name.compareTo("ircode") == 0) {
                ircode = value;
            } else if (name.compareTo("mqa_rendering_blob") == 0) {
                mqa_rendering_blob = value;
            } else if (name.compareTo("master_rolo") == 0) {
                master_rolo = value;
            } else if (name.compareTo("master_src_mode") == 0) {
                master_src_mode = value;
            } else if (name.compareTo("save_queue") == 0) {
                save_queue = Utils.toBoolean(value);
            } else if (name.compareTo("enable_dsd_src_to_pcm") == 0) {
                enable_dsd_src_to_pcm = Utils.toBoolean(value);
            } else if (name.compareTo("enable_auto_sleep") == 0) {
                enable_auto_sleep = Utils.toBoolean(value);
            } else if (name.compareTo("auto_sleep") == 0) {
                auto_sleep = Status.Auto_Sleep.toCMD(value);
            } else if (name.compareTo("enable_unfold_playlist") == 0) {
                enable_unfold_playlist = Utils.toBoolean(value);
            } else if (name.compareTo("enable_auto_mount_storage") == 0) {
                enable_auto_mount_storage = Utils.toBoolean(value);
            } else if (name.compareTo("enable_smb_share") == 0) {
                enable_smb_share = Utils.toBoolean(value);
            } else if (name.compareTo("smb_share") == 0) {
                // smb_share and enable_smb_share are separate keys that fill separate fields.
                smb_share = Utils.toBoolean(value);
            } else if (name.compareTo("smb_share_read_only") == 0) {
                smb_share_read_only = Utils.toBoolean(value);
            } else if (name.compareTo("smb_share_netbios_name") == 0) {
                smb_share_netbios_name = value;
            } else if (name.compareTo("smb_share_user") == 0) {
                smb_share_user = value;
            } else if (name.compareTo("smb_share_passwd") == 0) {
                // The share password is kept as the received text in a public field.
                smb_share_passwd = value;
            }
            return true;
        } else {
            return false;
        }
    }
}
