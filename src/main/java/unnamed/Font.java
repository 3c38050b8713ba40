/*
 * Holds the font that all text is drawn in, with its line height and the width of one CJK
 * ideograph. load() swaps the font and recomputes both values. Any failure reading the three bytes
 * falls back to the default font.
 */
package unnamed;

import java.io.InputStream;

// The game's text metrics. /data/font.bin holds three bytes: the MIDP face, style and size.
public final class Font {
    public static javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();
    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('\u4e00');

    public static void load(String path) {
        try {
            InputStream in = ResourceLoader.openStream(path);
            font = javax.microedition.lcdui.Font.getFont(in.read(), in.read(), in.read());
            in.close();
        } catch (Exception e) {
            font = javax.microedition.lcdui.Font.getDefaultFont();
        }
        lineHeight = font.getHeight();
        charWidth = font.charWidth('\u4e00');
    }

    public static int textWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }
}
