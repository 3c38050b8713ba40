package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.StringUtil;

// The hero, the bag, skills, meridians, flags and the saves in the record store.
final class SaveData {
    static final String saveId = "SLCQ";
    static final String savePrefix = "SLCQ";
    static int effectCount = 64;
    static int imageCount = 110;
    static int startStage = 1;
    static int gateNumber;
    static int activeEvent = -1;
    static boolean fullVersion;
    static boolean purchaseFlag;
    static boolean bonusFlag;
    // the tips of the character menu and the shop page are shown
    static boolean online = true;
    static boolean showFps;
    static boolean meridianEnabled;
    static int frenzyFrames;

    // the hero: gold; level, exp and rank stand in the hero's GameBase
    static int gold;
    static int hp;
    static int mp;
    static int kills;
    static int deaths;
    static int playFrames;
    static int equippedItem = -1;

    // the bag: item ids and counts
    static int[] bagIds = new int[40];
    static int[] bagCounts = new int[40];
    static int bagSize;

    static int[] skillLevels = new int[4];
    // meridians: 1 closed, 2 open; currentSkill counts the open ones; selectedSkill is the item opening one shows
    static int[] meridians = new int[13];
    static int currentSkill;
    static int selectedSkill = 107;

    static int unitLevel;
    static int unitExp;
    static int unitRank;
    static int unitStage;

    static boolean[] slotUsed = new boolean[3];
    static int[] slotLevel = new int[3];
    static int[] slotExp = new int[3];
    static int[] slotGold = new int[3];
    static int[] slotMinute = new int[3];
    static int[] slotKills = new int[3];
    static int[] slotDeaths = new int[3];
    static int[] slotItems = new int[3];

    private static String[] items;
    private static String[] skills;

    static void init() {
        items = TextTable.section(TextTable.linesOf("/data/items.txt"), "items");
        skills = TextTable.section(TextTable.linesOf("/data/skills.txt"), "skills");
        // reset runs before the hero's stats are read. It builds the hero that unitList[0] and
        // every unit-0 call below rely on.
        reset();
        ShopMenu.loadItemState();
    }

    // A new game.
    static void reset() {
        GameGlobals.hero = new GameBase();
        GameGlobals.unitList = new GameBase[] {GameGlobals.hero};
        GameGlobals.selectedUnit = 0;
        GameGlobals.hero.level = 1;
        gold = 100;
        kills = 0;
        deaths = 0;
        playFrames = 0;
        equippedItem = -1;
        bagSize = 0;
        addItem(100, 3);
        skillLevels = new int[4];
        // All meridians start closed, and countOpen runs before the max hp and mp are taken,
        // because both add currentSkill.
        for (int i = 0; i < meridians.length; i++) {
            meridians[i] = 1;
        }
        countOpen();
        frenzyFrames = 0;
        hp = getMaxHp(0);
        mp = getMaxMp(0);
    }

    static void log(String s) {
        System.out.println(s);
    }

    // ---- the hero ----

    static int getLevel(int unit) {
        return GameGlobals.unitList[unit].level;
    }

    static void setLevel(int unit, int level) {
        GameGlobals.unitList[unit].level = level;
    }

    static int getMaxHp(int unit) {
        // Level 1 with no meridian open gives 80 + 20 = 100. Level 5 with 2 open gives 80 + 100 +
        // 40 = 220.
        return 80 + getLevel(unit) * 20 + currentSkill * 20;
    }

    static int getMaxMp(int unit) {
        return 40 + getLevel(unit) * 10 + currentSkill * 10;
    }

    static void setHp(int unit, int value) {
        // Only the maximum depends on unit. hp itself is a single value, clamped to 0..max.
        hp = Math.max(0, Math.min(value, getMaxHp(unit)));
    }

    static void setMp(int unit, int value) {
        mp = Math.max(0, Math.min(value, getMaxMp(unit)));
    }

