/*
 * Plays one MIDI track at a time from the resources at /mid/<id>.mid. currentTrack is -1 whenever
 * there is no usable player, and every control method returns early in that state. The volume is
 * clamped to 0..100 and reapplied each time a track starts. Playback errors during setup are
 * printed, and control errors are ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private static Player player;
    private static int currentTrack = -1;
    static int volume = 60;
    public static byte battleTrack = 2;

    public static void setVolume(int level) {
        volume = level;
        // Clamps the level, so 150 becomes 100 and -5 becomes 0.
        volume = Math.max(0, volume);
        volume = Math.min(100, volume);
        if (currentTrack != -1) {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            vc.setLevel(volume);
        }
    }

    public static void playTrack(int id, int loops) {
        // Asking for the track already playing leaves it running without a restart.
        if (id == -1 || id == currentTrack) {
            return;
        }
        if (currentTrack != -1) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
        currentTrack = id;
        InputStream stream = "".getClass().getResourceAsStream("/mid/" + id + ".mid");
        try {
        	player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Setup failure marks no track loaded, so the control methods become no-ops until the
            // next successful playTrack.
            currentTrack = -1;
        }
        try {
            setVolume(volume);
            player.start();
        } catch (Exception e) {
        }
    }

    public static void close() {
        if (currentTrack == -1) {
            return;
        }
        try {
            player.close();
            // The track is marked as closed only if close returns without throwing.
            currentTrack = -1;
        } catch (Exception e) {
        }
    }

    public static void pause() {
        if (currentTrack == -1) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public static void resume() {
        if (currentTrack == -1) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
        }
    }
}
