package Main;

import javax.microedition.lcdui.Font;

/** The game font and the height of one text line. */
public interface TextMetrics {
	Font font = GameCanvas.font;
	int lineHeight = font.getHeight();
}
