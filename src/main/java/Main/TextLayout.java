/*
 * Draws text one character at a time within a given width, skipping the bracket marks, using font
 * and lineHeight inherited from TextMetrics. getInstance() lazily creates one shared object.
 */
package Main;

import javax.microedition.lcdui.Graphics;

public final class TextLayout implements TextMetrics {
	public static TextLayout instance;

	char openMark = '[', closeMark = ']';

	/** 布局指定宽度的文本 */
	public final int drawWrapped(char[] text, Graphics g, int width,
			int x, int y, int color, int beginpos) {
		int vp = 0, hp = 0;
	
		for (int i = beginpos; i < text.length; i++) {
			g.setColor(color);
			if (text[i] != closeMark && text[i] != openMark) {
				g.drawString((text[i] + ""), hp + x, y + vp * lineHeight, Graphics.TOP
						| Graphics.LEFT);
				hp += font.charWidth(text[i]);
			}

			if (hp >= width - 5 - font.charWidth(text[i + 1 >= text.length - 1 ? text.length - 1 : i + 1])) {
				vp++;
				hp = 0;
				if (vp == 2)
					return i;
			}
			if (i == text.length - 1) {
				return i;
			}
		}
		return 0;
	}

	public static TextLayout getInstance() {
		if (instance == null) {
			instance = new TextLayout();
		}
		return instance;
	}
}