    // Exp a level needs to rise: 50 times the level squared.
    static int expToLevel(int level) {
        // Level 1 needs 50, level 2 needs 200, level 3 needs 450.
        return 50 * level * level;
    }

    static void addExp(int n) {
        GameBase hero = GameGlobals.unitList[0];
        hero.exp += n;
        // A large gain can rise several levels, and each rise refills hp and mp. From level 1 with
        // 0 exp, adding 260 gives level 3 with 10 exp (260-50-200). A negative n never lowers the
        // level.
        while (hero.exp >= expToLevel(hero.level)) {
            hero.exp -= expToLevel(hero.level);
            hero.level++;
            hp = getMaxHp(0);
            mp = getMaxMp(0);
        }
    }

    static int attack() {
        // With nothing worn, equippedItem -1 reads field 7 as 0, so a bare level 1 hero attacks
        // for 13. Frenzy doubles the total.
        int a = 10 + getLevel(0) * 3 + field(equippedItem, 7) + skillLevels[0] * 3 + skillLevels[2] + skillLevels[3] * 5;
        return frenzyFrames > 0 ? a * 2 : a;
    }

    static int defence() {
        return getLevel(0) * 2 + field(equippedItem, 8) + skillLevels[1] * 3 + skillLevels[2];
    }

    // Each play frame: the play clock and the frenzy.
    static void refreshMenu() {
        playFrames++;
        if (frenzyFrames > 0) {
            frenzyFrames--;
        }
        // The selected unit's frameCount mirrors the frenzy frames left.
        GameGlobals.unitList[GameGlobals.selectedUnit].frameCount = frenzyFrames;
    }

    // A page opened from play: keys held in play do not carry into it.
    static void openPage() {
        GameScreen.clearInput(0);
    }

    static int pickGate() {
        return GameGlobals.stageNumber;
    }

    // ---- items and the bag ----

    private static String[] item(int id) {
        // An id outside the table, or an empty entry, yields null. Callers then read 0 for fields
        // and texts[57] for the name. The entry is split again on every call.
        return id >= 0 && id < items.length && items[id] != null ? StringUtil.split(items[id], "|") : null;
    }

    private static int field(int id, int n) {
        String[] f = item(id);
        // A field that is not a number throws NumberFormatException.
        return f == null ? 0 : Integer.parseInt(f[n]);
    }

    static String itemName(int id) {
        String[] f = item(id);
        return f == null ? TextTable.texts[57] : f[0];
    }

    static String itemNameOf(int id) {
        return itemName(id);
    }

    static int itemTab(int id) {
        return field(id, 1);
    }

    static int itemFlags(int id) {
        return field(id, 2);
    }

    static int itemPrice(int id) {
        return field(id, 3);
    }

    // Medicine is used, equipment worn; materials and quest items are neither.
    static boolean itemUsable(int id) {
        // An id without a table entry reads as tab 0 and so counts as usable.
        return itemTab(id) <= 1;
    }

    static int itemLevel(int id) {
        return field(id, 4);
    }

    // The hero's level is at least the item's.
    static boolean canAfford(int unit, int id) {
        return getLevel(unit) >= itemLevel(id);
    }

    // Entries of the bag: tab 0 is the whole bag, tabs 1 to 3 the entries of that tab.
    static int countItems(int tab) {
        int n = 0;
        for (int i = 0; i < bagSize; i++) {
            if (tab == 0 || itemTab(bagIds[i]) == tab) {
                n++;
            }
        }
        return n;
    }

    static int itemCount() {
        return countItems(0);
    }

    // The bag position of the i-th entry of the tab, -1 past the end.
    static int bagPos(int tab, int i) {
        for (int p = 0; p < bagSize; p++) {
            // i is counted down only on entries of the tab, and the post-decrement matches when it
            // reaches 0. With tab-2 entries at positions 1 and 4, i = 1 returns 4.
            if ((tab == 0 || itemTab(bagIds[p]) == tab) && i-- == 0) {
                return p;
            }
        }
        return -1;
    }

