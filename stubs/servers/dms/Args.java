/*
 * Part of the DMS device stand-in: splits a command line as the device does, into a name and
 * arguments; a double-quoted argument may hold spaces, with \" and \\ escaped.
 */
package dms;

import java.util.ArrayList;
import java.util.List;

public class Args {
    public final String name;
    /** Everything after the name, as sent. */
    public final String rest;
    public final List<String> list;

    private Args(String name, String rest, List<String> list) {
        this.name = name;
        this.rest = rest;
        this.list = list;
    }

    public static Args parse(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < line.length()) {
                    cur.append(line.charAt(++i));
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cur.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                if (cur == null) {
                    cur = new StringBuilder();
                }
            } else if (c == ' ' || c == '\t') {
                if (cur != null) {
                    tokens.add(cur.toString());
                    cur = null;
                }
            } else {
                if (cur == null) {
                    cur = new StringBuilder();
                }
                cur.append(c);
            }
        }
        if (cur != null) {
            tokens.add(cur.toString());
        }
        String name = tokens.isEmpty() ? "" : tokens.remove(0);
        int space = line.indexOf(' ');
        return new Args(name, space < 0 ? "" : line.substring(space + 1), tokens);
    }

    public int size() {
        return list.size();
    }

    public String get(int i) {
        return i < list.size() ? list.get(i) : null;
    }

    public int getInt(int i) throws DmsDevice.Ack {
        try {
            return Integer.parseInt(get(i));
        } catch (RuntimeException e) {
            throw new DmsDevice.Ack(2, "Integer expected: " + get(i));
        }
    }

    /** A "start:end" range (end may be empty), or null when the argument is not one. */
    public static int[] range(String text, int size) {
        if (text == null || !text.matches("\\d+:\\d*")) {
            return null;
        }
        String[] p = text.split(":", -1);
        int start = Integer.parseInt(p[0]);
        int end = p[1].isEmpty() ? size : Integer.parseInt(p[1]);
        return new int[] {Math.min(start, size), Math.max(Math.min(end, size), Math.min(start, size))};
    }
}
