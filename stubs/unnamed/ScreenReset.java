// Stand-in for the billing SDK's reset call (outside code, not rebuilt here): the stand-in purchase
// screen keeps no state between purchases, so there is nothing to reset.
package unnamed;

public final class ScreenReset {
    public static void reset() {
    }
}
