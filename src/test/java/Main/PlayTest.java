/*
 * Checks the play rules of stage 0 on a fresh scene for each test: blocking tiles and the message
 * they raise, which tile kinds each element passes, push-out on collisions, the tile 11 and tile
 * 10 triggers, the chest, walkers turning, and text wrapping. Steps go either straight through
 * renderer.moveSpriteBy or through frames, which runs a loop tick and then a paint.
 */
package Main;

import static org.junit.Assert.*;

import image.SceneRenderer;
import image.Sprite;
import image.TileMap;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Terrain, collisions, triggers and messages, through SceneRenderer as the game loop drives it. */
public class PlayTest extends SceneFixture {

	@Test
	public void wallsAndBlocksStopTerrainAlsoShowsItsMessageUntilTheNextKey() {
		// With the tile set at (6, 6), a step right stops the player at x 88 for every kind from 1
		// to 5 while on foot; kinds 2 to 4 also raise the message.
		for (int kind = 1; kind <= 5; kind++) {
			setUpScene();
			renderer.setTile(6, 6, kind);
			screen.direction = 4;
			frames(10);
			assertEquals(88, player.posX);
			boolean terrain = kind >= 2 && kind <= 4;
			assertEquals(terrain, GameEngine.showMessage && GameEngine.messagePending);
			if (terrain) {
				int white = 0;
				// Counts non-black pixels over the last two text lines of the 240x320 area; the
				// box is filled black, so pixel (0, 319) stays black.
				for (int y = 320 - TextMetrics.lineHeight * 2; y < 320; y++) {
					for (int x = 0; x < 240; x++) {
						white += pixel(x, y) != 0 ? 1 : 0;
					}
				}
				assertTrue(white > 0 && pixel(0, 319) == 0);
				// Key 48 only sets keyHit, and the next tick closes the message.
				screen.keyPressed(48);
				frames(1);
				assertFalse(GameEngine.showMessage || GameEngine.messagePending);
			}
		}
	}

	@Test
	public void eachTileKindAgainstEachElement() {
		for (int kind = 1; kind <= 5; kind++) {
			for (int element = 0; element <= 4; element++) {
				setUpScene();
				renderer.setTile(6, 6, kind);
				GameEngine.element = element;
				player.posX = 88;
				// The paint refreshes the hit boxes the collision check reads.
				paint();
				renderer.moveSpriteBy(GameEngine.playerIndex, 1, 4, 0);
				// Kind 1 lets only the dragon (4) pass, kind 2 the crab (2) or the dragon, kinds 3
				// and 4 the fire rat or dragon (3, 4), and kind 5 nothing; e.g. kind 3 with
				// element 2 stays at 88 and raises the message.
				boolean pass = kind == 1 ? element == 4 : kind == 2 ? element == 2 || element == 4 : kind != 5 && element >= 3;
				assertEquals(pass ? 92 : 88, player.posX);
				assertEquals(!pass && kind >= 2 && kind <= 4, GameEngine.messagePending);
			}
		}
	}

	@Test
	public void diagonalMovesAreBlockedWithoutPushOut() {
		renderer.setTile(6, 6, 1);
		player.posX = 88;
		paint();
		// A step on both axes into a wall is undone whole, with no slide along either axis.
		renderer.moveSpriteBy(GameEngine.playerIndex, 1, 4, 4);
		assertEquals(88, player.posX);
		assertEquals(0, player.deltaX);

		Image img = Image.createImage(1, 1);
		Sprite a = new Sprite("a", img, 0, 0, 8, 8), b = new Sprite("b", img, 0, 0, 8, 8);
		b.hitBoxes.addElement(new int[] { 20, 20, 8, 8, 1 });
		a.hitBoxes.addElement(new int[] { 10, 10, 8, 8, 1 });
		a.move(4, 4);
		assertTrue(SceneRenderer.resolveCollision(a, b, 1, 1));
		assertEquals(0, a.deltaX + a.deltaY);
		assertFalse(SceneRenderer.resolveCollision(a, b, 1, 2));
	}

	@Test
	public void pushOutOnEachAxis() {
		Image img = Image.createImage(1, 1);
		// {box x, box y, step x, step y, expected delta}
		int[][] cases = { { 10, 20, 4, 0, -3 }, { 30, 20, -4, 0, 3 }, { 20, 10, 0, 4, -4 }, { 20, 30, 0, -4, 4 } };
		for (int[] c : cases) {
			Sprite a = new Sprite("a", img, 0, 0, 8, 8), b = new Sprite("b", img, 0, 0, 8, 8);
			a.hitBoxes.addElement(new int[] { c[0], c[1], 8, 8, 1 });
			b.hitBoxes.addElement(new int[] { 20, 20, 8, 8, 1 });
			a.move(c[2], c[3]);
			assertTrue(SceneRenderer.resolveCollision(a, b, 1, 1));
			assertEquals(c[4], c[2] != 0 ? a.deltaX : a.deltaY);
		}
	}

