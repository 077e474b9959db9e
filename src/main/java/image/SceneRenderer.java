/*
 * Draws a scrolling tile-map scene with its sprites and checks sprite movement against the tile
 * grid and against other sprites. The static layers array and the tileSets and sprites fields must
 * be filled through their setters before anything is drawn or moved. moveSpriteBy drives movement:
 * it applies the step, lets checkTiles decide whether the map blocks it, then lets checkTriggers
 * find a sprite hit and apply the push-out deltas that resolveCollision wrote. For drawing,
 * scrollLayer clamps the camera and redraws only the edge strips that scrolling exposed,
 * drawLayerClipped paints the layer, and drawSprites paints sprites in posY order.
 */
package image;

import Main.GameEngine;
import Main.LevelData;

import javax.microedition.lcdui.Graphics;

/**
 * Renders layers and sprites, manages collision detection and movement.
 */
public final class SceneRenderer
{
	/**
	 * Holds exactly one tile set once setTileSets has run; drawLayer, scrollLayer and drawTiles
	 * read from it.
	 */
	private TileMap[] tileSets;
	/**
	 * Static and shared by every instance, so tickLayers can reach the layer without an instance;
	 * null until setLayers is first called.
	 */
	public static Layer layers[];
	/**
	 * Hit tests use indexes into this array, so those indexes must stay in step with
	 * GameEngine.playerIndex.
	 */
	private Sprite[] sprites;
	/**
	 * Index into LevelData.objects[0] of the trigger object matched by the last checkTriggers
	 * call, or -1 when that call matched none.
	 */
	public int triggerIndex = -1;

	/**
	 * The last step requested through moveSpriteBy; kept so that the same amounts can be taken
	 * back if the tile check blocks the move.
	 */
	private int moveX, moveY;

	/**
	 * Written by scrollLayer for its axis: false when the step was clamped against the far map
	 * edge or came to zero, true otherwise.
	 */
	public static boolean movedX = true;
	public static boolean movedY = true;


	//O(N*M) time
	public static final boolean resolveCollision(Sprite sprite1, Sprite sprite2, int type1, int type2)
	{
		// Each hit box is an int array of x, y, width, height and a type at index 4; only boxes
		// whose type matches are compared, and only sprite1's box is shifted by its pending
		// offset.
		boolean hit = false;
		// An empty box list on either sprite can never collide, so there is nothing to resolve.
		if (sprite1.hitBoxes.size() == 0 || sprite2.hitBoxes.size() == 0) return false;
		for (int i = 0; i < sprite1.hitBoxes.size(); i++)
		{
			int h1[] = (int[]) sprite1.hitBoxes.elementAt(i);
			if (h1[4] == type1)
			{
				for (int j = 0; j < sprite2.hitBoxes.size(); j++)
				{
					int h2[] = (int[]) sprite2.hitBoxes.elementAt(j);
					if (h2[4] == type2)
					{
					if (rectsOverlap(h1[0]+sprite1.offsetX, h1[1]+sprite1.offsetY, h1[2], h1[3], h2[0],h2[1],h2[2],h2[3]))
					{
							hit = true;
							// The push-out works on one axis only: horizontal when there is no
							// vertical offset, vertical when there is no horizontal one; a
							// diagonal offset reports the hit but writes no delta.
							if (sprite1.offsetY == 0)
							{
								if (h1[0] < h2[0])
								{
									// Example: box x 10, width 8, offsetX 3, other box x 20 gives
									// -(10+3+8-20+1) = -2, which leaves the right edge at 19, one
									// pixel short of the other box.
									sprite1.deltaX = -(h1[0] + sprite1.offsetX + h1[2] - h2[0] + 1);
								}
								else if (h1[0] > h2[0])
								{
									sprite1.deltaX = ((h2[0] + h2[2]) - h1[0] - sprite1.offsetX + 1);
								}
								else
								{
									if (sprite1.offsetX > 0)
									{
										sprite1.deltaX = -sprite1.offsetX;
									}
									else
									{
										sprite1.deltaX = sprite1.offsetX;
									}
								}
							}
							else if (sprite1.offsetX == 0)
							{
								if (h1[1] < h2[1])
								{
									// The vertical case keeps a two-pixel gap where the horizontal
									// case keeps one.
									sprite1.deltaY = -(h1[1] + sprite1.offsetY + h1[3] - h2[1] + 2 );
								}
								else if (h1[1] > h2[1])
								{
									sprite1.deltaY = ((h2[1] + h2[3]) - h1[1] - sprite1.offsetY + 2);
								}
								else
								{
		                            if (sprite1.offsetY > 0)
		                            {
		                                    sprite1.deltaY = -sprite1.offsetY;
		                            }
		                            else
		                            {
		                                    sprite1.deltaY = sprite1.offsetY;
		                            }
								}
							}
						}
					}
				}
			}
		}

		// A later overlapping box can overwrite the delta written by an earlier one, so the last
		// matching pair decides.
		return hit;
	}

