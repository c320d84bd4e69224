/*
 * Tracks held keys in two stages: press and release set or clear bits in pressedMask as events
 * arrive, mapping the soft-key codes -6 and -7 directly and other codes through
 * Canvas.getGameAction, and update copies pressedMask into stateMask and derives the boolean
 * fields from it. Readers of up, fire and the other booleans therefore see the keys as of the last
 * update() call, and update() returns whether any bit was set.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {

    /**
     * Soft-key codes are checked before getGameAction, so they never reach the game-action switch.
     */
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;

    /**
     * One bit per key, so several held keys combine; example: up plus fire gives 0x11.
     */
    static final int KEYMASK_UP = 0x1;
    static final int KEYMASK_DOWN = 0x2;
    static final int KEYMASK_LEFT = 0x4;
    static final int KEYMASK_RIGHT = 0x8;
    static final int KEYMASK_FIRE = 0x10;
    static final int KEYMASK_GAME_A = 0x20;
    static final int KEYMASK_GAME_B = 0x40;
    static final int KEYMASK_GAME_C = 0x80;
    static final int KEYMASK_GAME_D = 0x100;
    static final int KEYMASK_SOFTLEFT = 0x200;
    static final int KEYMASK_SOFTRIGHT = 0x400;

    /**
     * Bitfield snapshot of the pressed keys, taken at the last update.
     */
    public int stateMask;
    
    /**
     * Bitfield containing which buttons are pressed at all.
     */
    public int pressedMask;
    
    /**
     * Set only by update(), reset() and clearSoftKeys(); press and release never touch them.
     */
    public boolean anyPressed;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    public boolean softLeft;
    public boolean softRight;
    
    
	public KeyState() {
		reset();
	}

	/**
	 * Clears both masks as well as the booleans, so keys held at that moment read as released
	 * until pressed again.
	 */
	public final void reset() {
		this.fire = false;
		this.left = this.right = this.down = this.up = this.anyPressed = this.softRight = this.softLeft = false;
		this.stateMask = this.pressedMask = 0;
	}
	
	/**
	 * Clears the soft-key bits in both masks and the booleans, so a held soft key stays unseen
	 * after later updates unless a new press arrives.
	 */
	public final void clearSoftKeys() {
        this.softRight = this.softLeft = false;
        this.stateMask &= ~KEYMASK_SOFTLEFT;
        this.stateMask &= ~KEYMASK_SOFTRIGHT;
        this.pressedMask &= ~KEYMASK_SOFTLEFT;
        this.pressedMask &= ~KEYMASK_SOFTRIGHT;
    }
	
	/**
	 * State changes are deferred until the next update().
	 */
	public void press(final Canvas canvas, int keyCode) {
        if (keyCode == KEY_SOFT_LEFT) {
            this.pressedMask |= KEYMASK_SOFTLEFT;
            return;
        }
        if (keyCode == KEY_SOFT_RIGHT) {
            this.pressedMask |= KEYMASK_SOFTRIGHT;
            return;
        }
        // Codes with no game action, or an action not listed, leave the mask unchanged.
        switch (canvas.getGameAction(keyCode)) {
            
            case Canvas.UP: {
                this.pressedMask |= KEYMASK_UP;
                break;
            }
            case Canvas.DOWN: {
                this.pressedMask |= KEYMASK_DOWN;
                break;
            }
            case Canvas.LEFT: {
                this.pressedMask |= KEYMASK_LEFT;
                break;
            }
            case Canvas.RIGHT: {
                this.pressedMask |= KEYMASK_RIGHT;
                break;
            }
            case Canvas.FIRE: {
                this.pressedMask |= KEYMASK_FIRE;
                break;
            }
            case Canvas.GAME_A: {
                this.pressedMask |= KEYMASK_GAME_A;
                break;
            }
            case Canvas.GAME_B: {
                this.pressedMask |= KEYMASK_GAME_B;
                break;
            }
            case Canvas.GAME_C: {
                this.pressedMask |= KEYMASK_GAME_C;
                break;
            }
            case Canvas.GAME_D: {
                this.pressedMask |= KEYMASK_GAME_D;
                break;
            }
        }
    }

	/**
	 * Mirrors press(): each key clears only its own bit, so other held keys stay set.
	 */
	public void release(final Canvas canvas, int keyCode) {
        if (keyCode == KEY_SOFT_LEFT) {
            this.pressedMask &= ~KEYMASK_SOFTLEFT;
            return;
        }
        if (keyCode == KEY_SOFT_RIGHT) {
            this.pressedMask &= ~KEYMASK_SOFTRIGHT;
            return;
        }
        switch (canvas.getGameAction(keyCode)) {
            
            case Canvas.UP: {
                this.pressedMask &= ~KEYMASK_UP;
                break;
            }
            case Canvas.DOWN: {
                this.pressedMask &= ~KEYMASK_DOWN;
                break;
            }
            case Canvas.LEFT: {
                this.pressedMask &= ~KEYMASK_LEFT;
                break;
            }
            case Canvas.RIGHT: {
                this.pressedMask &= ~KEYMASK_RIGHT;
                break;
            }
            case Canvas.FIRE: {
                this.pressedMask &= ~KEYMASK_FIRE;
                break;
            }
            case Canvas.GAME_A: {
                this.pressedMask &= ~KEYMASK_GAME_A;
                break;
            }
            case Canvas.GAME_B: {
                this.pressedMask &= ~KEYMASK_GAME_B;
                break;
            }
            case Canvas.GAME_C: {
                this.pressedMask &= ~KEYMASK_GAME_C;
                break;
            }
            case Canvas.GAME_D: {
                this.pressedMask &= ~KEYMASK_GAME_D;
                break;
            }
        }
    }
	
	/**
	 * Example: pressedMask 0x14 (left and fire) gives left and fire true and returns true; 0x20
	 * alone (GAME_A) sets no direction boolean, yet anyPressed is still true.
	 */
	public boolean update() {
        this.stateMask = this.pressedMask;
        this.up = (this.stateMask & KEYMASK_UP) != 0;
        this.down = (this.stateMask & KEYMASK_DOWN) != 0;
        this.right = (this.stateMask & KEYMASK_RIGHT) != 0;
        this.left = (this.stateMask & KEYMASK_LEFT) != 0;
        this.fire = (this.stateMask & KEYMASK_FIRE) != 0;
        this.softLeft = (this.stateMask & KEYMASK_SOFTLEFT) != 0;
        this.softRight = (this.stateMask & KEYMASK_SOFTRIGHT) != 0;
        this.anyPressed = this.stateMask != 0;
        return this.anyPressed;
    }

	/**
	 * @return	true if down or right is held.
	 */
	public final boolean downOrRightHeld() {
		return this.down || this.right;
	}
	
	/**
	 * @return	true if up or left is held.
	 */
	public final boolean upOrLeftHeld() {
		return this.up || this.left;
	}
}
