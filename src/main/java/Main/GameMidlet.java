package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
	/** The game loop, started by GameCanvas after the intro. */
	public static Runnable gameRunnable;
	boolean started;

	protected void startApp() {
		if (!started) {
			started = true;
			gameRunnable = GameScreen.getInstance();
			// GameCanvas.sizeChanged calls serviceRepaints while it is being shown, which the host's
			// Display can only do once some screen is current: GameScreen, blank until state 2.
			Display.getDisplay(this).setCurrent(GameScreen.getInstance());
			new GameCanvas(this, GameScreen.getInstance());
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
