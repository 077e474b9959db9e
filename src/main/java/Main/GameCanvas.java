/*
 * Runs a short intro on a full-screen canvas: a splash image, then a yes/no prompt that sets
 * musicOn and Platform.soundEnabled, then a table-driven logo animation, after which control
 * passes to the game. The constructor loads images and a MIDI player, makes the canvas current and
 * starts its own thread. run() moves through the phases by the static flags showingSplash, inMenu
 * and animating. Key and pointer handlers change those flags, and paint() reads them. Each row of
 * frames places images in three slots and gives a delay, and frameIndex steps through the rows
 * until the finally block in run() hands the display back and starts the game thread.
 */
package Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import image.ImageUtil;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Most recent key code, set by keyPressed or handleTouch. pointerReleased resets it to 0.
	 */
	int lastKey;
	Displayable returnDisplayable;
	Image background;
    public static boolean musicOn;
    Image menuImage;
    /**
     * Vertical offsets that drawFrame adds to y=100 for slots whose image index is not 5. Index 6
     * (value 2) is the resting position used in the first and last rows.
     */
    int[] rowOffsets;
	/**
	 * For image 5 these values are compared, not added: 18 draws logoFirst, 15 draws logos[5], -2
	 * draws logoSecond, and 0 matches no branch, so nothing is drawn.
	 */
	int[] columnOffsets;
	/**
	 * Row of frames drawn next. run() advances it and stops the animation once it reaches
	 * frames.length.
	 */
	public static int frameIndex;
	boolean portrait;
	long lastFrameTime;
    /**
     * Key code that answers the prompt with music on. pointerPressed also compares lastKey against
     * it.
     */
    int okKey = -6;
    Image[] logos;
	int[][] frames;
	Player player;
	/**
	 * Key code that answers the prompt with music off.
	 */
	int cancelKey = -7;
    int screenHeight;
	int screenWidth;    
	private volatile Thread thread;
	public static boolean showingSplash;
	public static boolean animating;
	public static boolean inMenu;
	/**
	 * Default per-row delay in ms and the minimum wall-clock spacing run() keeps between frames.
	 */
	public static int frameDelay;
	public static Font font;
    /**
     * One less than the font height. It spaces the prompt, the separator and the bottom labels.
     */
    static int fontHeight;
	MIDlet midlet;
    /**
     * Width of one sample character in font. It right-aligns the single-character label in
     * paint().
     */
    static int hanWidth;
	Image logoFirst;
	Image logoSecond;
	/**
	 * Horizontal centres of the three slots, relative to the background's top-left after drawFrame
	 * translates the origin.
	 */
	int[] columnX;
	
	static{
		musicOn = false;
		animating = true;
		showingSplash = true;
		inMenu = true;
		frameDelay = 40;
		frameIndex = 0;
        // hanWidth and fontHeight are measured from it once.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        hanWidth = font.stringWidth("\u5979");
        fontHeight = font.getHeight() - 1;
	}
	
	public GameCanvas(MIDlet midlet, Displayable returnDisplayable) {
		lastFrameTime = 0;
        logoFirst = null;
        logoSecond = null;
        background = null;
        columnX = new int[] {35, 88, 140};
        rowOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
		columnOffsets = new int[] { 18, 15, -2, 0};
		// Each row is {image0, offset0, image1, offset1, image2, offset2, delayMs}, and image -1
		// hides that slot. Values are copied into the rows here, so later changes to rowOffsets,
		// columnOffsets or frameDelay do not reach them. Example: row 1 {2,5,0,5,1,5,40} draws
		// logos[2] at x=35, logos[0] at x=88 and logos[1] at x=140, all at y=105, then waits 40
		// ms.
		frames = new int[][] { 
				{ 2, rowOffsets[6], 0, rowOffsets[6], 1, rowOffsets[6], 500 },
				{ 2, rowOffsets[2], 0, rowOffsets[2], 1, rowOffsets[2], frameDelay },
				{ 2, rowOffsets[1], 0, rowOffsets[1], 1, rowOffsets[1], frameDelay },
				{ 2, rowOffsets[0], 0, rowOffsets[0], 1, rowOffsets[0], frameDelay, 2 },
				{ -1, columnOffsets[0], -1, columnOffsets[0], -1, columnOffsets[0], frameDelay },
				{ -1, columnOffsets[0], 5, columnOffsets[0], -1, columnOffsets[0], frameDelay },
				{ -1, columnOffsets[0], 5, columnOffsets[1], -1, columnOffsets[0], frameDelay }, 
				{ -1, columnOffsets[0], 5, columnOffsets[2], -1, columnOffsets[0], frameDelay }, 
				{ -1, columnOffsets[0], 5, columnOffsets[3], -1, columnOffsets[0], frameDelay }, 
				{ -1, columnOffsets[0], 5, columnOffsets[0], -1, columnOffsets[0], frameDelay }, 
				{ -1, columnOffsets[0], 5, columnOffsets[1], 5, columnOffsets[0], frameDelay, 1 }, 
				{ -1, columnOffsets[0], 5, columnOffsets[2], 5, columnOffsets[1], frameDelay }, 
				{ 5, columnOffsets[0], 5, columnOffsets[3], 5, columnOffsets[2], frameDelay }, 
				{ 5, columnOffsets[1], 5, columnOffsets[0], 5, columnOffsets[3], frameDelay }, 
				{ 5, columnOffsets[2], 5, columnOffsets[1], 5, columnOffsets[0], frameDelay }, 
				{ 5, columnOffsets[3], 5, columnOffsets[2], 5, columnOffsets[1], frameDelay }, 
				{ 5, columnOffsets[0], 5, columnOffsets[3], 5, columnOffsets[2], frameDelay },
				{ 5, columnOffsets[1], 5, columnOffsets[0], 5, columnOffsets[3], frameDelay }, 
				{ 5, columnOffsets[2], 2, rowOffsets[0], 5, columnOffsets[0], frameDelay },
				{ 5, columnOffsets[3], 2, rowOffsets[1], 5, columnOffsets[1], frameDelay },
				{ 5, columnOffsets[0], 2, rowOffsets[2], 5, columnOffsets[2], frameDelay }, 
				{ 5, columnOffsets[1], 2, rowOffsets[3], 5, columnOffsets[3], frameDelay },
				{ 5, columnOffsets[2], 2, rowOffsets[4], 5, columnOffsets[0], frameDelay },
				{ 5, columnOffsets[3], 2, rowOffsets[5], 5, columnOffsets[1], frameDelay },
				{ 3, rowOffsets[0], 2, rowOffsets[6], 5, columnOffsets[2], frameDelay }, 
				{ 3, rowOffsets[1], 2, rowOffsets[6], 5, columnOffsets[3], frameDelay },
				{ 3, rowOffsets[2], 2, rowOffsets[6], 5, columnOffsets[0], frameDelay },
				{ 3, rowOffsets[3], 2, rowOffsets[6], 5, columnOffsets[1], frameDelay }, 
				{ 3, rowOffsets[4], 2, rowOffsets[6], 5, columnOffsets[2], frameDelay },
				{ 3, rowOffsets[5], 2, rowOffsets[6], 5, columnOffsets[3], frameDelay },
				{ 4, rowOffsets[0], 2, rowOffsets[6], 3, rowOffsets[6], frameDelay },
				{ 4, rowOffsets[1], 2, rowOffsets[6], 3, rowOffsets[6], frameDelay },
				{ 4, rowOffsets[2], 2, rowOffsets[6], 3, rowOffsets[6], frameDelay },
				{ 4, rowOffsets[6], 2, rowOffsets[6], 3, rowOffsets[6], 1000 } };
		setFullScreenMode(true);
		this.midlet = midlet;
		this.returnDisplayable = returnDisplayable;
		Platform.init();
		// Sizes come from GameScreen's static fields rather than this canvas's getWidth/getHeight.
		screenWidth = GameScreen.screenWidth;
		screenHeight = GameScreen.screenHeight;
		System.out.println("screenWidth=" + screenWidth);
		loadImages();
		startMusic();
		Display.getDisplay(this.midlet).setCurrent(this);
		// The thread starts only after images and the player are loaded and the canvas is current,
		// because run() paints at once.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Only clears the reference. run() is not interrupted and finishes on its own path.
	 */
	public final synchronized void stop() {
		if (this.thread != null) {
			this.thread = null;
		}
	}

	/**
	 * Drops the intro images and closes the player once the intro is over. run()'s finally block
	 * calls it.
	 */
	public final void releaseImages() {
		menuImage = null;
		background = null;
		logos = null;
		logoFirst = null;
		logoSecond = null;
		if (player != null) {
			player.close();
		}
		player = null;
	}

	/**
	 * Clears to black and translates the origin so the background is centred; for example, a
	 * 240-wide screen and a 176-wide background shift x by 32. It then draws the three slots from
	 * row frameIndex. The translate is left in place, and paint() undoes it.
	 */
	public final void drawFrame(Graphics output) {
		output.setColor(0);
		output.fillRect(0, 0, screenWidth, screenHeight);
		output.translate((screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2);
		output.drawImage(background, 0, 0, 0);
		for (int i = 0; i < 3; i++) {
			if (frames[frameIndex][i * 2] != -1) {
				int column = columnX[i];
				// Images 3 and 4 are pinned to the left and right columns whatever slot holds
				// them. In the last row, slot 0 holds image 4, so it is drawn at x=140.
				if (frames[frameIndex][i * 2] == 3){
					column = columnX[0];
				}else if (frames[frameIndex][i * 2] == 4){
					column = columnX[2];
				}
				// Moves logoFirst and logoSecond one pixel left when they sit in slot 1 or 2.
				int[] logoShift = {0, -1, -1};
				// Image 5 uses fixed y positions (73, 100 or 72), chosen by which columnOffsets
				// value the row holds.
				if (frames[frameIndex][i * 2] == 5){
					if (frames[frameIndex][i * 2 + 1] == columnOffsets[0]){
						output.drawImage(logoFirst, column + logoShift[i], 73, Graphics.TOP | Graphics.HCENTER);
					}else if (frames[frameIndex][i * 2 + 1] == columnOffsets[1]){
						output.drawImage(logos[frames[frameIndex][i * 2]], column, 100, Graphics.VCENTER | Graphics.HCENTER);
					}else if (frames[frameIndex][i * 2 + 1] == columnOffsets[2]){
						output.drawImage(logoSecond, column + logoShift[i], 72, Graphics.TOP | Graphics.HCENTER);
					}
				}else{
					// Other images are centred at y = 100 + offset; for example, rowOffsets[0]=16
					// gives y=116.
					output.drawImage(logos[frames[frameIndex][i * 2]], column, frames[frameIndex][i * 2 + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Draws the text eight times, shifted one pixel in every direction, in outlineColor, then once
	 * on top in fillColor. Equal colours take a single plain draw.
	 */
	public static final void drawOutlinedText(Graphics output, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
		// This font stays set on the Graphics after return.
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		output.setFont(font);
		if (outlineColor == fillColor) {
			output.setColor(outlineColor);
			output.drawString(text, x, y, anchor);
		} else {
			output.setColor(outlineColor);
			output.drawString(text, x + 1, y, anchor);
			output.drawString(text, x - 1, y, anchor);
			output.drawString(text, x, y + 1, anchor);
			output.drawString(text, x, y - 1, anchor);
			output.drawString(text, x + 1, y + 1, anchor);
			output.drawString(text, x - 1, y - 1, anchor);
			output.drawString(text, x + 1, y - 1, anchor);
			output.drawString(text, x - 1, y + 1, anchor);
			output.setColor(fillColor);
			output.drawString(text, x, y, anchor);
		}
	}

	/**
	 * A failed load is caught and printed, and the loads after it are skipped. The menu image is
	 * scaled to 115×95 below a screen height of 320, otherwise to 140×110.
	 */
	public final void loadImages() {
		try {
			// Sets the flag so the prompt follows the splash.
			inMenu = true;
			menuImage = Image.createImage("/Image/menu.png");
			if (screenHeight < 320){
				menuImage = ImageUtil.resize(menuImage, 115, 95);
			}else{
				menuImage = ImageUtil.resize(menuImage, 140, 110);
			}
			background = Image.createImage("/Image/bg.png");
			logos = new Image[6];
			for (int i = 0; i < 6; i++){
				logos[i] = Image.createImage( "/Image/logo" + i + ".png");
			}
			logoFirst = Image.createImage("/Image/logo51.png");
			logoSecond = Image.createImage("/Image/logo52.png");
		} catch (Exception ex) {
			System.out.println("there is a error when init");
		}
	}

    /**
     * The player is realized but not started; updateMusic() starts it once the user has chosen
     * music. The level 60 is on VolumeControl's 0–100 scale. Any failure is ignored.
     */
    public final void startMusic() {
        try {
            player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/Image/xjoy.mid"), "audio/midi");
            player.realize();
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(60);
            }
        } catch (Exception ex) {
        }
    }

	
	/**
	 * Edges are inclusive, so width rw covers rw+1 pixels: rx=10, rw=20 accepts px from 10 to 30.
	 */
	public final boolean inRect(int px, int py, int rx, int ry, int rw, int rh){
		return px >= rx && py >= ry && px <= rx + rw && py <= ry + rh;
	}

	/** Maps a touch position to the key code of the on-screen button under it. */
	public final void handleTouch(int x, int y) {
		// The first matching area wins. Areas 0–7 give the soft keys okKey and cancelKey, codes -1
		// to -4, then KEY_NUM5 and KEY_NUM0. A miss leaves lastKey unchanged.
		if (inRect(x, y, GameScreen.touchAreas[0][0], GameScreen.touchAreas[0][1], GameScreen.touchAreas[0][2], GameScreen.touchAreas[0][3]))
			lastKey = okKey;
		else if (inRect(x, y, GameScreen.touchAreas[1][0], GameScreen.touchAreas[1][1], GameScreen.touchAreas[1][2], GameScreen.touchAreas[1][3]))
			lastKey = cancelKey;
		else if (inRect(x, y, GameScreen.touchAreas[2][0], GameScreen.touchAreas[2][1], GameScreen.touchAreas[2][2], GameScreen.touchAreas[2][3]))
			lastKey = -1;
		else if (inRect(x, y, GameScreen.touchAreas[3][0], GameScreen.touchAreas[3][1], GameScreen.touchAreas[3][2], GameScreen.touchAreas[3][3]))
			lastKey = -2;
		else if (inRect(x, y, GameScreen.touchAreas[4][0], GameScreen.touchAreas[4][1], GameScreen.touchAreas[4][2], GameScreen.touchAreas[4][3]))
			lastKey = -3;
		else if (inRect(x, y, GameScreen.touchAreas[5][0], GameScreen.touchAreas[5][1], GameScreen.touchAreas[5][2], GameScreen.touchAreas[5][3]))
			lastKey = -4;
		else if (inRect(x, y, GameScreen.touchAreas[6][0], GameScreen.touchAreas[6][1], GameScreen.touchAreas[6][2], GameScreen.touchAreas[6][3]))
			lastKey = KEY_NUM5;
		else if (inRect(x, y, GameScreen.touchAreas[7][0],  GameScreen.touchAreas[7][1], GameScreen.touchAreas[7][2], GameScreen.touchAreas[7][3]))
			lastKey = KEY_NUM0;
	}

	/**
	 * Always records the key. While inMenu is set, okKey or ±21 turns music and sound on and
	 * cancelKey or ±22 turns them off. Either answer leaves the menu and lets the animation run,
	 * and other keys change nothing else.
	 */
	public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        if (inMenu) {
            if (keyCode == okKey || keyCode == -21 || keyCode == 21) {
                musicOn = true;
                animating = true;
                inMenu = false;
                Platform.soundEnabled = true;
                return;
            }
            if (keyCode == cancelKey || keyCode == -22 || keyCode == 22) {
                musicOn = false;
                animating = true;
                inMenu = false;
                Platform.soundEnabled = false;
            }
        }
	}

	/**
	 * Left empty, so lastKey keeps the last pressed key until a pointer release.
	 */
	public final void keyReleased(int keyCode) {
	}

	/**
	 * Phases are checked in order: splash, then prompt, then animation. In Platform.mode 2 it
	 * first may show the portrait warning and return. Otherwise it shifts content by (200, 20) and
	 * draws Platform.overlayImage over everything at the end.
	 */
	public final void paint(Graphics output) {
		if (Platform.mode == 2) {
			if (drawPortraitWarning(output))
				return;
			output.translate(200, 20);
		}
		// The clip is 20 pixels taller than the screen.
		output.setClip(0, 0, screenWidth, screenHeight + 20);
		if (showingSplash) {
			output.setColor(0);
			output.fillRect(0, 0, screenWidth, screenHeight);
            if (screenHeight < 320){
            	output.drawImage(menuImage, screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
            }else{
            	output.drawImage(menuImage,  screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else if (inMenu) {
	        output.setColor(0);
	        output.fillRect(0, 0, screenWidth, screenHeight);
	        if (screenHeight < 320){
	        	output.drawImage(menuImage, screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
	        }else{
	        	output.drawImage(menuImage, screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
	        }
			output.setColor(16777215);
            // Centres the prompt using the static font's width, while drawOutlinedText draws with
            // its own proportional font.
            int promptX = screenWidth / 2 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50") / 2;
            // Places the prompt two font lines plus 10 pixels above the bottom edge.
            int promptY = screenHeight - fontHeight * 2 - 10;
            drawOutlinedText(output, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", promptX, promptY, 0, 16777215, 0);
            // Puts logos[2] above the prompt, two font lines higher, raised by its own height and
            // lowered by 15.
            output.drawImage(logos[2], screenWidth / 2 - logos[2].getWidth() / 2, promptY - fontHeight * 2 - logos[2].getHeight() + 15, 0);
            output.setColor(4355720);
            // Draws a two-pixel separator one font line plus 4 pixels below the prompt.
            int separatorY = promptY + (fontHeight + 4);
            output.drawLine(0, separatorY, screenWidth, separatorY);
            output.drawLine(0, separatorY + 1, screenWidth, separatorY + 1);
            drawOutlinedText(output, "\u662f", 1, screenHeight - fontHeight, 0, 16777215, 0);
            // The right label starts hanWidth from the edge, so a one-character label ends at the
            // right border.
            drawOutlinedText(output, "\u5426", screenWidth - hanWidth, screenHeight - fontHeight, 0, 16777215, 0);
        } else if (animating) {
            drawFrame(output);
			// Undoes drawFrame's translate so the mode-2 translate below restores the right
			// origin.
			output.translate(-(screenWidth - background.getWidth()) / 2, -(screenHeight - background.getHeight()) / 2);
		}
		// Restores the origin, widens the clip to 640×360 and draws the overlay on top of the
		// content.
		if (Platform.mode == 2) {
			output.translate(-200, -20);
			output.setClip(0, 0, 640, 360);
			output.drawImage(Platform.overlayImage, 0, 0, 0);
		}
	}

	/**
	 * run() calls it at frame 0. It starts the player when music was chosen, otherwise closes and
	 * discards it, and any exception is ignored.
	 */
	public final void updateMusic() {
        try {
			if (musicOn) {
	            if (player != null){
	            	player.start();
	            }
			} else {
				player.close();
                player = null;
            }
        } catch (Exception ex) {
        }
    }	
	
	/**
	 * In mode 2 the touch is first mapped to lastKey by handleTouch. The same menu choice as
	 * keyPressed is then made from lastKey.
	 */
	protected final void pointerPressed(int x, int y) {
		if (Platform.mode == 2) {
			handleTouch(x, y);
		}
		if (inMenu) {
			if (lastKey == okKey || lastKey == -21 || lastKey == 21) {
				musicOn = true;
				animating = true;
				inMenu = false;
				Platform.soundEnabled = true;
				return;
			}
			if (lastKey == cancelKey || lastKey == -22 || lastKey == 22) {
				musicOn = false;
				animating = true;
				inMenu = false;
				Platform.soundEnabled = false;
				return;
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		// A touch that misses every area leaves lastKey unchanged, so clearing it here stops a
		// later miss from repeating the previous answer.
		lastKey = 0;
	}

	/**
	 * Shows the splash for 2 s, then polls the prompt every 200 ms. Once inMenu is cleared it
	 * plays every row of frames once and breaks out to the finally block.
	 */
	public final void run() {
		try {
			if (showingSplash) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000);
                showingSplash = false;
            }
            do {
             	if (inMenu) {
             		repaint();
             		serviceRepaints();
             		Thread.sleep(200);
             	}else{
             		while (animating) {
             			// The music choice takes effect as the first row is shown.
             			if (frameIndex == 0){
                         updateMusic();
             			}
             			repaint();
                         // Each row's own delay is slept first; for example, 500 ms for row 0 and
                         // 1000 ms for the last row.
                         Thread.sleep(frames[frameIndex][6]);
                         frameIndex++;
                         // The first pass only records the time. Later passes add a sleep if less
                         // than frameDelay ms of wall time passed since the previous frame.
                         if (lastFrameTime == 0){
                        	 lastFrameTime = System.currentTimeMillis();
                         }else{
                        	 long elapsed;
		                 	if ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay){
		             			Thread.sleep(frameDelay - elapsed);
		             		}
                        	 lastFrameTime = System.currentTimeMillis();
                        }
                         // After the last row, animating goes false, the inner loop ends and the
                         // break leaves the outer loop.
                         if (frameIndex >= frames.length) {
                        	 animating = false;
                         }
             		}
             		break;
                }
             } while (true);
		} catch (Exception ex) {
			// any failure ends the intro; the cleanup below still runs
		} finally {
			// This runs after the animation or after any exception. It hands the display back,
			// sets GameScreen state 2, starts the game thread, drops the intro images and closes
			// the music player. With a null returnDisplayable only stop() runs.
			stop();
			if (returnDisplayable != null) {
				Display.getDisplay(midlet).setCurrent(returnDisplayable);
				GameScreen.getInstance().setState(2);
				new Thread(GameMidlet.gameRunnable).start();
				releaseImages();
			}
		}
	}

    /**
     * Returns true when the portrait flag is set or the canvas is exactly 360 wide. In that case
     * it paints a black 640×640 area with a centred message at (180, 320), and paint() draws
     * nothing else.
     */
    public final boolean drawPortraitWarning(Graphics g) {
        if (portrait || getWidth() == 360) {
            g.setClip(0, 0, 640, 640);
            g.setColor(0);
            g.fillRect(0, 0, 640, 640);
            g.setColor(16777215);
            g.drawString("\u8be5\u6e38\u620f\u4e0d\u652f\u6301\u7ad6\u5c4f", 180, 320, Graphics.TOP | Graphics.HCENTER);
            return true;
        }
        return false;
    } 
    
	/**
	 * Equal width and height count as landscape. serviceRepaints() is skipped when Platform.mode
	 * is 3.
	 */
	protected final void sizeChanged(int w, int h) {
		if (w < h){
			portrait = true;
		}else{
			portrait = false;
		}
		repaint();
		if (Platform.mode != 3){
			serviceRepaints();
		}
	}
}