	@Test
	public void tile11FiresOnce() {
		player.posX = 40;
		player.posY = 126;
		paint();
		// With the stage records emptied, the six found afterwards come from the tile 11 trigger.
		LevelData.objects[0] = new Vector();
		renderer.moveSpriteBy(GameEngine.playerIndex, 1, 0, 4);
		assertEquals(126, player.posY);
		// Tile 11 at row 8, column 2 is cleared to 0, so the second step passes and spawns no new
		// effect.
		assertEquals(0, TileMap.tiles[8][2]);
		assertEquals(6, LevelData.objects[0].size());
		Sprite effect = GameEngine.effect;
		assertEquals(40, effect.posX);
		// spawned where the step took the player, before the step is undone
		assertEquals(130, effect.posY);

		renderer.moveSpriteBy(GameEngine.playerIndex, 1, 0, 4);
		assertEquals(130, player.posY);
		assertSame(effect, GameEngine.effect);
		frames(1);
		// The effect rises 1 px a tick, 130 to 129, and is gone within 100 ticks.
		assertEquals(129, effect.posY);
		frames(99);
		assertNull(GameEngine.effect);
	}

	@Test
	public void tile10ShowsItsSwitchSpritesTriggerImage() {
		player.posX = 104;
		player.posY = 126;
		paint();
		renderer.moveSpriteBy(GameEngine.playerIndex, 1, 0, 4);
		assertEquals(126, player.posY);
		// runTrigger places the layer at the switch sprite's image top-left, (144, 14); painted,
		// its colour shows at (150, 20).
		assertEquals(144, GameEngine.activeLayer.getX());
		assertEquals(14, GameEngine.activeLayer.getY());
		paint();
		assertEquals(0xdcc8a0, pixel(150, 20));
	}

	@Test
	public void bumpingTheChestOpensItAndPushesThePlayerBack() {
		screen.direction = 2;
		frames(20);
		assertTrue(GameEngine.doorOpened);
		assertEquals(64, GameEngine.activeLayer.getX());
		assertEquals(158, GameEngine.activeLayer.getY());
		assertEquals(160, player.posY);
		// the walkers' checks that follow in a tick reset it, so it is read right after the player's step
		renderer.moveSpriteBy(GameEngine.playerIndex, 1, 0, 4);
		assertEquals(4, renderer.triggerIndex);

		setUpScene();
		// With action 24 the chest stays shut and the player walks on past y 162.
		player.action = 24;
		screen.direction = 2;
		frames(20);
		assertFalse(GameEngine.doorOpened);
		assertNull(GameEngine.activeLayer);
		assertEquals(-1, renderer.triggerIndex);
		assertTrue(player.posY > 162);
	}

	@Test
	public void walkerTurnsAtAnotherSpriteAndWalksOn() {
		// Ticks until the walker heading right (4) turns; it turns down (2) at x 139, then moves 2
		// px a tick, 10 px over 5 ticks.
		for (int i = 0; i < 100 && walker.direction == 4; i++) {
			frames(1);
		}
		assertEquals(2, walker.direction);
		assertEquals(139, walker.posX);
		int y = walker.posY;
		frames(5);
		assertEquals(y + 10, walker.posY);

		// At x 300 a step right is refused and the walker stays put.
		walker.posX = 300;
		renderer.moveSpriteBy(1, 1, 2, 0);
		assertEquals(300, walker.posX);
	}

	@Test
	public void drawWrappedStopsAfterTwoLinesWithoutMarks() {
		Image img = Image.createImage(100, 40);
		int cw = TextMetrics.font.charWidth('a');
		// By this formula, 6 px characters give ceil(89 / 6) = 15 a line, so 40 'a's stop after 2
		// * 15 - 1 = 29.
		int perLine = (int) Math.ceil((100.0 - 5 - cw) / cw);
		char[] text = new char[40];
		java.util.Arrays.fill(text, 'a');
		assertEquals(2 * perLine - 1, TextLayout.getInstance().drawWrapped(text, img.getGraphics(), 100, 0, 0, 0xffffff, 0));
		assertEquals(1, TextLayout.getInstance().drawWrapped("ab".toCharArray(), img.getGraphics(), 100, 0, 0, 0xffffff, 0));

		img = Image.createImage(100, 40);
		img.getGraphics().fillRect(0, 0, 100, 40);
		// "[[]]" returns 3 and leaves every pixel black, so the bracket marks draw nothing.
		assertEquals(3, TextLayout.getInstance().drawWrapped("[[]]".toCharArray(), img.getGraphics(), 100, 0, 0, 0xffffff, 0));
		int[] rgb = new int[100 * 40];
		img.getRGB(rgb, 0, 100, 0, 0, 100, 40);
		for (int p : rgb) {
			assertEquals(0, p & 0xffffff);
		}
	}
}
