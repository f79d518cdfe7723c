import java.io.*;
import javax.microedition.media.*;
import javax.microedition.media.control.*;

/*
 * An animation of a sprite (instances) and the sound channels (static). Without an audio
 * device the players cannot be made and the channels stay silent.
 */
final class Button {
    Sprite sprite;
    int x, y, flags, anim, step, time, loops;
    boolean done;

    Button() {
    }

    Button(Sprite s, int x, int y) {
        sprite = s;
        setPosition(x, y);
    }

    void setSprite(Sprite s) {
        sprite = s;
    }

    void setFlags(int f) {
        flags = f;
    }

    // plays animation a of the sprite loops times, or forever when loops is 0 or less
    void setAnim(int a, int loops) {
        anim = a;
        this.loops = loops;
        step = time = 0;
        done = false;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void update(int ms) {
        // anims[anim] holds pairs of frame index and time, so step is always even and never points
        // at a time entry.
        short[] a = sprite.anims[anim];
        time += ms;
        // a step is a frame and its time in ms; the last frame stays once the loops are done
        while (!done && time >= a[step + 1]) {
            // The rest of the time carries over, so one long update can move through several
            // steps.
            time -= a[step + 1];
            step += 2;
            if (step == a.length) {
                step = 0;
                // A loops of 0 or less is already past 0 before this decrement and never reaches 0
                // again, so that animation never ends.
                if (--loops == 0) {
                    done = true;
                    step = a.length - 2;
                }
            }
        }
    }

    void paint() {
        sprite.paintFrame(GameCanvas.graphics, sprite.anims[anim][step], x, y, flags, 0, 0);
    }

    boolean isAnimDone() {
        return done;
    }

    // ---- sound channels ----

    static byte[][] sounds;
    static Player[] players = new Player[2];
    static int[] current = {-1, -1}, priorities = new int[2];

    // count: the number of sound ids
    static void initSounds(int count) {
        sounds = new byte[count][];
    }

    // sound id is entry id of the pack (a WAV file)
    static void load(String pack, int id) throws Exception {
        GameCanvas.openPack(pack);
        sounds[id] = GameCanvas.readBytes(id);
        GameCanvas.closePack();
    }

    static void unload(int id) {
        sounds[id] = null;
    }

    // A sound does not cut a still playing one of higher priority on its channel. loops: how
    // many times, 0 or less forever; volume 0..100.
    static void play(int channel, int id, int loops, int volume, int priority) {
        // A sound of equal or higher priority replaces the playing one; a channel that has ended
        // takes any priority.
        if (isPlaying(channel) && priority < priorities[channel]) {
            return;
        }
        stop(channel);
        // These are set before the player is made, so getCurrent reports the id even when the
        // player cannot be made.
        current[channel] = id;
        priorities[channel] = priority;
        try {
            // Any failure from here on leaves the channel silent, with no exception thrown to the
            // caller.
            Player p = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/x-wav");
            p.realize();
            p.setLoopCount(loops > 0 ? loops : -1);
            VolumeControl v = (VolumeControl) p.getControl("VolumeControl");
            if (v != null) {
                v.setLevel(volume);
            }
            // The player is stored before start, so one whose start fails is still closed by stop
            // or updateSounds.
            players[channel] = p;
            p.start();
        } catch (Exception e) {
        }
    }

    // stops the channel; getCurrent still tells what it played last
    static void stop(int channel) {
        Player p = players[channel];
        // The slot is cleared before close, so a second stop finds nothing to close.
        players[channel] = null;
        if (p != null) {
            p.close();
        }
    }

    static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    // Player state / 100 - 1: 0 none or unrealized, 1 realized, 2 prefetched, 3 started
    static int getState(int channel) {
        Player p = players[channel];
        // A closed player (state 0) gives -1 here.
        return p == null ? 0 : p.getState() / 100 - 1;
    }

    static boolean isPlaying(int channel) {
        return getState(channel) == 3;
    }

    // the id last played on the channel, -1 if none
    static int getCurrent(int channel) {
        return current[channel];
    }

    // frees the channels whose sound has ended
    static void updateSounds() {
        for (int i = 0; i < players.length; i++) {
            // A player that reaches the end of its media drops back to prefetched, so this runs
            // once per frame to close finished sounds.
            if (getState(i) != 3) {
                stop(i);
            }
        }
    }

    static void release() {
        stopAll();
        sounds = null;
    }
}