	public final void drawSpriteAt(Graphics graphics, int i, Sprite sprite)
	{
		// The draw origin is the camera offset, not the sprite position: the layer clip origin
		// minus its scroll.
		sprite.drawX = -layers[i].scrollX + layers[i].clipX;
		sprite.drawY = -layers[i].scrollY + layers[i].clipY;
		// Only the body is painted here; drawSprites also handles the shadow, culling and fill
		// overlay.
		sprite.paintBody(graphics);
	}

	public final boolean checkTiles(int index, int type)
	{
		boolean moved = false;
		int cy, cx;
		int lx = 0, ly = 0;
		int tileX = 0;
		int tileY = 0;

		// The early exit is taken only when both conditions hold; any other sprite with no boxes
		// skips the loop and returns false.
		if (sprites[index].hitBoxes.size() == 0 && index == 0)
		{
			return false;
		}

		for (int i = 0; i < sprites[index].hitBoxes.size(); i++)
		{
			int hitbox[] = (int[]) sprites[index].hitBoxes.elementAt(i);
			if (hitbox[4] == type)
			{
				// Integer division maps the sprite position to a tile cell; for example posX 50
				// with tileW 16 gives column 3.
				tileX = sprites[index].posX / TileMap.tileW;
				tileY = sprites[index].posY / TileMap.tileH;
				// The sprite must lie inside the map array and inside layer 0's visible scroll
				// window; otherwise the else branch takes back the pending offset and reports the
				// move as blocked.
				if (tileX < TileMap.tiles[0].length && tileY < TileMap.tiles.length && tileX >= 0 && tileY >= 0 && sprites[index].posY <= layers[0].scrollY + layers[0].clipH && sprites[index].posX <= layers[0].scrollX + layers[0].clipW && sprites[index].posX >= layers[0].scrollX && sprites[index].posY >= layers[0].scrollY)
				{
					// Scans a 4 by 4 block of cells from two before the sprite's cell to one after
					// it, so column 3 checks columns 1 to 4.
					for (cx = tileX - 2; cx < tileX + 2; cx++)
					{
						for (cy = tileY - 2; cy < tileY + 2; cy++)
						{
							if (cx < TileMap.tiles[0].length && cy < TileMap.tiles.length && cx >= 0 && cy >= 0)
							{
								// The tile rectangle is moved into scrolled space by taking off
								// layer 0's scroll, and the hit box is then tested against it with
								// the pending offset added.
								lx = cx * TileMap.tileW - layers[0].scrollX;
								ly = cy * TileMap.tileH - layers[0].scrollY;
								if (rectsOverlap(hitbox[0]+sprites[index].offsetX, hitbox[1]+sprites[index].offsetY, hitbox[2], hitbox[3], lx,ly,TileMap.tileW,TileMap.tileH))
								{

	                              switch(TileMap.tiles[cy][cx]){
	                                case 1:
	                                case 2: // water
	                                case 3: // high ground
	                                case 4: // lava
	                                case 5:
	                                case 11:
	                                        // Marks that a solid tile was touched, so the method
	                                        // returns true even when a diagonal offset writes no
	                                        // delta and the scan goes on.
	                                        moved = true;
	                                        if (TileMap.tiles[cy][cx] == 1)
	                                        {
	                                        if (GameEngine.element == 4){
	                                                GameEngine.canMove = false;
	                                                // Returning false here ends the whole scan: the tile
	                                                // counts as passable for this element, and any cells
	                                                // not yet checked are skipped.
	                                                return false;
	                                        }

	                                        }
	                                        else if (TileMap.tiles[cy][cx] == 2) // water
	                                        {
	                                        if (GameEngine.element == 2 || GameEngine.element == 4)
	                                        {
	                                        GameEngine.canMove = false;
	                                                return false;
	                                        }
	                                        else
	                                        {
	                                            // For the elements listed here a message is queued
	                                            // but the tile still blocks, so control falls
	                                            // through to the push-out below.
	                                            if(GameEngine.element == 0 || GameEngine.element == 1 || GameEngine.element == 3)
	                                            {
	                                                    GameEngine.showMessage = true;
	                                                    GameEngine.messagePending = true;
	                                                    GameEngine.message = "\u6c34\u597d\u6df1\uff01\u9a91\u8783\u87f9\u6216\u9f99\u8bd5\u8bd5\uff1f"; //"The water is so deep! Try riding a crab or a dragon?"
	                                            }
	                                        }
	                                        }
	                                        else if (TileMap.tiles[cy][cx] == 3) // high ground
	                                        {
	                                        if (GameEngine.element == 3 || GameEngine.element == 4)
	                                        {
	                                        GameEngine.canMove = false;
	                                                return false;
	                                        }
	                                        else
	                                        {
	                                                if(GameEngine.element == 0 || GameEngine.element == 1 || GameEngine.element == 2)
	                                                {
	                                                        GameEngine.showMessage = true;
	                                                        GameEngine.messagePending = true;
															GameEngine.message = "\u8fd9\u4e48\u9ad8\uff01\u53ea\u6709\u706b\u9f20\u624d\u80fd\u8df3\u4e0a\u53bb\u5427\uff01"; //"So high! Only the fire rat can jump up there!"
	                                                }
	                                        }
	                                        }
	                                        else if (TileMap.tiles[cy][cx] == 4) // lava
	                                        {
	                                        if (GameEngine.element == 3 || GameEngine.element == 4)
	                                        {
	                                        GameEngine.canMove = false;
	                                                return false;
	                                        }
	                                        else
	                                        {
	                                                if(GameEngine.element == 0 || GameEngine.element == 1 || GameEngine.element == 2)
	                                                {
	                                                        GameEngine.showMessage = true;
	                                                        GameEngine.messagePending = true;
															GameEngine.message = "\u5ca9\u6d46\u597d\u70eb\uff01\u9a91\u706b\u9f20\u6216\u9f99\u8bd5\u8bd5\uff1f"; //"The lava is so hot! Try riding the fire rat or a dragon?"
	                                                }
	                                        }
	                                        }
	                                        else
	                                        {
	                                                System.out.println("=%YYYYYYYYYYYYYYYY");
	                                                // Codes 5 and 11 reach this branch, which allows
	                                                // movement but still falls through to the push-out
	                                                // below.
	                                                GameEngine.canMove = true;
	                                        }

	                                        // The stage is reloaded and refreshed before the cell
	                                        // is cleared to 0, so the effect fires once and later
	                                        // scans see an empty tile.
	                                        if (TileMap.tiles[cy][cx] == 11) // one-shot tile: cleared after use
	                                        {
	                                        GameEngine.pendingTarget = -1;
	                                                GameEngine.loadStage(0);
	                                                GameEngine.refreshStage();
	                                                TileMap.tiles[cy][cx] = 0;
	                                                GameEngine.spawnEffect(sprites[index],100,-1);
	                                        }

		                                    // Same single-axis push-out rule as resolveCollision,
		                                    // but against the tile rectangle at lx, ly and with a
		                                    // two-pixel gap on both axes.
		                                    if (sprites[index].offsetY == 0)
		                                    {
		                                            if (hitbox[0] < lx)
		                                            {
		                                                    sprites[index].deltaX = -(hitbox[0] + sprites[index].offsetX + hitbox[2] - lx + 2);
		                                            }
		                                            else if (hitbox[0] >= lx)
		                                            {
		                                                    sprites[index].deltaX = ((lx + TileMap.tileW) - hitbox[0] - sprites[index].offsetX + 2);
		                                            }
		                                            else
		                                            {
		                                                    if (sprites[index].offsetX > 0)
		                                                    {
		                                                            sprites[index].deltaX = -sprites[index].offsetX;
		                                                    }
		                                                    else
		                                                    {
		                                                            sprites[index].deltaX = sprites[index].offsetX;
		                                                    }
		                                            }
		                                    	// Returns after the first blocking cell has set its
		                                    	// delta; remaining cells are not checked.
		                                    	return true;
		                                    }
		                                    else if (sprites[index].offsetX == 0)
		                                    {
		                                            if (hitbox[1] < ly)
		                                            {
		                                                    sprites[index].deltaY = -(hitbox[1] + sprites[index].offsetY + hitbox[3] - ly + 2);
		                                            }
		                                            else if (hitbox[1] > ly)
		                                            {
		                                                    sprites[index].deltaY = ((ly + TileMap.tileH) - hitbox[1] - sprites[index].offsetY + 2);
		                                            }
		                                            else
		                                            {
		                                                    if (sprites[index].offsetY > 0) {
		                                                            sprites[index].deltaY = -sprites[index].offsetY;
		                                                    }
		                                                    else
		                                                    {
		                                                            sprites[index].deltaY = sprites[index].offsetY;
		                                                    }
		                                            }
		                                    return true;
		                             }
		                             // Reached only when both offsets are non-zero; no delta is
		                             // written and the scan moves on to the next cell.
		                             break;

		                             case 10: // runs the type-27 objects placed on this tile
		                                     // The stage is reloaded before the object list is
		                                     // read, so the scan below uses the refreshed
		                                     // LevelData.objects[0].
		                                     GameEngine.loadStage(0);
		                                     GameEngine.refreshStage();
		                                     int j;
		                                     for(j = 0; j<LevelData.objects[0].size(); j++)
		                                     {
		                                             // An object matches when its type is 27 and its
		                                             // first two parameters, parsed as integers, equal
		                                             // the current cell column and row; both must be
		                                             // numeric strings or parseInt throws.
		                                             if(GameEngine.typeOf(j) == 27 && cx == Integer.parseInt(GameEngine.paramsOf(j)[0]) && cy == Integer.parseInt(GameEngine.paramsOf(j)[1]))
		                                             {
		                                                     // The third parameter names the sprite that is
		                                                     // loaded and handed to runTrigger.
		                                                     LevelData.runTrigger(GameEngine.assets.loadSprite(GameEngine.paramsOf(j)[2]), 0);
		                                             }
		                                     }
		                                     // This code always reports the move as blocked,
		                                     // without writing any push-out delta.
		                                     return true;

		                             default:
		                                     GameEngine.canMove = true;

		                             }


								}
							}
						}
					}
				}
				else
				{
					// Sets deltas that would cancel the pending offset; the caller takes back the
					// move itself, and the deltas are reset on its next call.
					sprites[index].deltaX = -sprites[index].offsetX;
					sprites[index].deltaY = -sprites[index].offsetY;
					return true; // outside the visible area
				}
			}
		}
		// False when no blocking cell was touched; true when one was touched under a diagonal
		// offset that gave no delta.
		return moved;
	}

