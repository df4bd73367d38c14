import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the suite in MicroEmulator in this JVM: start, pause, exit.
public class GloftKBPBTest {

  // starts GloftKBPB with the properties of the built jar's manifest and waits for the game screen
  static GloftKBPB start() throws Exception {
    File jad = File.createTempFile("beach", ".jad");
    jad.deleteOnExit();
    try (JarFile jar = new JarFile("target/beach.jar"); OutputStream out = new FileOutputStream(jad)) {
      jar.getManifest().write(out);
    }
    Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "GloftKBPB" });
    for (int i = 0; i < 50 && !GloftKBPB.game.isShown(); i++) Thread.sleep(100);
    return (GloftKBPB) MIDletBridge.getCurrentMIDlet();
  }

  @Test
  public void startPauseExit() throws Exception {
    GloftKBPB midlet = start();
    assertSame(GloftKBPB.game, Display.getDisplay(midlet).getCurrent());
    assertEquals("1.0.0", GloftKBPB.version);
    assertEquals(10, GameCore.objects.length);
    for (int i = 0; i < 10; i++) {
      GameObject o = GameCore.objects[i];
      assertArrayEquals("player " + i + " inside the field", new int[] { o.x, o.y }, GameObject.clampToArena(o.x, o.y));
    }
    int x = GameCore.objects[0].x;
    Thread.sleep(300);
    assertNotEquals("the loop moves the players", x, GameCore.objects[0].x);
    assertEquals(0, SoundPlayer.currentTrack);
    assertEquals(Player.STARTED, SoundPlayer.players[0].getState());

    midlet.pauseApp();
    assertEquals(-1, SoundPlayer.currentTrack);
    assertNotEquals(Player.STARTED, SoundPlayer.players[0].getState());

    midlet.destroyApp(true);
    assertNotSame("the host ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
  }
}
