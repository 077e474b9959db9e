package Main;

import image.SceneRenderer;
import image.Sprite;
import image.TileMap;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/** A fresh scene of stage 0 set up by GameScreen.setState(2) on a 240x320 game area; the loop is driven by hand. */
abstract class SceneFixture {
	static final int TILE = 0x5a8c46, PLAYER = 0xf0dc3c, WALKER = 0xc850c8;
	static byte[][] map;
	GameScreen screen;
	SceneRenderer renderer;
	Sprite player, walker;
	Image shot = Image.createImage(240, 320);

	@BeforeClass
	public static void startEmulator() {
		Emu.start();
		map = new byte[TileMap.mapRows][];
		for (int r = 0; r < map.length; r++) {
			map[r] = (byte[]) TileMap.tiles[r].clone();
		}
	}

	@Before
	public void setUpScene() {
		for (int r = 0; r < map.length; r++) {
			TileMap.tiles[r] = (byte[]) map[r].clone();
		}
		GameEngine.element = 0;
		GameEngine.showMessage = GameEngine.messagePending = GameEngine.doorOpened = GameEngine.noClip = false;
		GameEngine.activeLayer = null;
		GameEngine.effect = null;
		GameEngine.properties.put("jq", "1");
		GameScreen.instance = null;
		GameEngine.renderer = null;
		GameScreen.screenWidth = 240;
		GameScreen.screenHeight = 320;
		screen = GameScreen.getInstance();
		screen.setState(2);
		renderer = GameEngine.renderer;
		player = GameEngine.entities[GameEngine.playerIndex];
		walker = GameEngine.entities[1];
		paint();
	}

	void paint() {
		screen.paint(shot.getGraphics());
	}

	/** n loop ticks, each followed by a paint as the game's serviceRepaints gives. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.tick();
			paint();
		}
	}

	int pixel(int x, int y) {
		return Emu.pixel(shot, x, y);
	}
}
