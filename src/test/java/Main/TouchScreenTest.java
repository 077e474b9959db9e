/*
 * Runs the game MIDlet in an emulator on a resizable 640x360 screen and checks layout,
 * touch-to-key mapping, the music menu and steering by taps. Tests run in name order because each
 * one relies on the state left by the one before: the intro canvas, then the game screen it hands
 * over to.
 */
package Main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The intro and the game on a 640x360 touch screen (Platform mode 2), run by the real MIDlet in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchScreenTest {
	/**
	 * Colour expected in the overlay outside the game area.
	 */
	static final int OVERLAY = 0x464650;
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Emu.start("--resizableDevice", "640", "360", "Main.GameMidlet");
		Emu.waitUntil(() -> Emu.current() instanceof GameCanvas);
		canvas = (GameCanvas) Emu.current();
	}

	@Test
	public void a_gameAreaUnderTheOverlayAndPortraitWarning() {
		assertEquals(2, Platform.mode);
		assertEquals(240, GameScreen.screenWidth);
		assertEquals(320, GameScreen.screenHeight);
		assertEquals(140, canvas.menuImage.getWidth());
		Image shot = Image.createImage(640, 360);
		canvas.paint(shot.getGraphics());
		assertEquals(OVERLAY, Emu.pixel(shot, 5, 5));
		assertEquals(0xc83c3c, Emu.pixel(shot, 320, 140));
		assertEquals(0, Emu.pixel(shot, 205, 25));

		// In portrait size the overlay and the game art are both gone at the points sampled.
		canvas.sizeChanged(360, 640);
		shot = Image.createImage(640, 640);
		canvas.paint(shot.getGraphics());
		assertEquals(0, Emu.pixel(shot, 5, 5));
		assertEquals(0, Emu.pixel(shot, 320, 140));
		// The landscape size is restored for the later tests.
		canvas.sizeChanged(640, 360);
	}

	@Test
	public void b_touchAreasGiveKeyCodesAndMissesKeepTheLast() {
		// Expected key code for each touch area, in the order of GameScreen.touchAreas.
		int[] keys = { -6, -7, -1, -2, -3, -4, 53, 48 };
		for (int i = 0; i < 8; i++) {
			int[] r = GameScreen.touchAreas[i];
			// The 240-pixel game area centred on 640 spans x 200 to 440, and every touch area lies
			// outside it.
			assertTrue(r[0] + r[2] < 200 || r[0] > 440);
			canvas.handleTouch(r[0], r[1]);
			assertEquals(keys[i], canvas.lastKey);
			// The far corner of each area maps to the same key as its near corner.
			canvas.handleTouch(r[0] + r[2], r[1] + r[3]);
			assertEquals(keys[i], canvas.lastKey);
		}
		// A tap in the game area and a tap one pixel left of area 0 both leave the last key, 48,
		// unchanged.
		canvas.handleTouch(320, 180);
		canvas.handleTouch(GameScreen.touchAreas[0][0] - 1, GameScreen.touchAreas[0][1]);
		assertEquals(48, canvas.lastKey);
		canvas.pointerReleased(0, 0);
		assertEquals(0, canvas.lastKey);
	}

	@Test
	public void c_tapSoftRightTurnsMusicOffThenHandsOff() throws Exception {
		// Wait for the splash to end, then a centre tap opens the menu.
		Emu.waitUntil(() -> !GameCanvas.showingSplash);
		canvas.pointerPressed(320, 180);
		assertTrue(GameCanvas.inMenu);
		Player player = canvas.player;
		canvas.pointerPressed(560, 300);
		canvas.pointerReleased(560, 300);
		assertFalse(GameCanvas.inMenu || GameCanvas.musicOn || Platform.soundEnabled);
		// Wait one frame, so the old music player has been closed by the time its state is read.
		Emu.waitUntil(() -> GameCanvas.frameIndex >= 1);
		assertEquals(Player.CLOSED, player.getState());

		GameScreen screen = GameScreen.getInstance();
		// State 2 is the game screen once it is running, so its own art now shows at (205, 25).
		Emu.waitUntil(() -> Emu.current() == screen && screen.state == 2);
		Image shot = Image.createImage(640, 360);
		screen.paint(shot.getGraphics());
		assertEquals(OVERLAY, Emu.pixel(shot, 5, 5));
		assertEquals(0x5a8c46, Emu.pixel(shot, 205, 25));
	}

	@Test
	public void d_tapsSteerThePlayer() throws Exception {
		GameScreen screen = GameScreen.getInstance();
		image.Sprite player = GameEngine.entities[GameEngine.playerIndex];
		int y = player.posY;
		screen.pointerPressed(320, 180);
		assertEquals(0, screen.direction);
		// A tap low on the left sets direction 2, which moves the player down, so posY grows.
		screen.pointerPressed(100, 190);
		assertEquals(2, screen.direction);
		Emu.waitUntil(() -> player.posY > y);
		screen.pointerReleased(100, 190);
		assertEquals(0, screen.direction);
	}
}
