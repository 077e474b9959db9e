package Main;

import image.SceneRenderer;
import image.Sprite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

public final class GameEngine {
	/** The ride: 0 and 1 on foot, 2 crab, 3 fire rat, 4 dragon. */
	public static int element;
	public static boolean canMove;
	public static boolean showMessage;
	public static boolean messagePending;
	public static String message;
	public static int pendingTarget;
	public static boolean doorOpened;
	public static boolean freeMove;
	public static boolean noClip;
	/** Index of the sprite named "player" in entities. */
	public static int playerIndex;
	/** The scene's sprites, the array the renderer holds. */
	public static Sprite[] entities;
	public static Hashtable properties = new Hashtable();
	public static final GameEngine assets = new GameEngine();
	/** A trigger image shown over the scene, positioned in world pixels. */
	public static Layer activeLayer;
	/** The renderer that refreshStage rebuilds. */
	public static SceneRenderer renderer;
	/** The effect sprite and the ticks it has left. */
	public static Sprite effect;
	static int effectTicks;
	static int effectStepY;

	static {
		// "jq" = "0" hides the player.
		properties.put("jq", "1");
	}

	/** The non-empty lines of /Stage/n.txt, each split into its words. */
	public static Vector readStage(int n) {
		Vector lines = new Vector();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(GameEngine.class.getResourceAsStream("/Stage/" + n + ".txt")));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() > 0) {
					lines.addElement(line.trim().split("\\s+"));
				}
			}
			in.close();
		} catch (Exception ex) {
			System.out.println("there is a error when init");
		}
		return lines;
	}

	/** Reads the objects of stage n, the lines after its map, into LevelData.objects[n]. */
	public static void loadStage(int n) {
		Vector lines = readStage(n);
		int mapRows = Integer.parseInt(((String[]) lines.elementAt(0))[1]);
		LevelData.objects[n] = new Vector();
		for (int i = mapRows + 1; i < lines.size(); i++) {
			LevelData.objects[n].addElement(lines.elementAt(i));
		}
	}

	public static void refreshStage() {
		renderer.updateLayers();
	}

	public static int typeOf(int j) {
		return Integer.parseInt(((String[]) LevelData.objects[0].elementAt(j))[0]);
	}

	public static String[] paramsOf(int j) {
		String[] record = (String[]) LevelData.objects[0].elementAt(j);
		String[] params = new String[record.length - 1];
		System.arraycopy(record, 1, params, 0, params.length);
		return params;
	}

	public static boolean isBlocked() {
		return messagePending;
	}

	public static Layer createLayer(String imageName, int frame) {
		javax.microedition.lcdui.game.Sprite layer = new javax.microedition.lcdui.game.Sprite(image(imageName));
		layer.setFrame(frame);
		return layer;
	}

	/** Shows /Image/effect.png at the sprite's place for ticks loop ticks, moving stepY px a tick. */
	public static void spawnEffect(Sprite at, int ticks, int stepY) {
		effect = new Sprite("effect", image("effect"), at.posX, at.posY, 0, 0);
		effectTicks = ticks;
		effectStepY = stepY;
	}

	/** Builds a sprite from its record, "1 name x y w h image triggerImage-or-- direction collidable". */
	public final Sprite loadSprite(String name) {
		for (int j = 0; j < LevelData.objects[0].size(); j++) {
			String[] p = paramsOf(j);
			if (typeOf(j) == 1 && p[0].equals(name)) {
				Sprite s = new Sprite(name, image(p[5]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
				s.imageName = p[6].equals("-") ? null : p[6];
				s.direction = Integer.parseInt(p[7]);
				s.collidable = p[8].equals("1");
				return s;
			}
		}
		return null;
	}

	static Image image(String name) {
		try {
			return Image.createImage("/Image/" + name + ".png");
		} catch (Exception ex) {
			throw new RuntimeException("no image " + name);
		}
	}
}
