package unnamed;

import java.util.Random;

public final class GameUtil {
    private static final Random rng = new Random();
    private static int afterCount;
    private static int everyCount;

    // A number from 0 to n - 1.
    public static int random(int n) {
        // The shift clears the sign bit, so the result is never negative; n must be positive.
        return (rng.nextInt() >>> 1) % n;
    }

    // Counts calls and is true on the n-th one, then starts again.
    public static boolean afterFrames(int n) {
        // One counter serves every caller.
        if (++afterCount >= n) {
            afterCount = 0;
            return true;
        }
        return false;
    }

    // True on every n-th call; 0 resets the count.
    public static boolean everyFrames(int n) {
        if (n <= 0) {
            everyCount = 0;
            return false;
        }
        // This counter too is shared by every caller.
        return ++everyCount % n == 0;
    }
}
