/*
 * Plays raw sound resources on two independent slots, using the application context set by init.
 * Starting a sound on a slot releases whatever that slot held, and a finished player releases
 * itself.
 */
package com.branolin.wtzj.util;

import android.content.Context;
import android.media.MediaPlayer;

// Two players, so a quiz sound does not cut a coin sound.
public class SoundUtils {
    private static Context appContext;
    private static final MediaPlayer[] players = new MediaPlayer[2];

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void playSoundByMedia(int rawId) {
        play(0, rawId);
    }

    public static void playSoundByMedia2(int rawId) {
        play(1, rawId);
    }

    private static void play(final int slot, int rawId) {
        if (players[slot] != null) {
            players[slot].release();
        }
        // create returns null for a resource it cannot load. The slot is then left empty and
        // nothing plays.
        MediaPlayer player = MediaPlayer.create(appContext, rawId);
        players[slot] = player;
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // The identity check stops the slot from being cleared while it holds a different
                // player.
                if (players[slot] == mp) {
                    players[slot] = null;
                }
            }
        });
        player.start();
    }
}
