package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// One MIDP media player. play() loads a track, crossfade() switches to it; a machine with no sound device stays silent.
public final class SoundPlayer {
    private Player player;
    private String loaded;
    // The track playing, and the one loaded to play next.
    public String currentTrack;
    public String nextTrack;

    // Loads res (a WAV resource) as the next track, looping when loop is set; channel 1 is music, 2 effects.
    public void play(String res, boolean loop, int channel) {
        // nextTrack is set even when loading is skipped or fails.
        nextTrack = res;
        // The same track already loaded is kept, not reloaded; crossfade restarts it.
        if (res == null || res.equals(loaded)) {
            return;
        }
        // Only one player exists at a time; the old one is closed first.
        close();
        try {
            player = Manager.createPlayer(ResourceLoader.openStream(res), "audio/x-wav");
            player.realize();
            // A loop count of -1 plays without end.
            player.setLoopCount(loop ? -1 : 1);
            player.prefetch();
            loaded = res;
        } catch (Throwable e) {
            // A failed load leaves both player and loaded null, so crossfade plays nothing.
            player = null;
        }
    }

    // Stops from and starts to (loaded by play) at once, whatever the steps; a null to only stops.
    public void crossfade(String from, String to, int steps) {
        try {
            if (player != null && from != null) {
                player.stop();
            }
            currentTrack = to;
            // Only the track loaded by play() starts; any other to is recorded as current but
            // stays silent.
            if (to != null && to.equals(loaded)) {
                // Rewound so a track played before starts from its beginning.
                player.setMediaTime(0);
                player.start();
            }
        } catch (Throwable e) {
            // no sound device: stay silent
        }
    }

    private void close() {
        if (player != null) {
            player.close();
        }
        player = null;
        loaded = null;
    }
}
