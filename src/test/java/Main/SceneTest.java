/*
 * Checks the scene drawing of a tile layer with sprites by reading pixel colours after a paint,
 * and reads the hit boxes that drawing refreshes to see which sprites were culled. Scrolling is
 * driven by setting the screen's direction and running frames until the layer stops at the map
 * edge. The later tests build their own renderer over a patterned tile set, so every pixel encodes
 * its tile and place. They compare buffered and direct drawing after scrolls, and check that only
 * newly exposed strips and refreshed tiles change. The tests share static state such as
 * SceneRenderer.layers, TileMap.tiles and GameEngine.properties.
 */
package Main;

import static org.junit.Assert.*;

import image.Layer;
import image.SceneRenderer;
import image.Sprite;
import image.TileMap;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The tile layer, scrolling and sprites, through SceneRenderer as GameScreen joins it. */
public class SceneTest extends SceneFixture {

	@Test
	public void mapWithSpritesLowerOverHigherAndJqHidesOnlyThePlayer() {
		assertEquals(TILE, pixel(200, 300));
		assertEquals(PLAYER, pixel(player.posX, player.posY - 5));
		// A walker 4 pixels below the player is drawn over it, so the lower sprite wins where the
		// two overlap.
		walker.direction = 0;
		walker.posX = player.posX;
		walker.posY = player.posY + 4;
		paint();
		assertEquals(WALKER, pixel(player.posX, player.posY - 10));
		// With the walker 4 pixels above, the player covers it instead.
		walker.posY = player.posY - 4;
		paint();
		assertEquals(PLAYER, pixel(player.posX, player.posY - 10));
		// With jq set to 0 the player is not drawn: the walker shows through, and so does the tile
		// just above the player's feet.
		GameEngine.properties.put("jq", "0");
		paint();
		assertEquals(WALKER, pixel(player.posX, player.posY - 10));
		assertEquals(TILE, pixel(player.posX, player.posY - 2));
	}

	@Test
	public void cullingAndSortOrder() {
		// Boxes are refreshed where a sprite is drawn, so a stale box tells a culled one.
		int[][] edges = { { 251, 100, 1, 0 }, { -11, 100, -1, 0 }, { 100, 342, 0, 1 }, { 100, -10, 0, -1 } };
		for (int[] at : edges) {
			for (int out = 0; out < 2; out++) {
				walker.posX = at[0] + out * at[2];
				walker.posY = at[1] + out * at[3];
				paint();
				int[] box = (int[]) walker.hitBoxes.elementAt(0);
				// A drawn walker's box is placed at posX - 6, posY - 12, so any other value means
				// the box was left from an earlier frame.
				assertEquals(out == 0, box[0] == walker.posX - 6 && box[1] == walker.posY - 12);
			}
		}
		walker.posX = 100;
		walker.posY = 100;
		walker.collidable = false;
		paint();
		// With collidable false the box does not follow the walker; noClip then puts it back at
		// 100 - 12 = 88.
		assertEquals(-22, ((int[]) walker.hitBoxes.elementAt(0))[1]);
		GameEngine.noClip = true;
		paint();
		assertEquals(88, ((int[]) walker.hitBoxes.elementAt(0))[1]);

		Image img = Image.createImage(1, 1);
		Sprite[] s = { new Sprite("a", img, 0, 30, 1, 1), new Sprite("b", img, 0, 10, 1, 1), new Sprite("c", img, 0, 20, 1, 1), new Sprite("d", img, 0, 20, 1, 1) };
		// The fourth arguments are 30, 10, 20 and 20, and the expected order runs from highest to
		// lowest, with the tie between c and d kept in input order.
		assertArrayEquals(new int[] { 0, 2, 3, 1 }, renderer.sortSpriteOrder(s));
	}

	@Test
	public void walkingToEachEdgeScrollsUntilTheMapEdge() {
		// Clearing every inner cell to tile 0, border kept, leaves nothing in the player's way.
		for (int r = 1; r < TileMap.mapRows - 1; r++) {
			for (int c = 1; c < TileMap.mapCols - 1; c++) {
				renderer.setTile(c, r, 0);
			}
		}
		// The other entities are made non-collidable and still, so only the player moves the view.
		for (int i = 0; i < GameEngine.entities.length; i++) {
			if (i != GameEngine.playerIndex) {
				GameEngine.entities[i].collidable = false;
				GameEngine.entities[i].direction = 0;
			}
		}
		Layer layer = SceneRenderer.layers[0];
		// Each row holds a direction, then the scrollX it must reach or -1, then the scrollY it
		// must reach or -1; for example direction 4 must stop at scrollX 144 and no longer report
		// horizontal movement.
		int[][] ends = { { 4, 144, -1 }, { 2, -1, 160 }, { 3, 0, -1 }, { 1, -1, 0 } };
		for (int[] end : ends) {
			screen.direction = end[0];
			frames(120);
			if (end[1] >= 0) {
				assertEquals(end[1], layer.scrollX);
				assertFalse(SceneRenderer.movedX);
			} else {
				assertEquals(end[2], layer.scrollY);
				assertFalse(SceneRenderer.movedY);
			}
		}
	}

