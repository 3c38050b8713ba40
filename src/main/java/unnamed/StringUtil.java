package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StringUtil {
    // The open yes / no dialog: how many characters of it are shown so far, -1 when none is open.
    public static int dialogChars = -1;

    // Text with a one-pixel outline; x -1 centres it on the screen.
    public static void drawText(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        if (s == null) {
            return;
        }
        if (x == -1) {
            // Centring sets x to the left edge: text 100 wide gives x 70, so the anchor becomes
            // top-left.
            x = (240 - Font.textWidth(s)) >> 1;
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setFont(Font.font);
        // The outline is four one-pixel offset copies, drawn under the text; it is skipped when it
        // matches the text colour.
        if (outline != color) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // The lines of s, broken at '\n' and wherever a line would pass width.
    public static String[] splitText(String s, int width) {
        Vector lines = new Vector();
        // Null text gives one empty line.
        String[] parts = split(s == null ? "" : s, "\n");
        for (int p = 0; p < parts.length; p++) {
            String rest = parts[p];
            // A single character wider than width is kept whole.
            while (Font.textWidth(rest) > width && rest.length() > 1) {
                int n = rest.length() - 1;
                // Finds the longest prefix that fits; n never drops below 1, so each pass takes at
                // least one character and the loop ends.
                while (n > 1 && Font.textWidth(rest.substring(0, n)) > width) {
                    n--;
                }
                lines.addElement(rest.substring(0, n));
                rest = rest.substring(n);
            }
            lines.addElement(rest);
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    // s broken to width, a line every lineHeight + 1 pixels; centred lines when centre is set.
    public static void drawWrapped(Graphics g, String s, int color, int x, int y, int width, boolean centre) {
        String[] lines = splitText(s, width);
        for (int i = 0; i < lines.length; i++) {
            int lx = centre ? x + ((width - Font.textWidth(lines[i])) >> 1) : x;
            Draw.drawText(g, lines[i], color, lx, y + i * (Font.lineHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    // The left and right soft-key labels at the bottom corners; null draws none.
    public static void drawSoftKeys(Graphics g, String left, String right) {
        // Labels sit two pixels above the screen's bottom edge.
        int y = 318 - Font.lineHeight;
        if (left != null) {
            drawText(g, left, 4, y, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            drawText(g, right, 236, y, 0xffffff, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public static void setDialog(boolean open) {
        dialogChars = open ? 0 : -1;
    }

    public static void clearDialog() {
        setDialog(false);
    }

    // The pieces of s between each delim, the empty last piece after a trailing delim included.
    public static String[] split(String s, String delim) {
        Vector parts = new Vector();
        int from = 0;
        int at;
        // Adjacent delims give empty pieces: "a\n\nb" gives "a", "", "b".
        while ((at = s.indexOf(delim, from)) >= 0) {
            parts.addElement(s.substring(from, at));
            from = at + delim.length();
        }
        // The tail is always added, so the result has at least one piece.
        parts.addElement(s.substring(from));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
