/*
 * Runs in-game purchases through a ShopScreen. The constructor reads /king86.bin for the IDs
 * handed to that screen. purchase checks per-item preconditions and remaining limits before it
 * shows the screen, and GameCanvas.dispatchCommand later finishes the purchase through
 * onShopClosed (0) or applyPurchase (1). Item data lives in parallel arrays indexed 0 to 4, and
 * selectedItem carries the chosen index from purchase to those callbacks. Limits and purchase
 * flags are stored per save id in the BUY_ record.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;

import unnamed.ScreenReset;
import unnamed.ShopScreen;
import unnamed.StringUtil;

public final class ShopMenu {
    private ShopScreen shopScreen;
    // CP ID passed to the shop screen
    private static String channelId;

    // Service provider ID
    private static String spId;
    // Game ID
    private static String gameId;

    // URL opened by openLink(-1)
    static String httpUrl;

    // Whether the shop screen is currently displayed
    private boolean shopVisible = false;

    private boolean initialized = false;

    private static final short[][] itemPrices =
            {{-6, 0, 300, 60, 20}, {-7, 180, 300, 60, 20}};

    private String[] itemDescriptions =
            {"立即原地复活，连升3级，且主角30秒内处于疯狂状态。", "天朝火烧少林，昔日武林霸主为何惹怒朝廷，你是否能寻得真相，拯救少林?",
                    "英雄怎能被钱财所困，立即获得20000金币。",
                    "获得<经脉大礼包>。打通所有经脉，练就逆天神功。",
                    "获得<道具大礼包>。大药瓶X10，内力丹X10，金创药X5，碧青石X10，点金石X5，金币50000。"};

    private String[] itemNames = {"原地复活", "正版激活", "购买金币", "经脉大礼包", "道具大礼包"};

    private static int[] itemCosts = {2, 4, 2, 2, 2};

    // Purchases left per item; -1 means unlimited, 0 means already enabled
    private static int[] itemLimits = {-1, 1, -1, -1, -1};

    private static String[] itemCodes = {"05", "02", "06", "07", "08"};

    // Item of the current purchase
    private static int selectedItem = 0;

    public ShopMenu() {
        loadConfig();
        // The viewport is fixed at 240x320, placed at GameGlobals' centering offsets, so
        // GameCanvas must be built before a ShopMenu is.
        this.shopScreen = new ShopScreen(cMIDlet.instance, cMIDlet.canvas, gameId, spId, channelId,
                SaveData.saveId + "6", itemPrices, GameGlobals.viewOffsetX, GameGlobals.viewOffsetY,
                240, 320, false);
    }

    // Loads and parses the king86.bin config file
    private void loadConfig() {
        String content = "";
        StringBuffer buf = new StringBuffer();

        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/king86.bin"));
            try {
                int ch;
                while ((ch = in.read()) != -1) {
                    buf.append((char) ch);
                }
                in.close();
            } catch (Exception e) {
                // Ignore read errors; content may be partially filled
            }
            content = new String(buf.toString().getBytes("ISO-8859-1"), "utf-8");
            in.close();
        } catch (Exception e) {
            // If decoding fails, the raw one-char-per-byte text is parsed instead.
            content = buf.toString();
        }

        parseConfig(content);
    }

    // Parses the config content and assigns static fields
    private static void parseConfig(String data) {
        String[] items = StringUtil.split(data, "\n");
        // The last split element is never trimmed. Every other line must contain ": " followed by
        // a value, or parts[1] or substring throws and the constructor fails with it.
        for (int i = 0; i < items.length - 1; i++) {
            String[] parts = StringUtil.split(items[i], ": ");
            // Keep the value and drop its last character
            items[i] = parts[1].substring(0, parts[1].length() - 1);
        }

        // Channel ID (CPID) is fixed
        channelId = "06";

        // SP ID, game ID and URL come from the first config lines
        spId = items[0];
        gameId = items[1];

        httpUrl = items[2];

        // Debug output
        System.out.println("CPID:" + channelId);
        System.out.println("SPID:" + spId);
        System.out.println("GameID:" + gameId);
        System.out.println("FromHttp:" + httpUrl);
    }

    // Opens the shop screen for the given item unless a precondition handles it
    final void purchase(int itemIndex) {
        // Three items can stop here. Item 0 outside the full version refills HP and MP for free
        // and shows a message. Item 3 needs meridianEnabled. Item 1 is skipped silently once the
        // full version is active.
        boolean shouldSkip = false;
        switch (itemIndex) {
            case 0:
                if (!SaveData.fullVersion) {
                    SaveData.setHp(0, SaveData.getMaxHp(0));
                    SaveData.setMp(0, SaveData.getMaxMp(0));
                    GameScreen.gameMenu.showMessage(TextTable.texts[169], 1);
                    shouldSkip = true;
                }
                break;

            case 3:
                if (!SaveData.meridianEnabled) {
                    GameScreen.gameMenu.showMessage(TextTable.texts[165], 1);
                    shouldSkip = true;
                }
                break;

            case 1:
                if (SaveData.fullVersion) {
                    shouldSkip = true;
                }
                break;

            default:
                break;
        }

        if (shouldSkip) {
            return;
        }

        ScreenReset.reset();
        // The limits are reloaded from the stored record first, so the check below uses the
        // persisted counts.
        loadItemState();
        GameScreen.gameMenu.prepareForShop();
        // This is set before the limit check, so onShopClosed and applyPurchase act on the most
        // recently requested item.
        selectedItem = itemIndex;

        // Item 1 starts at 1 and applyPurchase lowers it to 0, so a second activation is refused
        // here. Items at -1 never reach 0.
        if (itemLimits[selectedItem] == 0) {
            GameScreen.gameMenu.showMessage("此功能已经开启，不用再次开启。", 1);
            return;
        }

        this.shopVisible = true;
        this.shopScreen.show(false, itemIndex, itemNames[itemIndex],
                this.itemDescriptions[itemIndex], itemCosts[itemIndex], 15597476, 866139,
                '\n', itemCodes[itemIndex], "6", false, "1381065");

        // The shop screen replaces the current displayable, and shopVisible stays true until a
        // close or purchase callback clears it.
        Display.getDisplay(cMIDlet.instance).setCurrent(this.shopScreen);
    }

    final boolean isShopOpen() {
        return this.shopVisible;
    }

    final boolean isShopClosed() {
        return !this.shopVisible;
    }

    // Opens the configured URL (-1) or the Tj1Url app property (-2)
    static void openLink(int type) {
        try {
            switch (type) {
                case -1:
                    cMIDlet.instance.platformRequest(httpUrl);
                    break;

                case -2:
                    cMIDlet.instance.platformRequest(cMIDlet.instance.getAppProperty("Tj1Url"));
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Silently ignore platform open failure
        }
    }

    static void exitGame() {
        GameGlobals.screenState = 0;
    }

    final void onShopClosed() {
        // Closing the shop after item 1 starts a new game. Every other item just hides the shop.
        switch (selectedItem) {
            case 1:
                cMIDlet.game.startNewGame();
                break;
            default:
                break;
        }
        this.shopVisible = false;
    }

    final void applyPurchase() {
        switch (selectedItem) {
            case 0:
                // Item 0 adds three levels, refills HP and MP, and sets a 450-frame counter on
                // both the selected unit and SaveData.
                SaveData.setLevel(0, SaveData.getLevel(0) + 3);
                SaveData.setHp(0, SaveData.getMaxHp(0));
                SaveData.setMp(0, SaveData.getMaxMp(0));
                GameGlobals.unitList[GameGlobals.selectedUnit].frameCount = 450;
                SaveData.frenzyFrames = 450;
                break;

            case 1:
                SaveData.fullVersion = true;
                break;

            case 2:
                SaveData.addGold(20000);
                break;

            case 3:
                int count = SaveData.getMeridianCount(0);
                // This opens every meridian of character 0 whose level is below 2. Ones already at
                // 2 or higher are left as they are.
                for (int i = 0; i < count; i++) {
                    if (SaveData.getMeridianLevel(0, i) < 2) {
                        SaveData.openMeridian(0, i);
                    }
                }
                break;

            case 4:
                SaveData.addGold(50000);
                SaveData.addItem(104, 10);
                SaveData.addItem(115, 10);
                SaveData.addItem(106, 5);
                SaveData.addItem(107, 10);
                SaveData.addItem(108, 5);
                break;

            default:
                break;
        }

        // Only positive limits count down, e.g. item 1 goes from 1 to 0. A limit of -1 stays
        // unlimited.
        if (itemLimits[selectedItem] > 0) {
            itemLimits[selectedItem]--;
        }
        SaveData.saveGame(GameScreen.saveSlot);
        this.shopVisible = false;
    }

    // Saves itemLimits and the purchase flags under the BUY_ record
    public static void saveItemState() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // Record layout is five ints (20 bytes) followed by three booleans, 23 bytes in all.
            // loadItemState must read them in this same order.
            for (int i = 0; i < itemLimits.length; i++) {
                dos.writeInt(itemLimits[i]);
            }
            dos.writeBoolean(SaveData.fullVersion);
            dos.writeBoolean(SaveData.purchaseFlag);
            dos.writeBoolean(SaveData.bonusFlag);

            data = bos.toByteArray();
            bos.close();
            dos.close();
        } catch (Exception e) {
            SaveData.log("BUY_" + SaveData.saveId + ":" + e.toString());
        }
        SaveData.writeRecord("BUY_" + SaveData.saveId, data);
    }

    public static void loadItemState() {
        try {
            // If the record is missing or short, the exception is logged and the values read
            // before it keep their new contents. For example, a record holding only the limits
            // leaves the three flags unchanged.
            byte[] data = SaveData.readRecord("BUY_" + SaveData.saveId);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            for (int i = 0; i < itemLimits.length; i++) {
                itemLimits[i] = dis.readInt();
            }
            SaveData.fullVersion = dis.readBoolean();
            SaveData.purchaseFlag = dis.readBoolean();
            SaveData.bonusFlag = dis.readBoolean();

            dis.close();
        } catch (Exception e) {
            SaveData.log("BUY_" + SaveData.saveId + ":" + e.toString());
        }
    }
}
