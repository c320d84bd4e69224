/*
 * Runs a minimal game on GameMIDlet: startApp adds a single Box layer and kicks the frame loop. On
 * each frame the loop calls the Box's a_2, which moves the box 3 px for each held arrow and asks
 * for the next frame 40 ms later, then its a(Graphics), which clears the surface and draws the box
 * and the version. Box reads the shared key state bf.a_2 and uses the GameMIDlet handed to
 * a(GameMIDlet) both to terminate and to size the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The example game: one layer that moves a box with the arrow keys (keypad 7 and 9 move it down
 * and to the side) and shows the suite's version. The right soft key ends the MIDlet.
 */
public class ExampleMIDlet extends GameMIDlet {

	private Box box;

	public void startApp() throws MIDletStateChangeException {
		super.startApp();
		// startApp runs again on resume after a pause, so the null check keeps a second Box from
		// joining.
		if (this.box == null) {
			this.box = new Box();
			this.addLayer(this.box);
			// Starts a frame at once, so the new layer joins and draws without waiting for input.
			this.kick();
		}
	}

	static final class Box extends bf {

		private static final int SIZE = 16;
		private static final int STEP = 3;
		private GameMIDlet midlet;
		private int x = 20, y = 40;

		Box() {
			// Without these two flags the loop would neither update nor paint the box.
			this.c_6 = true;
			this.d_2 = true;
		}

		public void a(GameMIDlet midlet) {
			this.midlet = midlet;
		}

		public int a_2(int elapsedMs) {
			if (bf.a_2.softRight) {
				this.midlet.terminate();
				// Integer.MAX_VALUE asks for no further frame, since the MIDlet is ending.
				return Integer.MAX_VALUE;
			}
			if (bf.a_2.up) {
				this.y -= STEP;
			}
			if (bf.a_2.down) {
				this.y += STEP;
			}
			if (bf.a_2.left) {
				this.x -= STEP;
			}
			if (bf.a_2.right) {
				this.x += STEP;
			}
			// A 40 ms delay gives roughly 25 frames a second, so a held arrow moves the box about
			// 75 px a second.
			return 40;
		}

		public void a(Graphics g) {
			final GameSurface surface = this.midlet.getSurface();
			g.setColor(0x000000);
			g.fillRect(0, 0, surface.getWidth(), surface.getHeight());
			g.setColor(0xffffff);
			g.fillRect(this.x, this.y, SIZE, SIZE);
			g.drawString(GameMIDlet.APPLICATION_VERSION, 2, 2, Graphics.TOP | Graphics.LEFT);
		}

		public boolean a_3(int frameDeltaMs) {
			return false;
		}

		public void b() {
		}

		public void c() {
		}

		public void d() {
		}
	}
}
