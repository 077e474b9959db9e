package Main;

import image.Layer;
import image.SceneRenderer;
import image.Sprite;
import image.TileMap;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
	/** The game area; in Platform mode 2 it is drawn at (200, 20). */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * On-screen keys {x, y, w, h} in 640×360 overlay coordinates, in the margins beside the game
	 * area: soft-left, soft-right, up, down, left, right, 5, 0.
	 */
	public static int[][] touchAreas = { { 10, 290, 80, 60 }, { 550, 290, 80, 60 }, { 75, 55, 50, 50 }, { 75, 175, 50, 50 },
			{ 15, 115, 50, 50 }, { 135, 115, 50, 50 }, { 460, 115, 60, 60 }, { 550, 115, 60, 60 } };
	/** The key code of each touch area, as GameCanvas.handleTouch gives them. */
	static final int[] touchKeys = { -6, -7, -1, -2, -3, -4, KEY_NUM5, KEY_NUM0 };
	/** The step of each direction: 0 stands, 1 up, 2 down, 3 left, 4 right. */
	static final int[][] steps = { { 0, 0 }, { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
	static GameScreen instance;
	volatile int state;
	/** The pressed direction, and whether a key went down since the last loop tick. */
	volatile int direction;
	volatile boolean keyHit;

	GameScreen() {
		setFullScreenMode(true);
	}

	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	/** State 2 is playing; the scene is set up once, before the state is set, so paint never sees half of it. */
	public final void setState(int s) {
		if (s == 2 && GameEngine.renderer == null) {
			try {
				GameEngine.loadStage(0);
				Vector found = new Vector();
				for (int j = 0; j < LevelData.objects[0].size(); j++) {
					if (GameEngine.typeOf(j) == 1) {
						if (GameEngine.paramsOf(j)[0].equals("player")) {
							GameEngine.playerIndex = found.size();
						}
						found.addElement(GameEngine.assets.loadSprite(GameEngine.paramsOf(j)[0]));
					}
				}
				GameEngine.entities = new Sprite[found.size()];
				found.copyInto(GameEngine.entities);
				SceneRenderer r = new SceneRenderer();
				r.setLayers(new Layer(0, 0, screenWidth, screenHeight));
				r.setTileSets(new TileMap(Image.createImage("/Image/tiles.png")));
				r.setSprites(GameEngine.entities);
				r.updateLayers();
				GameEngine.renderer = r;
			} catch (Exception ex) {
				System.out.println("there is a error when init");
			}
		}
		state = s;
	}

	protected final void paint(Graphics g) {
		if (state != 2) {
			return;
		}
		if (Platform.mode == 2) {
			g.translate(200, 20);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		SceneRenderer renderer = GameEngine.renderer;
		renderer.drawLayerClipped(g, 0);
		renderer.drawSprites(g, 0, GameEngine.entities);
		if (GameEngine.activeLayer != null) {
			// The trigger image stands in world pixels.
			Layer layer = SceneRenderer.layers[0];
			int x = layer.clipX - layer.scrollX;
			int y = layer.clipY - layer.scrollY;
			g.translate(x, y);
			GameEngine.activeLayer.paint(g);
			g.translate(-x, -y);
		}
		if (GameEngine.effect != null) {
			renderer.drawSpriteAt(g, 0, GameEngine.effect);
		}
		if (GameEngine.showMessage) {
			int y = screenHeight - TextMetrics.lineHeight * 2 - 4;
			g.setColor(0);
			g.fillRect(0, y, screenWidth, screenHeight - y);
			g.setFont(TextMetrics.font);
			TextLayout.getInstance().drawWrapped(GameEngine.message.toCharArray(), g, screenWidth - 4, 2, y + 2, 16777215, 0);
		}
		if (Platform.mode == 2) {
			g.translate(-200, -20);
			g.setClip(0, 0, 640, 360);
			g.drawImage(Platform.overlayImage, 0, 0, 0);
		}
	}

	protected final void keyPressed(int keyCode) {
		keyHit = true;
		switch (getGameAction(keyCode)) {
		case UP:
			direction = 1;
			break;
		case DOWN:
			direction = 2;
			break;
		case LEFT:
			direction = 3;
			break;
		case RIGHT:
			direction = 4;
			break;
		}
	}

	protected final void keyReleased(int keyCode) {
		direction = 0;
	}

	/** In mode 2 a tap on a touch area acts as that key. */
	protected final void pointerPressed(int x, int y) {
		if (Platform.mode == 2) {
			for (int i = 0; i < touchAreas.length; i++) {
				int[] r = touchAreas[i];
				if (x >= r[0] && y >= r[1] && x <= r[0] + r[2] && y <= r[1] + r[3]) {
					keyPressed(touchKeys[i]);
					return;
				}
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		keyReleased(0);
	}

	/** The game loop: one tick every GameCanvas.frameDelay ms. */
	public final void run() {
		try {
			while (true) {
				tick();
				repaint();
				serviceRepaints();
				Thread.sleep(GameCanvas.frameDelay);
			}
		} catch (InterruptedException ex) {
		}
	}

	/** Moves the player and the walking sprites, or closes a pending message on a key, then scrolls to the player. */
	final void tick() {
		SceneRenderer renderer = GameEngine.renderer;
		Sprite[] sprites = GameEngine.entities;
		Layer layer = SceneRenderer.layers[0];
		if (GameEngine.messagePending) {
			if (keyHit) {
				GameEngine.showMessage = false;
				GameEngine.messagePending = false;
			}
		} else {
			int d = direction;
			renderer.moveSpriteBy(GameEngine.playerIndex, 1, steps[d][0] * 4, steps[d][1] * 4);
			for (int i = 0; i < sprites.length; i++) {
				if (i != GameEngine.playerIndex && sprites[i].direction != 0) {
					renderer.moveSpriteBy(i, sprites[i].type, steps[sprites[i].direction][0] * 2, steps[sprites[i].direction][1] * 2);
				}
			}
		}
		keyHit = false;
		Sprite player = sprites[GameEngine.playerIndex];
		renderer.scrollLayer(0, 0, player.posX - layer.clipW / 2 - layer.scrollX, player.posY - layer.clipH / 2 - layer.scrollY);
		SceneRenderer.tickLayers();
		if (GameEngine.effect != null) {
			GameEngine.effect.move(0, GameEngine.effectStepY);
			if (--GameEngine.effectTicks <= 0) {
				GameEngine.effect = null;
			}
		}
	}
}
