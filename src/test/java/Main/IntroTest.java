/*
 * Drives the intro through the real MIDlet on a 176x220 screen, with the tests run in name order
 * because each continues from the state the one before left: the splash, the menu, the start that
 * hands off to GameScreen, then the menu's answer keys. paint renders the canvas into an offscreen
 * image so single pixels can be checked.
 */
package Main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The intro on the emulator's default phone (176x220), run by the real MIDlet in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Emu.start("Main.GameMidlet");
		Emu.waitUntil(() -> Emu.current() instanceof GameCanvas);
		canvas = (GameCanvas) Emu.current();
	}

	/**
	 * Paints the canvas directly, so a shot does not wait on the display's repaint timing.
	 */
	static Image paint() {
		Image shot = Image.createImage(176, 220);
		canvas.paint(shot.getGraphics());
		return shot;
	}

	@Test
	public void a_splashShowsTheScaledMenuImageThenTheMenu() throws Exception {
		assertEquals(1, Platform.mode);
		assertTrue(GameCanvas.showingSplash);
		// On this screen size the splash image is scaled to 115x95.
		assertEquals(115, canvas.menuImage.getWidth());
		assertEquals(95, canvas.menuImage.getHeight());
		Image shot = paint();
		assertEquals(0xc83c3c, Emu.pixel(shot, 88, 70));
		assertEquals(0, Emu.pixel(shot, 2, 2));

		Emu.waitUntil(() -> !GameCanvas.showingSplash);
		shot = paint();
		// The probe rows follow the font height; with a 16 px font, promptY is 220 - 32 - 10 =
		// 178.
		int promptY = 220 - GameCanvas.fontHeight * 2 - 10;
		assertEquals(4355720, Emu.pixel(shot, 5, promptY + GameCanvas.fontHeight + 4));
		assertEquals(4355720, Emu.pixel(shot, 170, promptY + GameCanvas.fontHeight + 5));
		assertEquals(0x50a0e6, Emu.pixel(shot, 88, promptY - GameCanvas.fontHeight * 2 - 32 + 15 + 16));
		assertEquals(0xc83c3c, Emu.pixel(shot, 88, 70));
	}

	@Test
	public void b_otherKeysLeaveTheMenuUp() {
		// None of these keys is an answer key from d_answerKeys, so each leaves the menu up.
		for (int key : new int[] { 0, -1, -5, 20, 23, 50, -8 }) {
			canvas.keyPressed(key);
			assertTrue(GameCanvas.inMenu);
		}
	}

	@Test
	public void c_softLeftPlaysMusicAndTheAnimationThenHandsOff() throws Exception {
		Player player = canvas.player;
		long start = System.currentTimeMillis();
		// Soft-left (-6) answers yes, turning music and sound on and closing the menu.
		canvas.keyPressed(-6);
		assertTrue(GameCanvas.musicOn && Platform.soundEnabled && !GameCanvas.inMenu);
		Emu.waitUntil(() -> GameCanvas.frameIndex >= 1);
		assertEquals(Player.STARTED, player.getState());

		GameScreen screen = GameScreen.getInstance();
		Emu.waitUntil(() -> Emu.current() == screen && screen.state == 2 && canvas.logos == null);
		// 500 ms, 32 frames of frameDelay, then 1000 ms.
		assertTrue(System.currentTimeMillis() - start >= 2780);
		assertEquals(34, GameCanvas.frameIndex);
		assertNull(canvas.menuImage);
		// Entity 1 walks by itself, so a change in its x shows GameScreen's loop is running.
		image.Sprite walker = GameEngine.entities[1];
		int x = walker.posX;
		Emu.waitUntil(() -> walker.posX != x);
	}

	@Test
	public void d_answerKeys() {
		// -6, 21 and -21 answer yes and -7, 22 and -22 answer no; soundEnabled starts opposite to
		// each expected answer, so a key that did nothing would fail.
		for (int key : new int[] { -6, 21, -21, -7, 22, -22 }) {
			GameCanvas.inMenu = true;
			Platform.soundEnabled = key == -7 || key == 22 || key == -22;
			canvas.keyPressed(key);
			assertFalse(GameCanvas.inMenu);
			assertEquals(key == -6 || key == 21 || key == -21, Platform.soundEnabled);
			assertEquals(Platform.soundEnabled, GameCanvas.musicOn);
		}
	}
}
