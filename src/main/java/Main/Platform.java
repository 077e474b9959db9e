package Main;

import javax.microedition.lcdui.Image;

public final class Platform {
	/** 1: the game fills the screen; 2: a 640×360 touch screen, the game drawn at (200, 20) under overlayImage. */
	public static int mode;
	public static boolean soundEnabled;
	public static Image overlayImage;

	/** Picks the mode from the full-screen size of GameScreen and sets the game area to match. */
	public static void init() {
		int w = GameScreen.getInstance().getWidth();
		int h = GameScreen.getInstance().getHeight();
		if ((w == 640 && h == 360) || (w == 360 && h == 640)) {
			mode = 2;
			GameScreen.screenWidth = 240;
			GameScreen.screenHeight = 320;
			try {
				overlayImage = Image.createImage("/Image/overlay.png");
			} catch (Exception ex) {
				System.out.println("there is a error when init");
			}
		} else {
			mode = 1;
			GameScreen.screenWidth = w;
			GameScreen.screenHeight = h;
		}
	}
}
