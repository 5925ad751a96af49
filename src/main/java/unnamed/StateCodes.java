/*
 * Plays one music or sound resource at a time through the MIDP media API. enqueue opens the
 * resource, picks a MIME type from the file extension, closes any previous player, then realizes
 * and prefetches a new one. start then plays that track once or endlessly according to setLooping,
 * and stop halts it. The three static fields hold resource paths.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class StateCodes {
	public static String stateMain 	= "/cover.mid";
	public static String town 	= "/feiting.mid";
	public static String battle 	= "/battle.mid";
	
    private Player player = null;

    private InputStream stream = null;

    private String mimeType = null;

    private boolean looping = false;

    public StateCodes() {
        player = null;
    }

    public final void enqueue(String resName) {
        stream = StateCodes.class.getResourceAsStream(resName);
        if (stream == null) {
        	System.out.println("媒体资源为空");
        	return;
        }
        // Any extension other than .wav or .mid keeps the MIME type from the previous call, or
        // null on the first call.
        if (resName.endsWith(".wav")) {
            mimeType = "audio/X-wav";
        } else {
            if (resName.endsWith(".mid")) {
                mimeType = "audio/midi";
            }
        }
        try {
            // The old player is closed before the new one is created, so each enqueue leaves at
            // most one player open.
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            // A failure here is printed, leaving player null or not prefetched.
            player = Manager.createPlayer(stream, mimeType);
            stream = null;
            player.realize();
            player.prefetch();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Does nothing until a track has loaded.
     */
    public final void start() {
        if (player == null) {
            return;
        }
        // 播放前先停止当前播放
        try {
			player.stop();
		} catch (Exception e) {
		}
       
        // setLoopCount is only allowed on a stopped player, which is why the stop above comes
        // first. A count of -1 repeats without end, and 1 plays the track once.
        if (looping) {
            player.setLoopCount(-1);
        } else {
            player.setLoopCount(1);
        }
        try {
            player.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets whether the next start repeats the track.
     */
    public final void setLooping(boolean loop) {
        looping = loop;
    }
}
