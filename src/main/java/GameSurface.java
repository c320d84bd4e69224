/*
 * Painting goes to GameMIDlet.paintLayers and key events to the static bf.a_2; key presses,
 * pointer presses (only while bf.a_2 exists) and showNotify call kick() so the game loop runs
 * promptly, while hideNotify pauses the layers.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards painting and input to the midlet.
 */
public final class GameSurface extends Canvas
{
    
	/**
	 * The midlet.
	 */
	private GameMIDlet midlet;
    
	/**
	 * Initialises the surface.
	 */
	public GameSurface(final GameMIDlet midlet)
	{
		super();
		this.midlet = midlet;
	}
    
    // Repaints the canvas and waits until painting is done.
    public final void refresh() {
        // serviceRepaints blocks until paint has run, so the frame is drawn before updateFrame
        // goes on to TidyLayers.
        this.repaint();
        this.serviceRepaints();
    }
    
    @Override
	public final void paint(final Graphics g)
    {
        this.midlet.paintLayers(g);
    }

	/**
	 * Synchronized on the surface, the same lock updateFrame holds, so a key change never lands
	 * mid-frame.
	 */
	public final synchronized void keyPressed(final int keyCode)
	{
		if (bf.a_2 != null) {
			bf.a_2.press(this, keyCode);
			this.midlet.kick();
		}
	}

	public final synchronized void keyReleased(final int keyCode)
	{
		if (bf.a_2 != null) {
			bf.a_2.release(this, keyCode);
		}
	}
	
	public final synchronized void pointerPressed(final int x, final int y) {
        if (bf.a_2 != null) {
            this.midlet.kick();
        }
	}

	public final synchronized void pointerDragged(final int x, final int y) {
	}

	public final synchronized void pointerReleased(final int x, final int y)
	{
	}

	public final void showNotify() {
		this.midlet.resumeLayers();
		this.midlet.kick();
	}

	public final void hideNotify() {
		this.midlet.frameDue = false;
		this.midlet.pauseLayers();
	}
	
}
