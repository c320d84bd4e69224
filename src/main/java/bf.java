/*
 * Defines what the engine expects of a layer. It calls a(GameMIDlet) when the layer joins, and on
 * each frame it calls a_2 on pumped layers and a(Graphics) on painted ones, both in ascending m,
 * before polling a_3. c and d bracket a pause, and b ends the layer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A layer of the stack that GameMIDlet pumps, paints, pauses, resumes and releases. A game
 * subclasses it and hands its layers in with addLayer.
 */
public abstract class bf {

	/**
	 * The key state every layer reads. GameSurface feeds it and updateFrame publishes it.
	 */
	public static ExtendedKeyState a_2 = new ExtendedKeyState();

	/**
	 * Removal asked: TidyLayers drops the layer.
	 */
	public boolean g;

	/**
	 * Pumped each frame.
	 */
	public boolean c_6;

	/**
	 * Painted.
	 */
	public boolean d_2;

	/**
	 * Place in the stack, ascending.
	 */
	public int m;

	// Joins the stack.
	public abstract void a(GameMIDlet midlet);

	// Leaves the stack or is released.
	public abstract void b();

	// Paused.
	public abstract void c();

	// Resumed.
	public abstract void d();

	// One frame's update. Returns the delay in ms wanted before the next frame, Integer.MAX_VALUE
	// for none.
	public abstract int a_2(int elapsedMs);

	/**
	 * Paints the layer onto the frame, bottom of the stack first, after the frame's a_2 calls and
	 * before the a_3 polls.
	 */
	public abstract void a(Graphics g);

	// Polled after each frame with the ms since the previous pass. True asks for another frame soon.
	public abstract boolean a_3(int frameDeltaMs);
}
