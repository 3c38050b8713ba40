package main;

// Numbered values that the stage scripts set and the tips read, and the names shown for the forge list.
final class Platform {
    private static int[] variants;

    static void init() {
        variants = new int[8];
    }

    static void reset() {
        init();
    }

    static int getVariant(int id) {
        return variants[id];
    }

    static void setVariant(int id, int value) {
        variants[id] = value;
    }

    // The name of the bag entry that an entry of xTable points at.
    static String getName(short entry) {
        // The entry counts across the whole bag (tab 0). Past its end, itemName falls back to
        // TextTable.texts[57].
        return SaveData.itemName(SaveData.itemIndex(0, entry));
    }
}
