import javax.microedition.lcdui.Canvas;

public final class ExtendedKeyState extends KeyState
{
	public final boolean update()
	{
		super.update();
		return this.anyPressed;
	}

	public final void press(final Canvas canvas, final int keyCode)
	{
		// Both direction bits are set, and the base class still maps the code as usual.
		if (keyCode == DOWN_LEFT_KEY)
		{
			this.pressedMask |= KEYMASK_DOWN | KEYMASK_LEFT;
		}
		else if (keyCode == DOWN_RIGHT_KEY)
		{
			this.pressedMask |= KEYMASK_DOWN | KEYMASK_RIGHT;
		}
		super.press(canvas, keyCode);
	}

	public final void release(final Canvas canvas, final int keyCode)
	{
		if (keyCode == DOWN_LEFT_KEY)
		{
			// Clears both bits even if another key still holds that direction.
			this.pressedMask &= ~(KEYMASK_DOWN | KEYMASK_LEFT);
		}
		else if (keyCode == DOWN_RIGHT_KEY)
		{
			this.pressedMask &= ~(KEYMASK_DOWN | KEYMASK_RIGHT);
		}
		super.release(canvas, keyCode);
	}
	
	// Numeric keypad 7 means down and left.
    public static final int DOWN_LEFT_KEY = Canvas.KEY_NUM7;
    // Numeric keypad 9 means down and right.
    public static final int DOWN_RIGHT_KEY = Canvas.KEY_NUM9;
}
