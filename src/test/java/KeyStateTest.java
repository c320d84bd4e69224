/*
 * Checks key handling in two ways. Through the display, host key events reach bf.a_2 and show in a
 * layer's a_2 at the next frame. Directly, fresh KeyState and ExtendedKeyState objects show the
 * contract: press and release only record, update copies the record into the flags and stateMask
 * and returns whether anything is held, soft keys bypass game actions, and keypad 7 and 9 add
 * diagonals. One MIDlet serves the whole class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;

public class KeyStateTest {

	private static GameMIDlet midlet;
	private static GameSurface surface;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Host.start();
		surface = midlet.getSurface();
	}

	@Test
	public void keysPressedOnTheSurfaceReachTheLayersAtTheNextFrame() throws Exception {
		// bf.a_2 is static and shared with the other tests in this VM, so leftover keys are
		// cleared first.
		bf.a_2.reset();
		final RecordingLayer layer = new RecordingLayer("keys", 0);
		Host.join(midlet, layer);
		final DisplayAccess display = Host.access().getDisplayAccess();
		// getKeyCode gives this device's code for the game action, so the test does not depend on
		// the host's key layout.
		final int up = surface.getKeyCode(Canvas.UP);

		display.keyPressed(up);
		// RecordingLayer copies stateMask in each a_2, so this passes only after a frame has run
		// with the key held.
		Host.await(() -> layer.keys == KeyState.KEYMASK_UP);
		display.keyReleased(up);
		display.keyPressed(KeyState.KEY_SOFT_RIGHT);
		Host.await(() -> layer.keys == KeyState.KEYMASK_SOFTRIGHT);
		display.keyReleased(KeyState.KEY_SOFT_RIGHT);
		display.keyPressed(Canvas.KEY_NUM7);
		// Holding keypad 7 must read as down and left together.
		Host.await(() -> (layer.keys & (KeyState.KEYMASK_DOWN | KeyState.KEYMASK_LEFT)) == (KeyState.KEYMASK_DOWN | KeyState.KEYMASK_LEFT));
		display.keyReleased(Canvas.KEY_NUM7);
		// The host hands key events on from its own thread.
		Host.await(() -> bf.a_2.pressedMask == 0);
		Host.awaitIdle();
		// After every release, a fresh frame must see an empty mask.
		Host.frame(midlet, 1);
		assertEquals(0, layer.keys);
	}

	@Test
	public void aPressShowsOnlyAtTheNextUpdateAndAPressAndReleaseBetweenUpdatesIsUnseen() {
		final KeyState keys = new KeyState();
		final int fire = surface.getKeyCode(Canvas.FIRE), up = surface.getKeyCode(Canvas.UP);
		keys.press(surface, fire);
		assertFalse(keys.fire);
		// update returns true because fire is now held.
		assertTrue(keys.update());
		assertTrue(keys.fire);
		assertEquals(KeyState.KEYMASK_FIRE, keys.stateMask);

		keys.release(surface, fire);
		keys.press(surface, up);
		// up is pressed and released between updates, so update never sees it, while fire keeps
		// its old flag until update runs.
		keys.release(surface, up);
		assertTrue(keys.fire);
		// update returns false because nothing is held any more.
		assertFalse(keys.update());
		assertFalse(keys.up || keys.fire);
	}

	@Test
	public void softKeysSkipGameActionsAndClearSoftKeysForgetsThemUntilPressedAnew() {
		// This canvas maps every key code to FIRE, so a soft key that went through game-action
		// lookup would show up as fire.
		final Canvas fireForEveryKey = new Canvas() {
			public int getGameAction(final int keyCode) {
				return FIRE;
			}

			protected void paint(final Graphics g) {
			}
		};
		final KeyState keys = new KeyState();
		keys.press(fireForEveryKey, KeyState.KEY_SOFT_LEFT);
		keys.press(fireForEveryKey, KeyState.KEY_SOFT_RIGHT);
		keys.update();
		assertEquals(KeyState.KEYMASK_SOFTLEFT | KeyState.KEYMASK_SOFTRIGHT, keys.stateMask);
		assertTrue(keys.softLeft && keys.softRight && !keys.fire);

		keys.press(fireForEveryKey, '5');
		keys.release(fireForEveryKey, KeyState.KEY_SOFT_LEFT);
		// clearSoftKeys drops both soft flags at once, and the right soft key stays forgotten at
		// the next update even though it was never released.
		keys.clearSoftKeys();
		assertFalse(keys.softLeft || keys.softRight);
		keys.update();
		// Only '5', mapped to FIRE by the canvas, is left.
		assertEquals(KeyState.KEYMASK_FIRE, keys.stateMask);
	}

	@Test
	public void keypadSevenAndNineAddTheDiagonalsAndResetClearsAll() {
		final ExtendedKeyState keys = new ExtendedKeyState();
		final int right = surface.getKeyCode(Canvas.RIGHT);
		keys.press(surface, right);
		keys.update();
		// Right counts for downOrRightHeld and not for upOrLeftHeld.
		assertTrue(keys.downOrRightHeld() && !keys.upOrLeftHeld());

		keys.release(surface, right);
		keys.press(surface, Canvas.KEY_NUM9);
		keys.update();
		assertTrue(keys.down && keys.right && !keys.left);

		keys.release(surface, Canvas.KEY_NUM9);
		keys.press(surface, Canvas.KEY_NUM7);
		keys.update();
		assertTrue(keys.down && keys.left && !keys.right);
		assertTrue(keys.upOrLeftHeld());

		keys.release(surface, Canvas.KEY_NUM7);
		keys.update();
		assertFalse(keys.down || keys.left);
		keys.press(surface, Canvas.KEY_NUM7);
		// reset also drops the pending press, so update finds nothing held.
		keys.reset();
		assertFalse(keys.update());
	}
}
