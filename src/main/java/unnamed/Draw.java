package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
    private static Graphics target;
    /**
     * 8 is the end of a fade, so none runs at start.
     */
    private static int fadeLevel = 8;
    private static boolean fadeIn;

    public static void setTarget(Graphics g) {
        target = g;
        g.setClip(0, 0, 240, 320);
    }

    public static void clearScreen(Graphics g, int color) {
        fillRect(g, 0, 0, 240, 320, color);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // Fills with an ARGB colour, its alpha blended over what is drawn.
    public static void fillRectAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row is built and drawn h times; the true argument makes drawRGB blend by alpha.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
        // A region that would pass the image's right or bottom edge is not drawn at all, not
        // clipped.
        if (img != null && srcX + w <= img.getWidth() && srcY + h <= img.getHeight()) {
            g.drawRegion(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // A w x h box centred on x, from an image whose corners are cw x ch and whose middle is stretched by tiling.
    public static void drawScaled(Graphics g, Image img, int x, int y, int w, int h, int cw, int ch) {
        // x is the box's left edge; only y is its centre. A box smaller than two corners draws
        // nothing.
        if (img == null || w < 2 * cw || h < 2 * ch) {
            return;
        }
        // iw and ih are the source's stretchable middle, between the corners.
        int iw = img.getWidth() - 2 * cw;
        int ih = img.getHeight() - 2 * ch;
        int top = y - h / 2;
        int[] xs = {x, x + cw, x + w - cw};
        int[] ys = {top, top + ch, top + h - ch};
        int[] ws = {cw, w - 2 * cw, cw};
        int[] hs = {ch, h - 2 * ch, ch};
        int[] sx = {0, cw, cw + iw};
        int[] sy = {0, ch, ch + ih};
        int[] sws = {cw, iw, cw};
        int[] shs = {ch, ih, ch};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Middle strips repeat the source piece, the last cut short: ws 50, sws 16 draws
                // 16, 16, 16, 2.
                for (int py = 0; py < hs[r]; py += shs[r]) {
                    for (int px = 0; px < ws[c]; px += sws[c]) {
                        int dw = Math.min(sws[c], ws[c] - px);
                        int dh = Math.min(shs[r], hs[r] - py);
                        g.drawRegion(img, sx[c], sy[r], dw, dh, 0, xs[c] + px, ys[r] + py, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    // A number from a strip of the ten digits, each w x h, gap pixels apart; align -1 starts at x, else it ends at x.
    public static void drawFrame(Graphics g, Image digits, int value, int x, int y, int w, int h, int gap, int align) {
        String s = String.valueOf(value);
        // Right-aligned, the number ends at x: value 120, w 8, gap 1 gives left = x - 27.
        int left = align == -1 ? x : x - s.length() * (w + gap);
        for (int i = 0; i < s.length(); i++) {
            // Digit d is taken from source x d * w in the strip.
            drawImageRegion(g, digits, left + i * (w + gap), y, w, h, (s.charAt(i) - '0') * w, 0);
        }
    }

    // A panel: colours are fill, outer border, inner border, title band.
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int[] colors) {
        fillRect(g, x, y, w, h, colors[0]);
        fillRect(g, x, y, w, 4, colors[3]);
        g.setColor(colors[1]);
        // Widths less one keep the borders inside the w x h box.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(colors[2]);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    public static void drawText(Graphics g, String s, int color, int x, int y, int anchor) {
        g.setFont(Font.font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    // Starts a fade to black; fadeStep draws it.
    public static void init() {
        fadeLevel = 0;
        fadeIn = false;
    }

    // Starts a fade from black.
    public static void resetDraw() {
        fadeLevel = 0;
        fadeIn = true;
    }

    // Draws one step of the fade; false once it is over.
    public static boolean fadeStep(Graphics g) {
        if (fadeLevel >= 8) {
            return false;
        }
        // Fading out, alpha runs 31, 63, ... 255 over eight steps; fading in, 255, 223, ... 31.
        int alpha = fadeIn ? 255 - fadeLevel * 32 : fadeLevel * 32 + 31;
        // Black, with only the alpha byte set.
        fillRectAlpha(g, 0, 0, 240, 320, alpha << 24);
        fadeLevel++;
        return true;
    }
}
