/*
 * Tiles the floor image across a 240 x 320 screen, scrolled by the camera. The image is loaded on
 * first use and dropped by clear().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The stage floor: /UI/tile.png repeated under the camera.
public final class Background {
    private static Image tile;

    public static void drawBackground(int cameraX, int cameraY, Graphics g) {
        if (tile == null) {
            tile = ResourceLoader.loadImage("/UI/tile.png");
            if (tile == null) {
                Draw.clearScreen(g, 0x204020);
                return;
            }
        }
        int w = tile.getWidth();
        int h = tile.getHeight();
        // Starts partly off screen: cameraX 37 with a 16-pixel tile gives x = -5, so tiles land at
        // -5, 11, 27 and so on.
        for (int y = -(cameraY % h); y < 320; y += h) {
            for (int x = -(cameraX % w); x < 240; x += w) {
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void clear() {
        tile = null;
    }
}
