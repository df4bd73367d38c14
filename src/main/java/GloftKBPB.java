/*
 * Entry point that builds the single GameCore on first start, records the version property and
 * passes pauses to the game's hideNotify.
 */
import javax.microedition.midlet.MIDlet;

public class GloftKBPB extends MIDlet {

    public static GameCore game;
    public static String version;

    public void pauseApp() {
        game.hideNotify();
    }

    public void startApp() {

        if (game == null) {
            game = new GameCore(this);
            version = getAppProperty("MIDlet-Version");
        }

    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
