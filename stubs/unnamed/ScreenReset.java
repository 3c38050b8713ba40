// Stand-in for the billing SDK's reset call (outside code, not rebuilt here): it clears the
// count of purchase screens shown since the last reset.
package unnamed;

public final class ScreenReset {
    public static void reset() {
        ShopScreen.shown = 0;
    }
}
