/*
 * Checks the sound bank and the music rules of SoundPlayer on the players that the game start
 * created in the emulator.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FileInputStream;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

// The sound bank and the music rules, on the players the game start made.
public class SoundPlayerTest {

  @BeforeClass
  public static void start() throws Exception {
    GloftKBPBTest.start();
  }

  @Test
  public void bankGivesEachSoundItsBytesAndType() throws Exception {
    // The bank starts with an unsigned short count, then one int end offset per sound; each
    // sound's size is its end minus the previous end. Sounds 0-5 are MIDI and 6-10 are WAV.
    DataInputStream bank = new DataInputStream(new FileInputStream("src/main/resources/s_g.bin"));
    assertEquals(11, bank.readUnsignedShort());
    int from = 0;
    for (int i = 0; i < 11; i++) {
      int end = bank.readInt();
      assertEquals("size of sound " + i, end - from, SoundPlayer.soundData[i].length);
      assertEquals(i < 6 ? "MThd" : "RIFF", new String(SoundPlayer.soundData[i], 0, 4, "US-ASCII"));
      assertEquals(i < 6 ? "audio/midi" : "audio/x-wav", SoundPlayer.players[i].getContentType());
      from = end;
    }
    bank.close();
  }

  @Test
  public void musicRules() throws Exception {
    SoundPlayer.stopAll();
    SoundPlayer.playMusic(0);
    assertEquals(0, SoundPlayer.currentTrack);
    // Track 0 yields only to tracks 1-3: playMusic(4) leaves 0 playing, while playTrack(1) stops 0
    // and takes over, and afterwards 0 will not play over 1.
    SoundPlayer.playMusic(4);
    assertEquals("track 0 gives way to 1-3 alone", 0, SoundPlayer.currentTrack);
    assertNotEquals(Player.STARTED, SoundPlayer.players[4].getState());

    SoundPlayer.playTrack(1);
    assertEquals(1, SoundPlayer.currentTrack);
    assertEquals(Player.STARTED, SoundPlayer.players[1].getState());
    assertNotEquals("the playing track is stopped first", Player.STARTED, SoundPlayer.players[0].getState());
    SoundPlayer.playMusic(0);
    assertEquals("track 0 does not play over 1-3", 1, SoundPlayer.currentTrack);

    // With sound disabled, neither playMusic nor stopAll changes anything: track 1 is still
    // current and playing.
    GameCore.soundEnabled = false;
    SoundPlayer.playMusic(2);
    SoundPlayer.stopAll();
    GameCore.soundEnabled = true;
    assertEquals(1, SoundPlayer.currentTrack);
    assertEquals(Player.STARTED, SoundPlayer.players[1].getState());

    SoundPlayer.currentTrack = 2;
    // A track already marked current is not started again, even though its player was stopped.
    SoundPlayer.playMusic(2);
    assertNotEquals("the current track is not restarted", Player.STARTED, SoundPlayer.players[2].getState());
  }

  @Test
  public void endOfTrackEndsTheCurrentTrack() throws Exception {
    SoundPlayer.stopAll();
    SoundPlayer.playMusic(5);
    assertEquals(5, SoundPlayer.currentTrack);
    // An end event from player 4 is ignored because track 5 is current; the real end of track 5
    // then clears it within the 4-second wait.
    GloftKBPB.game.playerUpdate(SoundPlayer.players[4], "endOfMedia", null);
    assertEquals("another player's end leaves the track", 5, SoundPlayer.currentTrack);
    for (int i = 0; i < 40 && SoundPlayer.currentTrack == 5; i++) Thread.sleep(100);
    assertEquals(-1, SoundPlayer.currentTrack);
  }
}