	public final boolean checkTriggers(int index)
	{
		if (index == GameEngine.playerIndex)
		{
			// While the player's action is 24 it does not collide with sprites at all, and any
			// earlier trigger is cleared.
			if (GameEngine.entities[GameEngine.playerIndex].action == 24)
			{
				triggerIndex = -1;
				return false;
			}
		}
		for (int i = 0; i < sprites.length; i++)
		{
			// Neither the sprite itself nor the player is tested as the other party.
			// resolveCollision also writes push-out deltas into sprites[index] as a side effect.
			if (i != index && i != GameEngine.playerIndex && resolveCollision(sprites[index], sprites[i], sprites[index].type, sprites[i].type))
			{
				// Only the first sprite hit in array order is handled: the loop returns on it
				// whether or not both sprites are collidable.
				if (sprites[index].collidable && sprites[i].collidable)
				{

				for (int j = 0; j < LevelData.objects[0].size(); j++)
				{
					// Type 17 objects are linked to a sprite when their first parameter equals
					// that sprite's name; several may match, and triggerIndex keeps the last.
					if (GameEngine.typeOf(j) == 17 && sprites[i].name.equals(GameEngine.paramsOf(j)[0]))
					{
						// The layer swap needs an image name and is skipped when the moving
						// sprite's moved flag, which moveSpriteBy set on its last call, is still
						// true.
						if (sprites[i].imageName != null && !sprites[index].moved)
						{
							GameEngine.activeLayer = GameEngine.createLayer(sprites[i].imageName,0);
							GameEngine.activeLayer.setPosition(sprites[i].originX,sprites[i].originY);
							sprites[i].frameIndex = 0;
						}

							// Object names starting with "bx" also open the door.
							if (GameEngine.paramsOf(j)[0].substring(0,2).equals("bx"))
							{
								GameEngine.doorOpened = true;
							}

						triggerIndex = j;
					}
				}
				return true;

				}
				else
				 return false;
			}
			else
				triggerIndex = -1;
		}
		return false;
	}



