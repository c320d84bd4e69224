/*
 * Stand-in for the handset's full-screen canvas API (com.hellomoto.fullscreen.FullCn), which no
 * registry serves. Only what the engine calls: a MIDP Canvas whose key events reach the abstract
 * KEYPRESSED and KEYRELEASED. Everything else is the host's own Canvas.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas
{
	public abstract void KEYPRESSED(int keyCode);

	public abstract void KEYRELEASED(int keyCode);

	protected void keyPressed(int keyCode)
	{
		KEYPRESSED(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		KEYRELEASED(keyCode);
	}
}
