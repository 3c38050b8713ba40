/*
 * Reads the whole resource once at class initialisation, splits it at newline characters, and
 * fills each table from one bracketed section. Each entry keeps the index written before its '=',
 * so a table's length is its highest index plus one and unlisted indices stay null. The getters
 * return the stored arrays themselves, so a caller that writes into one changes it for every later
 * reader.
 */
package main;

import unnamed.ResourceLoader;
import unnamed.StringUtil;

// The game's texts, read from the plain UTF-8 resource /data/text.txt.
final class TextTable {
    static String[] texts;
    static String[] suffixes;
    static String[] menuItems;
    static String[] menuLabels;
    static String[] tableText;
    static String[] pages;
    private static String[] lines;
    private static String[] help;
    private static String[] about;
    private static String[] options;
    private static String[] names;

    // The startup loader draws its texts before it reaches loadTexts().
    static {
        loadTexts();
    }

    /**
     * Each section() call rescans all lines from the top; a name with no header yields an empty
     * array.
     */
    static void loadTexts() {
        String[] all = linesOf("/data/text.txt");
        texts = section(all, "texts");
        suffixes = section(all, "suffixes");
        menuItems = section(all, "menu");
        menuLabels = section(all, "labels");
        tableText = section(all, "mall");
        pages = section(all, "tips");
        lines = section(all, "lines");
        help = section(all, "help");
        about = section(all, "about");
        options = section(all, "options");
        names = section(all, "names");
    }

    static String[] linesOf(String path) {
        return StringUtil.split(ResourceLoader.readText(ResourceLoader.openStream(path)), "\n");
    }

    // The entries "index=text" of [name], at their indices.
    static String[] section(String[] all, String name) {
        String[] out = new String[0];
        boolean inside = false;
        for (int i = 0; i < all.length; i++) {
            // Strips a trailing carriage return so that files saved with CRLF endings still match
            // headers exactly and keep no stray character at the end of their texts.
            String line = all[i].endsWith("\r") ? all[i].substring(0, all[i].length() - 1) : all[i];
            if (line.startsWith("[")) {
                // Any header line ends the previous section; a second header with the same name
                // reopens it, and its entries merge into the same array.
                inside = line.equals("[" + name + "]");
                continue;
            }
            int eq = line.indexOf('=');
            if (!inside || eq <= 0 || line.startsWith("#")) {
                continue;
            }
            // The key must be a decimal number, or parseInt throws; a repeated index overwrites
            // the earlier entry.
            int index = Integer.parseInt(line.substring(0, eq));
            // Grows to exactly index + 1: entries 0 and 3 alone give length 4, with 1 and 2 left
            // null.
            if (index >= out.length) {
                String[] grown = new String[index + 1];
                System.arraycopy(out, 0, grown, 0, out.length);
                out = grown;
            }
            // A literal backslash followed by n in the file becomes a real line break, so a text
            // written as a, backslash, n, b is stored as two lines.
            out[index] = join(StringUtil.split(line.substring(eq + 1), "\\n"));
        }
        return out;
    }

    private static String join(String[] parts) {
        StringBuffer sb = new StringBuffer(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append('\n').append(parts[i]);
        }
        return sb.toString();
    }

    // Story line n, one element a line.
    static String[] getLines(int n) {
        return StringUtil.split(lines[n], "\n");
    }

    static String[] getList() {
        return help;
    }

    static String[] getInfo() {
        return about;
    }

    static String[] getOptions() {
        return options;
    }

    static String[] getNames() {
        return names;
    }
}