    static int itemIndex(int tab, int i) {
        int p = bagPos(tab, i);
        return p < 0 ? -1 : bagIds[p];
    }

    // How many of the i-th entry of the tab the bag holds.
    static short getValue(int tab, int i) {
        int p = bagPos(tab, i);
        return (short) (p < 0 ? 0 : bagCounts[p]);
    }

    // Refining n of an item at the forge costs 50 gold for each one held, 50 for the first.
    static int priceOf(int held) {
        // Holding 0 or 1 costs 50, and holding 3 costs 150.
        return 50 * Math.max(1, held);
    }

    static void addItem(int id, int n) {
        for (int p = 0; p < bagSize; p++) {
            if (bagIds[p] == id) {
                // A repeated id adds to its existing entry, so an id appears at most once.
                bagCounts[p] += n;
                return;
            }
        }
        // With all 40 entries taken, a new id is dropped without notice.
        if (bagSize < bagIds.length) {
            bagIds[bagSize] = id;
            bagCounts[bagSize++] = n;
        }
    }

    // Takes n of an item out of the bag; an emptied entry leaves it, the worn item is taken off.
    static void removeItem(int id, int n) {
        for (int p = 0; p < bagSize; p++) {
            if (bagIds[p] == id) {
                // Taking more than is held empties the entry, and an absent id changes nothing.
                bagCounts[p] -= n;
                if (bagCounts[p] <= 0) {
                    // Later entries shift down, so bag order and the tab positions of bagPos stay
                    // contiguous.
                    System.arraycopy(bagIds, p + 1, bagIds, p, bagSize - p - 1);
                    System.arraycopy(bagCounts, p + 1, bagCounts, p, bagSize - p - 1);
                    bagSize--;
                    if (equippedItem == id) {
                        equippedItem = -1;
                    }
                }
                return;
            }
        }
    }

    static int countOf(int id) {
        for (int p = 0; p < bagSize; p++) {
            if (bagIds[p] == id) {
                return bagCounts[p];
            }
        }
        return 0;
    }

    static void addGold(int n) {
        gold += n;
    }

