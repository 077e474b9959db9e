/*
 * Helpers the emulator tests share: start launches the emulator with fixed options ahead of the
 * caller's arguments, current reads the running MIDlet's screen, waitUntil polls a condition, and
 * pixel reads one colour.
 */
package Main;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MicroEmulator headless in this JVM and reads what it shows. */
final class Emu {
	static void start(String... args) {
		String[] all = new String[args.length + 4];
		// The four fixed options keep the record store in memory and load application classes
		// through the system class loader.
		System.arraycopy(new String[] { "--rms", "memory", "--appclassloader", "system" }, 0, all, 0, 4);
		System.arraycopy(args, 0, all, 4, args.length);
		Headless.main(all);
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// Fails with an AssertionError after 15 seconds instead of hanging the test run.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Dropping the alpha byte lets tests compare against plain RGB values.
		return rgb[0] & 0xffffff;
	}
}
