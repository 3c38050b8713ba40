// Stand-in for the billing SDK's purchase screen (outside code, not rebuilt here).
// It shows the item, its text and its cost; whatever the player answers, no payment is made,
// so it closes with "not paid" (dispatchCommand(0)). Only a test may set paid to have it answer paid.
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import main.GameCanvas;

public final class ShopScreen extends Canvas {
    // Set only by a test's own call: the next confirmed purchase answers paid.
    public static boolean paid = false;
    private final MIDlet midlet;
    private final GameCanvas canvas;
    private String name = "";
    private String text = "";
    private int cost;
    private int textColor;
    private int backColor;

    public ShopScreen(MIDlet midlet, GameCanvas canvas, String gameId, String spId, String channelId, String saveKey,
                      short[][] prices, int x, int y, int width, int height, boolean landscape) {
        this.midlet = midlet;
        this.canvas = canvas;
        setFullScreenMode(true);
    }

    public void show(boolean again, int item, String name, String text, int cost, int textColor, int backColor,
                     char lineBreak, String code, String channel, boolean silent, String serviceId) {
        this.name = name;
        this.text = text;
        this.cost = cost;
        this.textColor = textColor;
        this.backColor = backColor;
    }

    protected void paint(Graphics g) {
        Draw.setTarget(g);
        Draw.clearScreen(g, backColor);
        StringUtil.drawText(g, name, -1, 20, textColor, 0, 20);
        StringUtil.drawWrapped(g, text, textColor, 20, 60, 200, false);
        StringUtil.drawText(g, "资费：" + cost + "元", -1, 240, textColor, 0, 20);
        StringUtil.drawSoftKeys(g, "确定", "返回");
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            answer(keyCode == -6 && paid);
        }
    }

    // Back to the game with the answer: 1 paid, 0 closed.
    public void answer(boolean isPaid) {
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.dispatchCommand(isPaid ? 1 : 0);
    }
}
