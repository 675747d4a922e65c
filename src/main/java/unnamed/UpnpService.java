package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.minelix.dms500.mpc.utils.LogUtil;
import com.minelix.dms500phone.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shares this phone's music with the device (the phone share source): an HTTP server on the given
 * port that serves the audio files below root, so the device plays them from
 * "http://<phone ip>:<port><file path>" (the path URL-encoded). GET "/" answers with the library,
 * an M3U list of those paths, one a line, as last collected whole.
 */
public class UpnpService {
    public static final String[][] AUDIO_TYPES = {{"mp3", "audio/mpeg"}, {"flac", "audio/flac"},
            {"wav", "audio/wav"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"ogg", "audio/ogg"},
            {"ape", "audio/ape"}, {"wma", "audio/x-ms-wma"}, {"aif", "audio/aiff"},
            {"aiff", "audio/aiff"}, {"dsf", "audio/dsf"}, {"dff", "audio/dff"}};

    public ServerSocket serverSocket;
    public File root;
    /**
     * Paths of the phone's music files; getLibrary puts a new, whole list in its place.
     */
    public volatile List<String> library = new ArrayList<String>();

    /**
     * Collects the library, then starts serving; throws when the port cannot be opened.
     */
    public UpnpService(int port, File root) throws IOException {
        this.root = root;
        getLibrary();
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        LogUtil.d("UpnpService", "accept stopped: " + e.getMessage());
                    }
                }
            }
        }, "UpnpService").start();
    }

    /**
     * Collects the music files of the phone's media store below root into a new list, puts it in
     * place of the library once whole and returns their number.
     */
    public int getLibrary() {
        List<String> found = new ArrayList<String>();
        Cursor cursor = MainApplication.getInstance().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && path.startsWith(root.getAbsolutePath())) {
                    found.add(path);
                }
            }
            cursor.close();
        }
        library = found;
        return found.size();
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MIME type of an audio file name, or null for any other file.
     */
    public static String getAudioType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String[] type : AUDIO_TYPES) {
            if (type[0].equals(ext)) {
                return type[1];
            }
        }
        return null;
    }

    /**
     * Answers one GET request: "/" with the library, the path of an audio file below root with
     * the file, anything else with 404.
     */
    public void handle(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String request = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // the headers are not needed
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            String path = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            File file = new File(path);
            if (path.equals("/")) {
                StringBuilder body = new StringBuilder("#EXTM3U\n");
                for (String item : library) {
                    body.append(Uri.encode(item, "/")).append('\n');
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/x-mpegurl\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
            } else if (file.isFile() && getAudioType(file.getName()) != null
                    && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + getAudioType(file.getName()) + "\r\nContent-Length: "
                        + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                InputStream data = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = data.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                data.close();
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            }
            out.flush();
            socket.close();
        } catch (IOException e) {
            LogUtil.d("UpnpService", "request failed: " + e.getMessage());
        }
    }
}
