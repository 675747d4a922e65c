/*
 * Loads a whole file of up to 1 MiB into memory and serves its bytes as pages of lowercase hex
 * text. loadFile fills data and size, and readHex and pageCount then read those fields. Both treat
 * the page size as a count of hex characters, two per byte, so they agree on where pages start and
 * end.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileDataReader {
    public byte[] data;
    public int size;

    public static enum ReadResult {
        none,
        fileNotFound,
        fileReadError;

        private ReadResult() {
        }
    }

    public FileDataReader() {
    }

    /**
     * Returns fileNotFound when the stream cannot be opened, fileReadError when reading throws,
     * and none otherwise. Empty or oversized files also return none and leave data and size from
     * any earlier load in place.
     */
    public ReadResult loadFile(String filePath) {
        ReadResult result = ReadResult.none;
        File file = null;
        FileInputStream fis = null;

        try {
            file = new File(filePath);
            fis = new FileInputStream(file);
        } catch (Exception e) {
            result = ReadResult.fileNotFound;
        }

        if(file != null && fis != null) {
            long riffSize = file.length();
            if(riffSize > 0L && riffSize <= 1048576L) {
                this.size = (int)riffSize;
                this.data = new byte[this.size];

                try {
                    fis.read(this.data);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = ReadResult.fileReadError;
                }

                // Header fields are read but not kept.
                // These fixed offsets reach byte 55, so they are only read from files of at least 56 bytes.
                if(this.size >= 56) {
                    String riff = new String(this.data, 0, 10);
                    String wave = new String(this.data, 10, 6);
                    String fmt = new String(this.data, 16, 6);
                    byte ver = this.data[0];
                    byte edition = this.data[1];
                    int fmtSize = this.data[0] + this.data[1] * 16;
                    String data = new String(this.data, 26, 24);
                    String ownerId = new String(this.data, 50, 6);
                }
            }

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String readHex(int page, int size) {
        if(page >= 0 && size > 0) {
            // Halved because each byte prints as two hex digits. With size 64 a page holds 32
            // bytes, so page 3 of a 100-byte file starts at 96 and returns the last 4 bytes as 8
            // characters.
            size /= 2;
            int addr = page * size;
            int remain = this.size - addr;
            if(remain <= 0) {
                return null;
            } else {
                if(remain > size) {
                    remain = size;
                }

                String s = "";

                for(size = 0; size < remain; ++size) {
                    // Prints the high nibble, then the low one, so byte 0xA7 gives a7.
                    s = s + String.format("%01x%01x", new Object[]{Integer.valueOf((this.data[addr] & 240) >> 4), Integer.valueOf(this.data[addr] & 15)});
                    ++addr;
                }

                return s;
            }
        } else {
            return null;
        }
    }

    public int pageCount(int pageSize) {
        if(pageSize <= 0) {
            return 0;
        } else {
            pageSize /= 2;
            // Rounds up: 100 bytes with pageSize 64 gives (100 + 31) / 32 = 4 pages.
            int pageCount = (this.size + pageSize - 1) / pageSize;
            return pageCount;
        }
    }
}
