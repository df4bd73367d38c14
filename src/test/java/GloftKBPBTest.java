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
      // the loop moves them meanwhile, in whole steps along the field's slanted edges: within a pixel
      int x = GameCore.objects[i].x, y = GameCore.objects[i].y;
      int[] clamped = GameObject.clampToArena(x, y);
      assertTrue("player " + i + " inside the field", Math.abs(clamped[0] - x) < 256 && clamped[1] == y);
    }
    int x0 = GameCore.objects[0].x;
    Thread.sleep(300);
    assertNotEquals("the loop moves the players", x0, GameCore.objects[0].x);
    assertEquals(0, SoundPlayer.currentTrack);
    assertEquals(Player.STARTED, SoundPlayer.players[0].getState());

    midlet.pauseApp();
    assertEquals(-1, SoundPlayer.currentTrack);
    assertNotEquals(Player.STARTED, SoundPlayer.players[0].getState());

    midlet.destroyApp(true);
    assertNotSame("the host ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
  }
}