	/** A renderer over a tile set whose every pixel tells its cell and place, on a map of mixed tiles. */
	static SceneRenderer patterned() {
		// A 192x16 image holds 12 cells of 16x16. Red is the cell index times 20, green is x
		// within the cell times 16, and blue is y times 16.
		int[] cells = new int[192 * 16];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = 0xff000000 | (i % 192 / 16 * 20) << 16 | (i % 16 * 16) << 8 | i / 192 * 16;
		}
		for (int r = 0; r < TileMap.mapRows; r++) {
			for (int c = 0; c < TileMap.mapCols; c++) {
				// Cell (1, 1) gets (5 + 3) % 12 = 8, so neighbouring cells differ.
				TileMap.tiles[r][c] = (byte) ((r * 5 + c * 3) % 12);
			}
		}
		SceneRenderer r = new SceneRenderer();
		r.setLayers(new Layer(0, 0, 240, 320));
		r.setTileSets(new TileMap(Image.createRGBImage(cells, 192, 16, false)));
		r.setSprites(new Sprite[0]);
		r.updateLayers();
		return r;
	}

	static int[] draw(SceneRenderer r, boolean buffered) {
		Image img = Image.createImage(240, 320);
		// nativeDraw is set to the flag for this one draw, then put back to true for later
		// callers.
		SceneRenderer.layers[0].nativeDraw = buffered;
		r.drawLayerClipped(img.getGraphics(), 0);
		SceneRenderer.layers[0].nativeDraw = true;
		int[] rgb = new int[240 * 320];
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	@Test
	public void bufferMatchesDirectDrawingOverScrollsAndEdges() {
		SceneRenderer r = patterned();
		assertArrayEquals(draw(r, false), draw(r, true));
		// The large moves push the view past each map edge, so clamping is compared too.
		int[][] moves = { { 5, 0 }, { 16, 0 }, { 3, 0 }, { -37, 0 }, { 0, 23 }, { 0, -9 }, { 0, 40 }, { 50, 70 }, { -20, -33 },
				{ 1000, 0 }, { 0, 1000 }, { -7, -3 }, { -1000, 0 }, { 0, -1000 }, { 300, -5 }, { -16, 16 } };
		for (int[] m : moves) {
			r.scrollLayer(0, 0, m[0], m[1]);
			SceneRenderer.tickLayers();
			assertArrayEquals(draw(r, false), draw(r, true));
		}
	}

	@Test
	public void scrollRedrawsOnlyTheStripsThatCameIntoView() {
		SceneRenderer r = patterned();
		Layer layer = SceneRenderer.layers[0];
		// The layer's own buffer is painted magenta, so any pixel still magenta after a draw was
		// not redrawn.
		layer.graphics.setColor(0xff00ff);
		layer.graphics.fillRect(0, 0, 1000, 1000);
		// Each row holds dx and dy, then the first fresh coordinate from the far side, or 0, then
		// the count of fresh coordinates from the near side; for example a 48-pixel move right
		// must redraw columns 224 and beyond.
		int[][] moves = { { 48, 0, 224, 0 }, { -48, 0, 0, 48 }, { 0, 48, 304, 0 }, { 0, -48, 0, 48 } };
		for (int[] m : moves) {
			r.scrollLayer(0, 0, m[0], m[1]);
			SceneRenderer.tickLayers();
			int[] shown = draw(r, true);
			for (int i = 0; i < shown.length; i++) {
				int at = m[0] != 0 ? i % 240 : i / 240;
				int other = m[0] != 0 ? i / 240 : i % 240;
				boolean fresh = m[2] > 0 ? at >= m[2] : at < m[3];
				if (other >= 48) {
					assertEquals(!fresh, (shown[i] & 0xffffff) == 0xff00ff);
				}
			}
		}
	}

	@Test
	public void setTileShowsAfterRefresh() {
		SceneRenderer r = patterned();
		// Pixel (20, 20) lies in cell (1, 1), whose tile is 8.
		int before = draw(r, true)[20 * 240 + 20];
		r.setTile(1, 1, (TileMap.tiles[1][1] + 1) % 12);
		// Until updateLayers runs, the buffer still shows the old tile.
		assertEquals(before, draw(r, true)[20 * 240 + 20]);
		r.updateLayers();
		// Tile 9 replaces tile 8, so red rises by exactly one step of 20.
		assertEquals(before + (20 << 16), draw(r, true)[20 * 240 + 20]);
	}
}
