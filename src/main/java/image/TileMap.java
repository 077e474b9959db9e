package image;

import Main.GameEngine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's tile map, loaded once from the map of stage 0, drawn through a tile-set image whose
 * v-th tileW x tileH cell shows tile value v.
 */
public final class TileMap
{
	public static int tileW, tileH, mapCols, mapRows;
	/**
	 * Indexed [row][col].
	 */
	public static byte[][] tiles;

	static
	{
		// The map header is "cols rows tileW tileH", then one line of tile values a row.
		Vector lines = GameEngine.readStage(0);
		String[] head = (String[]) lines.elementAt(0);
		mapCols = Integer.parseInt(head[0]);
		mapRows = Integer.parseInt(head[1]);
		tileW = Integer.parseInt(head[2]);
		tileH = Integer.parseInt(head[3]);
		tiles = new byte[mapRows][mapCols];
		for (int r = 0; r < mapRows; r++)
		{
			for (int c = 0; c < mapCols; c++)
			{
				tiles[r][c] = Byte.parseByte(((String[]) lines.elementAt(r + 1))[c]);
			}
		}
	}

	private Image tileSet;

	public TileMap(Image tileSet)
	{
		this.tileSet = tileSet;
	}

	/**
	 * Draws map cell (mapCol, mapRow) into cell (bufferCol, bufferRow) of a layer buffer; buffer
	 * cells wrap around the buffer's Layer.colOffset + 1 columns and Layer.rowOffset + 1 rows.
	 */
	public final void drawTile(Graphics g, int bufferCol, int bufferRow, int mapCol, int mapRow)
	{
		drawTileAt(g, mapCol, mapRow, bufferCol % (Layer.colOffset + 1) * tileW, bufferRow % (Layer.rowOffset + 1) * tileH);
	}

	/**
	 * As drawTile, with the cell filled with color instead of its tile.
	 */
	public final void drawTileTinted(Graphics g, int bufferCol, int bufferRow, int mapCol, int mapRow, int color)
	{
		if (inMap(mapCol, mapRow))
		{
			g.setColor(color);
			g.fillRect(bufferCol % (Layer.colOffset + 1) * tileW, bufferRow % (Layer.rowOffset + 1) * tileH, tileW, tileH);
		}
	}

	/**
	 * Draws map cell (mapCol, mapRow) with its top-left corner at (x, y). Cells outside the map
	 * draw nothing.
	 */
	public final void drawTileAt(Graphics g, int mapCol, int mapRow, int x, int y)
	{
		if (inMap(mapCol, mapRow))
		{
			int v = tiles[mapRow][mapCol];
			int perRow = tileSet.getWidth() / tileW;
			g.drawRegion(tileSet, v % perRow * tileW, v / perRow * tileH, tileW, tileH, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static boolean inMap(int col, int row)
	{
		return col >= 0 && row >= 0 && col < mapCols && row < mapRows;
	}
}
