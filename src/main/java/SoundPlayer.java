/*
 * Loads up to eleven sounds from one packed resource and plays them as music tracks through MIDP
 * Player objects. loadSound(-1) opens the stream and reads the offset table, then loadSound with 0
 * to 10 in order slices out each sound and creates its player; index 10 closes the stream.
 * playMusic stops whatever is playing before starting a new track and records it in currentTrack.
 * statLOG keeps text about the last step or caught exception.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer{
	
    // pairs of (sound index, format): 0 = midi, 1 = wav, 2 = amr
    final static int[] soundTypes = { 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1,
            7, 1, 8, 1, 9, 1, 10, 1 };
    public static int currentTrack = -1;
    public static String statLOG = "";
    public static Player players[];
    public static int loadIndex = -1;
    static DataInputStream soundStream;
    /**
     * chunkSize first holds the entry count from the header, then the byte length of the last
     * sound read.
     */
    static int chunkSize;
    /**
     * chunkOffsets holds one 4-byte end offset per sound, read with GameCore.readInt.
     */
    static byte[] chunkOffsets;
    public static byte soundData[][];

        static void stopAll() {
        if (!GameCore.soundEnabled) {
            return;
        }
        // Visits every player slot; empty slots are skipped inside stopMusic.
        for (int i = 0; i < players.length; i++) {
            stopMusic(i);
        }
    }

    private final static void initSounds() {
        statLOG = "InitSound ";
        players = null;
        players = new Player[11];

        try {
            soundStream = GameCore.loadResource("/s_g.bin");

            chunkSize = soundStream.readUnsignedShort();
            chunkOffsets = new byte[chunkSize * 4];
            soundStream.readFully(chunkOffsets);
            soundData = new byte[11][];
        } catch (Exception ex) {
            statLOG = "InitSound: " + ex;
        }
    }

    private final static String getMimeType(int pos) {
        String mimetype = soundTypes[(pos * 2) + 1] == 1 ? "audio/x-wav"
                : soundTypes[(pos * 2) + 1] == 2 ? "audio/amr" : "audio/midi";
                statLOG += mimetype;
                return mimetype;
    }

    private final static void createPlayer(int index) {
        try {
            if (players[index] == null) {
                statLOG += "createPlayer ";
                players[index] = Manager.createPlayer(new ByteArrayInputStream(
                        soundData[index]), getMimeType(index));

            }

        } catch (Exception ex) {
            statLOG = "createPlayer: " + ex;
        }
    }

    private final static Player loadPlayer(int index) {
        try {
            statLOG = "LoadPlayerFrom ";
            // Sound n spans from the end offset of n-1 to its own, with sound 0 starting at 0,
            // e.g. end offsets 500 and 1200 make sound 1 700 bytes long.
            int from = index > 0 ? GameCore.readInt(chunkOffsets, (index-1) * 4) : 0;
            statLOG += from;
            chunkSize = GameCore.readInt(chunkOffsets, (index) * 4) - from;
            soundData[index] = new byte[chunkSize];
            // sounds are stored one after another, so they are read in order
            soundStream.readFully(soundData[index]);
            createPlayer(index);
            // Index 10 is the last entry, so the stream is released after it.
            if (index == 10) {
                soundStream.close();
                soundStream = null;
            }
        } catch (Exception e) {
            statLOG = "load2222 : " + e;
            return null;
        }
        return null;
    }

    public static void loadSound(int index) {

        if (index == -1) {
            initSounds();
        } else {
            loadPlayer(index);
        }

    }

    public static void playMusic(int songIndex) {
        try {
            if (!GameCore.soundEnabled) {
                return;
            }
            if (currentTrack == songIndex) {
                return;
            }
            if (songIndex < 0) {
                return;
            }
            // Track 0 never replaces tracks 1 to 3, and while track 0 plays only tracks 1 to 3 may
            // start; any other request is ignored.
            if (songIndex == 0
                    && (currentTrack == 1 || currentTrack == 3 || currentTrack == 2)) {
                return;
            }
            if (currentTrack == 0 && songIndex != 1 && songIndex != 3
                    && songIndex != 2) {
                return;
            }

            statLOG = "play music: " + songIndex;
            if (currentTrack == songIndex) {
                return;
            }
            // The old track is stopped and half a second allowed to pass before the new player
            // starts.
            if (currentTrack != -1) {
                System.out.flush();
                stopAll();
                Thread.sleep(500);
            }
            try {
                statLOG = "play: " + songIndex + ": " + players[songIndex];
                if (players[songIndex] == null) {
                    createPlayer(songIndex);
                }

                // The game listens to this player only while it plays; stopMusic removes the
                // listener.
                players[songIndex]
                        .addPlayerListener(GloftKBPB.game);
                players[songIndex].realize();
                players[songIndex].prefetch();

                players[songIndex].start();
                currentTrack = songIndex;
                System.out.flush();
            } catch (Exception ex) {
                statLOG = "play music11: " + ex;
                createPlayer(songIndex);
            }
        } catch (Exception e) {
            statLOG = "play music22222: " + e;
        }
    }

    public static void stopMusic(int songIndex) {
        if (!GameCore.soundEnabled) {
            return;
        }
        // -1 is ignored. Any successful stop clears currentTrack, whichever track was current.
        if (songIndex == -1) {
            return;
        }
        statLOG = "stop music: " + songIndex;
        if (players[songIndex] != null) {
            try {
                players[songIndex]
                        .removePlayerListener(GloftKBPB.game);
                players[songIndex].stop();
                Thread.yield();
                currentTrack = -1;
                statLOG += "111stop music ended111";
            } catch (Exception ex) {
                statLOG = "stop music22222: " + ex;
                Thread.yield();
            }
        }
    }

    static void playTrack(int i){
        playMusic(i);
    }
}
