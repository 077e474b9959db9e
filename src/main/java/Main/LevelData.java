package Main;

import image.Sprite;

import java.util.Vector;

public final class LevelData {
	/** The records of each stage read by GameEngine.loadStage: String[] {type, param0, param1, ...}. */
	public static Vector[] objects = new Vector[1];

	/** Shows s's trigger image at its place; a sprite without one shows nothing. */
	public static void runTrigger(Sprite s, int frame) {
		if (s.imageName != null) {
			GameEngine.activeLayer = GameEngine.createLayer(s.imageName, frame);
			GameEngine.activeLayer.setPosition(s.originX, s.originY);
		}
	}
}
