/*
 * Part of the DMS device stand-in: the music library on the device's drives (songs with tags,
 * folders, and a cover picture per album), and the lookups that the library commands answer.
 */
package dms;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class Library {
    public final List<Song> songs = new ArrayList<>();
    /** Cover picture (PNG) of each album folder. */
    public final Map<String, byte[]> covers = new LinkedHashMap<>();
    public int updateJob;

    public Library() {
        album("usb1/Aurora Quartet/Northern Lights", "Aurora Quartet", "Classical", "Ingrid Holm", 2019,
                new Color(0x2E6FBF), "Dawn", 241, "Aurora", 305, "Polar Night", 198);
        album("usb1/Aurora Quartet/Midnight Sun", "Aurora Quartet", "Classical", "Ingrid Holm", 2021,
                new Color(0xE0A030), "Solstice", 260, "Long Evening", 222);
        album("usb1/The Harbour Lights/Tidewater", "The Harbour Lights", "Folk", "Sam Reed", 2018,
                new Color(0x2FA36B), "Low Tide", 187, "Fishermen's Song", 214, "Lanterns", 233);
        album("usb1/The Harbour Lights/Live at \"The Pier\"", "The Harbour Lights", "Folk", "Sam Reed", 2020,
                new Color(0x8E44AD), "Opening", 95, "Harbour Reel", 276);
        album("usb1/Mira Okafor/City Echoes", "Mira Okafor", "Jazz", "Mira Okafor", 2022,
                new Color(0xC0392B), "Rush Hour", 312, "Rooftops", 284);
    }

    private void album(String folder, String artist, String genre, String composer, int year, Color color,
            Object... titlesAndSeconds) {
        String album = folder.substring(folder.lastIndexOf('/') + 1);
        for (int i = 0; i < titlesAndSeconds.length; i += 2) {
            int track = i / 2 + 1;
            String title = (String) titlesAndSeconds[i];
            songs.add(new Song(String.format("%s/%02d %s.flac", folder, track, title))
                    .tag("Last-Modified", "2024-01-0" + track + "T10:00:00Z")
                    .tag("Time", titlesAndSeconds[i + 1])
                    .tag("Artist", artist).tag("AlbumArtist", artist).tag("Album", album)
                    .tag("Title", title).tag("Track", track).tag("Genre", genre)
                    .tag("Composer", composer).tag("Date", year).tag("Suffix", "flac"));
        }
        covers.put(folder, png(color));
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public Song song(String file) {
        for (Song s : songs) {
            if (s.file.equals(file)) {
                return s;
            }
        }
        return null;
    }

    /** The songs in a folder and all folders under it ("" is the whole library), or the one file. */
    public List<Song> under(String uri) {
        List<Song> found = new ArrayList<>();
        for (Song s : songs) {
            if (uri.isEmpty() || s.file.equals(uri) || s.file.startsWith(uri + "/")) {
                found.add(s);
            }
        }
        return found;
    }

    public boolean isFolder(String uri) {
        return !under(uri).isEmpty() && song(uri) == null;
    }

    /** The direct children of a folder: sub-folders first, then files. */
    public List<String> children(String folder) {
        Set<String> dirs = new TreeSet<>();
        List<String> files = new ArrayList<>();
        String prefix = folder.isEmpty() ? "" : folder + "/";
        for (Song s : songs) {
            if (!s.file.startsWith(prefix)) {
                continue;
            }
            String rest = s.file.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash < 0) {
                files.add(s.file);
            } else {
                dirs.add(prefix + rest.substring(0, slash));
            }
        }
        List<String> all = new ArrayList<>(dirs);
        all.addAll(files);
        return all;
    }

    /** Songs whose tags equal every (tag, value) pair, any letter case in the tag name. */
    public List<Song> find(List<String[]> filters) {
        List<Song> found = new ArrayList<>();
        for (Song s : songs) {
            boolean ok = true;
            for (String[] f : filters) {
                ok &= s.get(f[0]).equals(f[1]);
            }
            if (ok) {
                found.add(s);
            }
        }
        return found;
    }

    /** Songs with a tag that contains the text, ignoring letter case. */
    public List<Song> search(String tag, String text) {
        List<Song> found = new ArrayList<>();
        for (Song s : songs) {
            if (s.get(tag).toLowerCase().contains(text.toLowerCase())) {
                found.add(s);
            }
        }
        return found;
    }

    /** The distinct values of one tag among songs, in library order. */
    public static Set<String> values(List<Song> songs, String tag) {
        Set<String> values = new LinkedHashSet<>();
        for (Song s : songs) {
            values.add(s.get(tag));
        }
        return values;
    }

    /** The cover of a song's album folder, or of a folder, or null. */
    public byte[] cover(String uri) {
        Song s = song(uri);
        return covers.get(s != null ? s.folder() : uri);
    }
}
