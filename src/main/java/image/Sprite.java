package image;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scene sprite. posX is its centre and posY its bottom, in world pixels; drawX/drawY add the
 * view's offset when it is drawn.
 */
public final class Sprite
{
	public int posX, posY;
	/**
	 * int[] {x, y, w, h, type} in view space, refreshed each time the body is drawn.
	 */
	public Vector hitBoxes = new Vector();
	public int type = 1, boxType = 1;
	/**
	 * The last move's step.
	 */
	public int offsetX, offsetY;
	public int deltaX, deltaY;
	public int drawX, drawY;
	public String name;
	/**
	 * The trigger image, or null.
	 */
	public String imageName;
	public boolean collidable = true;
	public boolean moved;
	public int frameIndex;
	/**
	 * 1 up, 2 down, 3 left, 4 right, 0 stands.
	 */
	public int direction;
	public int action;
	public Sprite shadow;
	/**
	 * The top-left of the image where the sprite was placed, in world pixels.
	 */
	public int originX, originY;
	private Image image;
	private int boxW, boxH;

	public Sprite(String name, Image image, int posX, int posY, int boxW, int boxH)
	{
		this.name = name;
		this.image = image;
		this.posX = posX;
		this.posY = posY;
		this.boxW = boxW;
		this.boxH = boxH;
		originX = posX - image.getWidth() / 2;
		originY = posY - image.getHeight();
	}

	public final void move(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
		posX += dx;
		posY += dy;
	}

	public final void paint(Graphics g)
	{
		if (shadow != null)
		{
			shadow.paintBody(g);
		}
		paintBody(g);
	}

	public final void paintBody(Graphics g)
	{
		g.drawImage(image, posX + drawX, posY + drawY, Graphics.BOTTOM | Graphics.HCENTER);
		hitBoxes.removeAllElements();
		hitBoxes.addElement(new int[] {posX + drawX - boxW / 2, posY + drawY - boxH, boxW, boxH, boxType});
	}

	public final void paintFilled(Graphics g, int color)
	{
		g.setColor(color);
		for (int i = 0; i < hitBoxes.size(); i++)
		{
			int[] box = (int[]) hitBoxes.elementAt(i);
			g.fillRect(box[0], box[1], box[2], box[3]);
		}
	}
}