	public final void setLayers(Layer layer)
	{
		// Always replaces the array with a single element; tickLayers and checkTiles read only
		// index 0.
		layers = new Layer[1];
		layers[0] = layer;
	}

	public final void setTileSets(TileMap tileMap)
	{
		// As with setLayers, the array is rebuilt with one entry, and every draw path uses tile
		// set 0 or iterates over this single entry.
		tileSets = new TileMap[1];
		tileSets[0] = tileMap;
	}

	public final void setSprites(Sprite [] s)
	{
		// The array is kept as passed in, so changes the caller makes later are seen here.
		sprites = s;
	}

	/**
	 * Edges are inclusive, so touching rectangles count: x 0 with width 10 overlaps x2 10.
	 */
	public static final boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		// a zero width never overlaps
		if (w == 0 || w2 == 0)
		  return false;
		else if (x + w >= x2 && x <= x2 + w2 && y <= y2 + h2 && y + h >= y2)
		  return true;
		else
		  return false;
	}

	public static final void tickLayers()
	{
		// Only layer 0 is ticked, and the null check lets this run before any layer has been set.
		if (layers != null) layers[0].tick();
	}

	/**
	 * When true, the buffer and scroll drawing paths draw tinted tiles or no tiles, and sprites
	 * get a filled overlay in fillColor.
	 */
	public boolean skipDraw = false;
	public int tintColor = 0xff00ff;

	public final void updateLayers()
	{
		int i = 0;
		for (i = 0; i < layers.length; i++)
		{
			// Each layer is updated and then has its whole offscreen buffer redrawn from tile set
			// 0.
			layers[i].update();
			drawLayer(i, 0);
		}
	}


	public int fillColor = 0xffff0000;

	private final void drawLayer(int index, int tileSetIndex)
	{
		// don't bother updating the layer buffer if this target does not support
		// offscreen buffers - call drawLayerClipped later on.
		if (!layers[index].nativeDraw) return;

		// this layer has been enabled for offscreen rendering - update its
		// buffer now.
		Graphics g = layers[index].graphics;

		// Buffer coordinates are in tile cells; sourceCol and sourceRow map each buffer cell to
		// the map cell drawn into it.
		short destX = layers[index].destX;
		short destY = layers[index].destY;
		short srcCol = layers[index].srcCol;
		short srcRow = layers[index].srcRow;

		for (int x = 0; x < layers[index].cols; x++)
		{
			for (int y = 0; y < layers[index].rows; y++)
			{
				// Unlike scrollLayer, this full redraw has no tinted fallback: with skipDraw set
				// nothing is drawn.
				if (!skipDraw)
					tileSets[tileSetIndex].drawTile(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y));
			}
		}
	}

	public final void scrollLayer(int index, int tileSetIndex, int dx, int dy)
	{
		// A zero step leaves the scroll, both moved flags and the buffer untouched.
		if (dx == 0 && dy == 0) return;

		int destX, destY, srcCol, srcRow;

		int tryScrollX = 0;
		int tryScrollY = 0;

		tryScrollX = layers[index].scrollX + dx;
		tryScrollY = layers[index].scrollY + dy;

		// Scrolling past the top-left is clamped to 0; movedX stays true unless the clamped step
		// comes out as zero.
		if (tryScrollX < 0)
		{
			dx = 0 - layers[index].scrollX;
			movedX = true;
		}
		else if (tryScrollX + layers[index].clipW > TileMap.mapCols * TileMap.tileW)
		{
			// Example: 40 columns of width 16 give 640 pixels; with clipW 176 the largest scroll
			// is 464, so a step from 460 by 10 becomes 4 and movedX is false.
			int backscrollX = TileMap.mapCols * TileMap.tileW - layers[index].clipW;
			dx = backscrollX - layers[index].scrollX;
			movedX = false;
		}
		else
		{
			movedX = true;
		}

		if (tryScrollY < 0)
		{
			dy = 0 - layers[index].scrollY;
			movedY = true;
		}
		else if (tryScrollY + layers[index].clipH > TileMap.mapRows * TileMap.tileH)
		{
			int backscrollY = TileMap.mapRows * TileMap.tileH - layers[index].clipH;
			dy = backscrollY - layers[index].scrollY;
			movedY = false;
		}
		else
		{
			movedY = true;
		}

		// A clamped step that ends at zero also counts as not moved, so both flags are false when
		// the camera sits at an edge.
		if (dx == 0) movedX = false;
		if (dy == 0) movedY = false;
		// compute the new scroll locations. no drawing is done as yet.

		layers[index].scroll(dx, dy);

		// if this target does not support offscreen buffers, then terminate
		// the draw logic. drawLayerClipped will be used later on to render us
		// into the target.
		if (!layers[index].nativeDraw) return;

		// at this point the source and destination coordinates have all been
		// updated, as well as the draw direction flags. now dispatch the draw
		// commands as necessary to update this offscreen buffer.
		Graphics g = layers[index].graphics;

		// Each dirty flag marks a strip exposed by Layer.scroll; after its strip is redrawn the
		// flag is cleared, so it is not drawn again on the next call.
		if (layers[index].dirtyLeft)
		{
			// The left strip is written at the right end of the buffer, reading columns one strip
			// width before srcCol.
			destX = layers[index].destX + layers[index].cols - layers[index].stripWidth;
			destY = layers[index].destY;
			srcCol = layers[index].srcCol - layers[index].stripWidth;
			srcRow = layers[index].srcRow;
			int cols = layers[index].stripWidth;
			int rows = layers[index].rows;

			for (int x = 0; x < cols; x++)
			{
				for (int y = 0; y < rows; y++)
				{
					if (!skipDraw)
						tileSets[tileSetIndex].drawTile(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y));
					else
						tileSets[tileSetIndex].drawTileTinted(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y), tintColor);
				}
			}
			layers[index].dirtyLeft = false;
		}

		if (layers[index].dirtyRight)
		{
			destX = layers[index].destX;
			destY = layers[index].destY;
			// The right strip reads map columns just past colOffset from srcCol and writes them at
			// the buffer's left edge.
			srcCol = layers[index].srcCol + Layer.colOffset + 1;
			srcRow = layers[index].srcRow;
			int cols = layers[index].stripWidth;
			int rows = layers[index].rows;

			for (int x = 0; x < cols; x++)
			{
				for (int y = 0; y < rows; y++)
				{
					if (!skipDraw)
						tileSets[tileSetIndex].drawTile(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y));
					else
						tileSets[tileSetIndex].drawTileTinted(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y), tintColor);
				}
			}
			layers[index].dirtyRight = false;
		}

		if (layers[index].dirtyTop)
		{
			destX = layers[index].destX;
			// The top strip goes to the bottom rows of the buffer and reads rows one strip height
			// above srcRow.
			destY = layers[index].destY + layers[index].rows - layers[index].stripHeight;
			srcCol = layers[index].srcCol;
			srcRow = layers[index].srcRow - layers[index].stripHeight;
			int cols = layers[index].cols;
			int rows = layers[index].stripHeight;

			for (int x = 0; x < cols; x++)
			{
				for (int y = 0; y < rows; y++)
				{
					if (!skipDraw)
						tileSets[tileSetIndex].drawTile(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y));
					else
						tileSets[tileSetIndex].drawTileTinted(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y), tintColor);
				}
			}
			layers[index].dirtyTop = false;
		}

		if (layers[index].dirtyBottom)
		{
			destX = layers[index].destX;
			destY = layers[index].destY;
			srcCol = layers[index].srcCol;
			// The bottom strip reads rows just past rowOffset from srcRow and writes them at the
			// buffer's top.
			srcRow = layers[index].srcRow + Layer.rowOffset + 1;
			int cols = layers[index].cols;
			int rows = layers[index].stripHeight;

			for (int x = 0; x < cols; x++)
			{
				for (int y = 0; y < rows; y++)
				{
					if (!skipDraw)
						tileSets[tileSetIndex].drawTile(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y));
					else
						tileSets[tileSetIndex].drawTileTinted(g, destX + x, destY + y, layers[index].sourceCol(srcCol + x), layers[index].sourceRow(srcRow + y), tintColor);
				}
			}
			layers[index].dirtyBottom = false;
		}
	}

	/**
	 * Returns sprite indexes sorted by posY, largest first; the array passed in is not reordered.
	 */
	public final int[] sortSpriteOrder(Sprite [] s)
	{
		int [] order = new int[s.length];
		int [] posYs = new int[s.length];

		for (int i = 0; i < s.length; i++)
		{
			order[i] = i;
			posYs[i] = s[i].posY;
		}

		// Exchange sort, quadratic in the sprite count. Example: posY 5, 9, 2 gives order 1, 0, 2.
		for (int i = 0; i < s.length; i++)
			for (int j = i+1; j < s.length; j++)
			{
				if (posYs[order[i]] < posYs[order[j]])
				{
					int temp = order[i];
					order[i] = order[j];
					order[j] = temp;
				}
			}

		return order;
	}


	/**
	 * Paints the layer in the current view.
	 */
	public final void drawLayerClipped(Graphics g, int index)
	{
		//push
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();


		// now paint the offscreen layer into the current viewport.
		g.setClip(layers[index].clipX, layers[index].clipY, layers[index].clipW, layers[index].clipH);
		if (layers[index].nativeDraw)
		{
			// With an offscreen buffer the buffer is blitted; without one, the visible tiles are
			// drawn straight from the map each frame.
			layers[index].paint(g);
		}
		else
		{
			drawTiles(g,index);
		}

		//pop
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void drawSprites(Graphics g, int index, Sprite [] s)
	{
		//draw sprites
		int jq = Integer.parseInt(String.valueOf(GameEngine.properties.get("jq")));
		int[] indices = sortSpriteOrder(s);
		int wb, hb;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.setClip(layers[index].clipX, layers[index].clipY, layers[index].clipW, layers[index].clipH);

		// Walks the sorted order backwards, so sprites with smaller posY are painted first and
		// those lower on screen overlap them.
		for (int i = s.length-1; i >= 0; i--)
		{
			wb = 0;
			hb = 0;

			int j = indices[i];

			for (int m = 0; m < s[j].hitBoxes.size(); m++)
			{
				int h1[] = (int[]) s[j].hitBoxes.elementAt(m);
				if (h1[4] == s[j].boxType)
				{
					// Width and height come from the last hit box of the sprite's boxType; the
					// width gets 10 pixels of padding, and a sprite with no such box culls as a
					// point.
					wb = h1[2]+10;
					hb = h1[3];
				}
			}

			// Since && binds tighter than ||, noClip draws every sprite, collidable or not and on
			// screen or not.
			if (s[j].collidable &&s[j].posX - wb/2 <= layers[index].scrollX + layers[index].clipX + layers[index].clipW && s[j].posX + wb/2 >= layers[index].scrollX + layers[index].clipX && s[j].posY + 10 >= layers[index].scrollY + layers[index].clipY && s[j].posY - (hb+10) <= layers[index].scrollY + layers[index].clipH + layers[index].clipY || GameEngine.noClip)
			{
				s[j].drawX = -layers[index].scrollX + layers[index].clipX;
				s[j].drawY = -layers[index].scrollY + layers[index].clipY;

				if (s[j].shadow != null)
				{
					s[j].shadow.drawX = -layers[index].scrollX + layers[index].clipX;
					s[j].shadow.drawY = -layers[index].scrollY + layers[index].clipY;
				}

				if (jq == 0)
				{ // "jq" == 0 hides the player sprite
					if (!s[j].name.equals("player"))
					{
						s[j].paint(g);
					}
				}
				else
				{
					s[j].paint(g);
				}

				// The fill overlay is painted after the normal paint, so it appears on top of the
				// sprite.
				if (skipDraw)
				{
					s[j].paintFilled(g,fillColor);
				}

			}


		}
		// Puts back the clip that was saved on entry.
		g.setClip(clipX, clipY, clipW, clipH);
	}



	public final void setTile(int x, int y, int type)
	{
		// The tile array is indexed row first, and the value is cut to a byte, so only values that
		// fit in a byte are kept as given.
		TileMap.tiles[y][x] = (byte)type;
	}

	public final boolean moveSpriteBy(int index, int type, int tx, int ty)
	{
		moveX = tx;
		moveY = ty;

		// A zero step returns false without touching the sprite or its deltas.
		if (moveX == 0 && moveY == 0) return false;

		sprites[index].move(moveX, moveY);
		// Deltas are cleared before any check, so only values written during this call are applied
		// below.
		sprites[index].deltaX = 0;
		sprites[index].deltaY = 0;

		// The engine-level block check returns false after the sprite has already moved.
		if (!GameEngine.freeMove && GameEngine.isBlocked()) return false;

		if (checkTiles(index, sprites[index].type))
		{
			// blocked by the map: undo the move
			sprites[index].move(-moveX, -moveY);
			return true;
		}

		if (checkTriggers(index))
		{
			sprites[index].moved = true;
			// Applies the push-out that resolveCollision wrote during checkTriggers, moving the
			// sprite back out of the other sprite.
			sprites[index].move(sprites[index].deltaX, sprites[index].deltaY);

			// non-player sprites turn away from what they bumped into
			switch (sprites[index].direction)
			{
			// Directions 1 and 2 switch to 3 or 4 by the sign of offsetX, and 3 and 4 switch to 1
			// or 2 by the sign of offsetY; the player keeps its direction.
			case 1:
			case 2:
				if (index != GameEngine.playerIndex)
				{
					if (sprites[index].offsetX < 0) sprites[index].direction = 3;
					else if (sprites[index].offsetX >= 0) sprites[index].direction = 4;
				}
				break;
			case 3:
			case 4:
				if (index != GameEngine.playerIndex)
				{
					if (sprites[index].offsetY < 0) sprites[index].direction = 1;
					else if (sprites[index].offsetY >= 0) sprites[index].direction = 2;
				}
				break;
			}

		}
		else
			sprites[index].moved = false;

		// True for every move that went through the tile and sprite checks, blocked or not; false
		// only for a zero step or an engine block.
		return true;
	}



	private final void drawTiles(Graphics g, int index)
	{
		// Tile sets are drawn from last to first; with a single tile set this is one pass.
		for (int c = tileSets.length-1; c >= 0; c--)
		{
			int startCol = layers[index].scrollX / TileMap.tileW;
			int startRow = layers[index].scrollY / TileMap.tileH;

			// One column is added for the part-tile at each edge: clipW 176 with tileW 16 gives
			// 175/16 + 2 = 12 columns.
			int nCols = (layers[index].clipW - 1) / TileMap.tileW + 2;
			int nRows = (layers[index].clipH - 1) / TileMap.tileH + 2;

			for (int r = startRow; r < startRow + nRows; r++)
			{
				for (int q = startCol; q < startCol + nCols; q++)
				{
					// Each cell is placed at its map pixel position, minus the scroll and plus the
					// clip origin, the same camera offset the sprites use.
					tileSets[c].drawTileAt(g, q, r,
							(q*TileMap.tileW) - layers[index].scrollX + layers[index].clipX,
							(r*TileMap.tileH) - layers[index].scrollY + layers[index].clipY);
				}
			}
		}
	}


}
