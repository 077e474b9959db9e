package image;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scrolling view of the tile map. Its offscreen buffer wraps on both axes: map cell (c, r)
 * is held in buffer cell (c mod cols, r mod rows), and paint blits it wrapped.
 */
public final class Layer
{
	/**
	 * The world pixel at the view's top-left corner.
	 */
	public int scrollX, scrollY;
	/**
	 * The view on screen.
	 */
	public int clipX, clipY, clipW, clipH;
	public boolean nativeDraw = true;
	public Graphics graphics;
	public int cols, rows;
	private Image buffer;
	/**
	 * The first map cell the buffer holds (srcCol, srcRow) and its buffer cell (destX, destY).
	 * scroll leaves them one strip behind the new view, where the strips are drawn from, and tick
	 * moves them up to it.
	 */
	public short destX, destY, srcCol, srcRow;
	public int stripWidth, stripHeight;
	/**
	 * Strips that came into view: columns on the left or right, rows on the top or bottom.
	 */
	public boolean dirtyLeft, dirtyRight, dirtyTop, dirtyBottom;
	/**
	 * The last buffer column and row.
	 */
	public static int colOffset, rowOffset;

	public Layer(int clipX, int clipY, int clipW, int clipH)
	{
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipW = clipW;
		this.clipH = clipH;
		// The view plus at least one tile each way.
		cols = clipW / TileMap.tileW + 2;
		rows = clipH / TileMap.tileH + 2;
		colOffset = cols - 1;
		rowOffset = rows - 1;
		buffer = Image.createImage(cols * TileMap.tileW, rows * TileMap.tileH);
		graphics = buffer.getGraphics();
	}

	public final int sourceCol(int col)
	{
		return col;
	}

	public final int sourceRow(int row)
	{
		return row;
	}

	public final void scroll(int dx, int dy)
	{
		scrollX += dx;
		scrollY += dy;
		int col = scrollX / TileMap.tileW;
		int row = scrollY / TileMap.tileH;
		stripWidth = Math.min(Math.abs(col - srcCol), cols);
		stripHeight = Math.min(Math.abs(row - srcRow), rows);
		if (stripWidth > 0 && stripHeight > 0)
		{
			// A move on both axes redraws the whole buffer as columns.
			stripWidth = cols;
			stripHeight = 0;
			srcRow = (short) row;
		}
		dirtyLeft = col < srcCol;
		dirtyRight = col > srcCol;
		dirtyTop = row < srcRow;
		dirtyBottom = row > srcRow;
		srcCol = (short) (dirtyLeft ? col + stripWidth : col - stripWidth);
		srcRow = (short) (dirtyTop ? row + stripHeight : row - stripHeight);
		destX = (short) wrap(srcCol, cols);
		destY = (short) wrap(srcRow, rows);
	}

	/**
	 * Points the buffer bookkeeping at the current view.
	 */
	public final void update()
	{
		srcCol = (short) (scrollX / TileMap.tileW);
		srcRow = (short) (scrollY / TileMap.tileH);
		destX = (short) wrap(srcCol, cols);
		destY = (short) wrap(srcRow, rows);
	}

	public final void tick()
	{
		update();
	}

	public final void paint(Graphics g)
	{
		int w = cols * TileMap.tileW;
		int h = rows * TileMap.tileH;
		int x = clipX - scrollX % w;
		int y = clipY - scrollY % h;
		for (int i = 0; i < 4; i++)
		{
			g.drawImage(buffer, x + i % 2 * w, y + i / 2 * h, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static int wrap(int v, int n)
	{
		return (v % n + n) % n;
	}
}