    // The item's text: its name and count, its description, what it does.
    static String formatText(int id, int count, boolean name, boolean text, boolean effect) {
        String[] f = item(id);
        if (f == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        if (name) {
            // A count of 0 leaves out the " x" part.
            sb.append("<" + f[0] + ">" + (count > 0 ? " x" + count : ""));
        }
        if (text) {
            sb.append("\n" + f[9]);
        }
        if (effect) {
            String[] labels = {TextTable.texts[28], TextTable.texts[30], TextTable.texts[26], TextTable.texts[27]};
            for (int i = 0; i < 4; i++) {
                // Fields 5 to 8 are the hp, mp, attack and defence values read by applyValue,
                // attack and defence. A field of "0" is not listed.
                if (!f[5 + i].equals("0")) {
                    sb.append("\n" + labels[i] + "+" + f[5 + i]);
                }
            }
        }
        return sb.toString();
    }

    // Uses an item on the hero now: medicine heals, equipment is worn; from the bag (fromBox false)
    // a used medicine leaves it. An item above the hero's level, or one that can't be used, goes to the bag.
    static void applyValue(int unit, int id, boolean fromBox) {
        // fromBox true means the item does not come from the bag, so a refused item is put into
        // the bag. From the bag it simply stays.
        if (!canAfford(unit, id) || !itemUsable(id)) {
            if (fromBox) {
                addItem(id, 1);
            }
            return;
        }
        // Worn equipment stays in the bag. removeItem takes it off once its entry empties.
        if (itemTab(id) == 1) {
            if (fromBox) {
                addItem(id, 1);
            }
            equippedItem = id;
            return;
        }
        // setHp and setMp cap the healing at the maximum.
        setHp(unit, hp + field(id, 5));
        setMp(unit, mp + field(id, 6));
        if (!fromBox) {
            removeItem(id, 1);
        }
    }

    // Keeps n of the item in the bag.
    static void applyCost(int id, int n) {
        addItem(id, n);
    }

    // ---- skills ----

    static short skillId(int page, int i) {
        // Page 1, i = 1 gives skill 3. skillLevels has 4 entries, so pages 0..1 and i 0..1.
        return (short) (page * 2 + i);
    }

    static short skillLevel(int page, int i) {
        return (short) skillLevels[skillId(page, i)];
    }

    static String skillName(int id) {
        return StringUtil.split(skills[id], "|")[0];
    }

    static int skillCost(int level, int id) {
        // Field 1 is the cost per level. A base of 30 at level 3 costs 90.
        return Integer.parseInt(StringUtil.split(skills[id], "|")[1]) * level;
    }

    // The item that learning the level needs: a page of the manual from level 3, none before.
    static int nextSkill(int level, int id) {
        // Levels 3 to 5 each use up one of item 103; id plays no part.
        return level >= 3 ? 103 : -1;
    }

    static int skillSlots(int id) {
        return countOf(id);
    }

    // Learns the next level of a skill; false where the gold or the item is missing or it is at 5.
    static boolean learnSkill(int id) {
        int level = skillLevels[id] + 1;
        int need = nextSkill(level, id);
        // Every check comes before anything is spent, so a refusal leaves gold, bag and level
        // unchanged.
        if (level > 5 || gold < skillCost(level, id) || (need >= 0 && countOf(need) < 1)) {
            return false;
        }
        gold -= skillCost(level, id);
        if (need >= 0) {
            removeItem(need, 1);
        }
        skillLevels[id] = level;
        return true;
    }

    // ---- meridians ----

    static int levelCount(int unit) {
        return meridians.length;
    }

    static int levelOf(int unit, int i) {
        return meridians[i];
    }

    static int getMeridianCount(int unit) {
        return levelCount(unit);
    }

    static int getMeridianLevel(int unit, int i) {
        return levelOf(unit, i);
    }

    static void openMeridian(int unit, int i) {
        meridians[i] = 2;
        countOpen();
    }

    // The meridian system is open once one meridian is.
    private static void countOpen() {
        // The count starts over each time, so opening an already open meridian adds nothing.
        currentSkill = 0;
        for (int m = 0; m < meridians.length; m++) {
            if (meridians[m] > 1) {
                currentSkill++;
            }
        }
        // Each open meridian raises max hp by 20 and max mp by 10, but hp and mp are not refilled
        // here.
        meridianEnabled = currentSkill > 0;
    }

    private static final String DIGITS = "零一二三四五六七八九十";

    // 0..13 in Chinese numerals.
    static String formatNumber(int n) {
        // 12 gives 十二. Above 20, charAt runs past the string and throws.
        return n <= 10 ? DIGITS.substring(n, n + 1) : "十" + DIGITS.charAt(n - 10);
    }

    // ---- saves ----

    static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Only record 1 is used. A missing store throws from openRecordStore(false) and gives
            // null.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // The first write adds the record, which a fresh store numbers 1. Later writes
            // overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failed write is only logged, and the save goes on to its next record.
            log(name + ":" + e);
        }
    }

    // Saves the game into the slot.
    static void saveSlot(int slot) {
        // copyStageInfo runs first because unitStage, unitLevel, unitExp and unitRank are written
        // as they stand.
        GameScreen.copyStageInfo();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            // Layout: 12 ints, then 4 skill levels, then 13 meridians. loadSlot and checkSlot read
            // them in this order, so a change breaks existing saves. bagSize is stored here to
            // tell loadSlot how many pairs the bag record holds.
            out.writeInt(unitStage);
            out.writeInt(unitLevel);
            out.writeInt(unitExp);
            out.writeInt(unitRank);
            out.writeInt(gold);
            out.writeInt(hp);
            out.writeInt(mp);
            out.writeInt(playFrames);
            out.writeInt(kills);
            out.writeInt(deaths);
            out.writeInt(equippedItem);
            out.writeInt(bagSize);
            for (int i = 0; i < skillLevels.length; i++) {
                out.writeInt(skillLevels[i]);
            }
            for (int i = 0; i < meridians.length; i++) {
                out.writeInt(meridians[i]);
            }
            writeRecord(savePrefix + "-ID=" + slot, bos.toByteArray());
            // Clearing the buffer lets out be reused, so the bag record holds only the id and
            // count pairs.
            bos.reset();
            for (int i = 0; i < bagSize; i++) {
                out.writeInt(bagIds[i]);
                out.writeInt(bagCounts[i]);
            }
            writeRecord(savePrefix + "-Bag-ID=" + slot, bos.toByteArray());
        } catch (Exception e) {
            log("save:" + e);
        }
        // The save menu row is refreshed from what was just written.
        checkSlot(slot);
    }

    // Loads the slot into the game; stage loading then starts on its stage.
    static void loadSlot(int slot) {
        try {
            // A missing record makes the stream constructor throw before anything is read. Later
            // failures leave the fields read so far loaded.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(savePrefix + "-ID=" + slot)));
            GameGlobals.stageNumber = in.readInt();
            setLevel(0, in.readInt());
            GameGlobals.unitList[0].exp = in.readInt();
            GameGlobals.unitList[0].rank = in.readInt();
            gold = in.readInt();
            hp = in.readInt();
            mp = in.readInt();
            playFrames = in.readInt();
            kills = in.readInt();
            deaths = in.readInt();
            equippedItem = in.readInt();
            int size = in.readInt();
            for (int i = 0; i < skillLevels.length; i++) {
                skillLevels[i] = in.readInt();
            }
            for (int i = 0; i < meridians.length; i++) {
                meridians[i] = in.readInt();
            }
            // currentSkill and meridianEnabled are made to match the loaded meridians before max
            // hp is next taken.
            countOpen();
            in = new DataInputStream(new ByteArrayInputStream(readRecord(savePrefix + "-Bag-ID=" + slot)));
            // The bag is cleared only once its record has opened. addItem rebuilds it, merging
            // repeated ids and dropping entries past 40.
            bagSize = 0;
            for (int i = 0; i < size; i++) {
                addItem(in.readInt(), in.readInt());
            }
        } catch (Exception e) {
            log("load:" + e);
        }
    }

    // Fills row i of the save menu; true where the slot holds a save.
    static boolean checkSlot(int i) {
        // The row is cleared first, so a missing or short record leaves it empty. Stage, rank, hp,
        // mp and the worn item are skipped.
        slotUsed[i] = false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(savePrefix + "-ID=" + i)));
            in.readInt();
            slotLevel[i] = in.readInt();
            slotExp[i] = in.readInt();
            in.readInt();
            slotGold[i] = in.readInt();
            in.readInt();
            in.readInt();
            // 8570 play frames show as 10.
            slotMinute[i] = in.readInt() / 857;
            slotKills[i] = in.readInt();
            slotDeaths[i] = in.readInt();
            in.readInt();
            // This is the stored bagSize, the number of bag entries.
            slotItems[i] = in.readInt();
            slotUsed[i] = true;
        } catch (Exception e) {
            // an empty or short record leaves the slot empty
        }
        return slotUsed[i];
    }

    // After a purchase: the purchase state, and the game where it is saved in the slot.
    static void saveGame(int slot) {
        ShopMenu.saveItemState();
        // Only a slot already holding a save is rewritten.
        if (slotUsed[slot]) {
            saveSlot(slot);
        }
    }
}
