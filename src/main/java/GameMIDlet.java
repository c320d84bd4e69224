/*
 * Runs a game loop: startApp starts a thread whose loop calls updateFrame, which updates the
 * static bf.a_2, advances each active layer by the elapsed time, repaints the surface and then
 * applies queued layer changes in TidyLayers. Between frames the thread waits on monitor for the
 * smallest delay the layers asked for, and kick() can end that wait early. The frame update holds
 * the surface's lock, as do the surface's key handlers, so the two never interleave.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {

    public static String APPLICATION_VERSION;
    private int elapsedMs, lastTimeMs;
    private Display display;
	public GameSurface surface;
	private boolean running = true;
	/**
	 * Written by both the UI thread and the loop thread; while it is set, kick() does nothing, so
	 * a burst of input events gives at most one notify.
	 */
	public volatile boolean frameDue; 
	private boolean terminated;
	/**
	 * 0 before the first startApp, 2 while running, 1 after pauseApp, 3 after destroyApp.
	 */
	private int state = 0;
	private Object monitor = new Object();
	/**
	 * layers stays sorted ascending by each layer's m; pendingLayers holds layers queued by
	 * addLayer until TidyLayers inserts them.
	 */
	private Vector layers, pendingLayers;
	private boolean layersChanged;
	private long lastTickMs = -1;
	private long waitLocked;
	private int frameDeltaMs;
	
	public void initLayers() {
		layers = new Vector();
		pendingLayers = new Vector();
		layersChanged = false;
	}


	/**
	 * Calls b() on each listed layer, last to first; layers still waiting in pendingLayers get no
	 * b() call.
	 */
	public void releaseLayers() {
		int count = this.layers.size();
		while (--count >= 0) {
			bf layer = (bf)this.layers.elementAt(count);
			layer.b();
		}
		this.layers.removeAllElements();
		this.layers = null;
		this.pendingLayers = null;
		this.layersChanged = false;
	}
	
    public final GameSurface createSurface() {
        final GameSurface panel = new GameSurface(this);
        panel.setFullScreenMode( true );
        return panel;
    }
    
    // Suspends all layers.
    public final synchronized void pauseLayers() {
        if (this.layers != null) {
            for (int count = this.layers.size(), idx = 0; idx < count; ++idx) {
            	bf layer = (bf) this.layers.elementAt(idx);
                layer.c();
            }
        }
    }

    // Resumes all layers.
    public final synchronized void resumeLayers() {
        for (int count = this.layers.size(), idx = 0; idx < count; ++idx) {
        	bf layer = (bf) layers.elementAt(idx);
            layer.d();
        }
    }
    
    public final void addLayer(bf layer) {
        this.pendingLayers.addElement(layer);
        this.layersChanged = true;
    }

    // Removes a layer from the stack. (not immediate)
    public final void removeLayer(bf layer) {
        layer.g = true;
        this.layersChanged = true;
    }
    
    public final void kick() {
        if (!this.frameDue && !this.terminated) {
            this.frameDue = true;
            synchronized(this.monitor) {
                this.monitor.notify();
            }
        }
    }
    
    public final void terminate() {
        try {
            this.terminated = true;
            destroyApp(false);
            notifyDestroyed();
        }
        catch (Exception exc) {
        }
    }
    
    public final GameSurface getSurface() {
    	return this.surface;
    }

	public GameMIDlet() {
        /* get the app version */
        APPLICATION_VERSION = this.getAppProperty( "MIDlet-Version" );
        
		/* get a display object */
		display = Display.getDisplay( this );
        surface = this.createSurface();
	}
	

	/**
	 * State 0 builds the lists, shows the surface and starts the loop thread; state 1 resumes the
	 * layers and kicks the loop; other states do nothing, so only one loop thread is ever started
	 * here.
	 */
	public void startApp() throws MIDletStateChangeException {
		if (this.state == 0) {
            this.state = 2;
            initLayers();
            display.setCurrent( surface );
            this.TidyLayers();
            this.lastTimeMs = (int)System.currentTimeMillis();
            this.lastTickMs = System.currentTimeMillis();

			/* start the animation thread */
			final Thread animationThread = new Thread( this );
			animationThread.start();       
		}
		else if (this.state == 1) {
            this.state = 2;
            this.resumeLayers();
            this.kick();
		}
	}

	public void pauseApp() {
        // The surface lock keeps the pause out of a running frame update; clearing frameDue lets
        // the next kick() notify again.
        synchronized(this.surface) {
            if (this.state == 2) {
                this.frameDue = false;
                this.pauseLayers();
                this.state = 1;
            }
        }
	}

	/**
	 * Clearing running and notifying monitor lets the loop thread leave its wait and end; setting
	 * state 3 makes repeat calls no-ops.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (this.state != 3) {
            this.state = 3;
            this.running = false;
            synchronized (this.monitor) {
                this.monitor.notify();
            }
            this.releaseLayers();
        }
	}

	public void run() {
		try {
			while (this.running) {
				int sleepTimeMs = Integer.MAX_VALUE;
				if (this.waitLocked == 0) {
					long currentTimeMs = System.currentTimeMillis();
					this.frameDeltaMs = (int)(currentTimeMs - this.lastTickMs);
					this.lastTickMs = currentTimeMs;
					sleepTimeMs = this.updateFrame();
				}
				synchronized (this.monitor) {
					try {
						// No layer asked for a delay. wait(0) blocks until kick() or destroyApp
						// notifies. No wait once destroyed, nor when a kick since the frame began
						// set frameDue and found no waiter, unless the next frame is within 100 ms.
						if (Integer.MAX_VALUE == sleepTimeMs) {
							sleepTimeMs = 0;
						}
						// Example: a 250 ms delay with frameDue clear waits 250 ms, but if a kick
						// set frameDue during the frame the loop runs again at once; a 40 ms delay
						// waits 40 ms either way.
						if (this.running && (!this.frameDue || (sleepTimeMs != 0 && sleepTimeMs <= 100))) {
							this.monitor.wait(sleepTimeMs);
						}
					}
					catch (final InterruptedException exc) {
					}
				}
			}
		} catch (Throwable e) {
		}
	}
	    
	// Runs one frame and returns the delay in milliseconds until the next one.
	private final int updateFrame() {
		int minDelay = Integer.MAX_VALUE;
		final int frameTimeMs = (int)System.currentTimeMillis();
        
		// Allow kicks from the GameSurface again while the current frame is updated.
		this.frameDue = false;
        
        synchronized (this.surface) {
		
			// Compute tick.
			this.elapsedMs = frameTimeMs - this.lastTimeMs;
			this.lastTimeMs = frameTimeMs;
			try {
				if (bf.a_2 != null) {
					bf.a_2.update();
				}

				// Pump all the layers.
				for (int i = 0, count = this.layers.size(); i < count && this.running; i++) {
					final bf layer = (bf)this.layers.elementAt(i);
					// Only layers with c_6 set are advanced; each returns a delay and the smallest
					// becomes minDelay.
					if (layer.c_6) {
						final int delay = layer.a_2(this.elapsedMs);
						if (delay < minDelay) {
							minDelay = delay;
						}
					}
				}
                                
			}
			catch (final Exception exc) {
			}
        }
		if (this.running) {

			// Render the canvas.
			this.surface.refresh();
            
			// Perform asynchronous layer operations.
			if (this.TidyLayers()) {
				// A changed list or a layer's a_3 returning true forces a 1 ms delay, so the next
				// frame follows almost at once.
				minDelay = 1;
			}
            
			// Now enforce a minimum delay. Do not allow the engine to swamp the CPU.
			final int endTimeMs = (int)System.currentTimeMillis();
			final int spentTimeMs = endTimeMs - frameTimeMs;
			// Example: minDelay 50 and a frame that took 20 ms leave 30; a 60 ms frame gives -10,
			// clamped to 1.
			if (Integer.MAX_VALUE != minDelay) {
				minDelay -= spentTimeMs;
				if (minDelay < 1) {
					minDelay = 1;
				}
				// When the next frame is within 100 ms, frameDue stays set and kicks are ignored
				// until then. A kick during this frame also leaves it set.
				this.frameDue = this.frameDue || minDelay <= 100;
			}
		}
		return minDelay;
	}

	/**
	 * Draws layers with d_2 set in list order, so those with larger m are painted later, over the
	 * earlier ones.
	 */
	public final void paintLayers(final Graphics g) {
		for (int i = 0, count = this.layers.size(); i < count; i++) {
			final bf layer = (bf)this.layers.elementAt(i);
			if (layer.d_2) {
				layer.a(g);
			}
		}
	}
	
	public boolean TidyLayers() {
        boolean needsService = false;

        if (this.layersChanged) {
            this.layersChanged = false;

            // Removal advances i only when nothing was removed, so the layer shifted into slot i
            // is checked next.
            for (int i = 0, count = this.layers.size(); i < count;) {
                final bf layer = (bf) this.layers.elementAt(i);
                if (layer.g) {
                    this.layers.removeElementAt(i);
                    layer.b();
                    count--;
                    needsService = true;
                }
                else {
                    i++;
                }
            }

            d.a();
            int count = (null != this.pendingLayers ? this.pendingLayers.size() : 0);
            for (int i = 0; i < count; i++) {
                final bf newLayer = (bf) this.pendingLayers.elementAt(i);
                // Stops at the first layer whose m is at least the new one's; example: with m
                // values 1, 3, 5 a new layer with m 3 goes to index 1, ahead of the existing 3.
                int idx = 0;
                for (int count2 = this.layers.size(); idx < count2; idx++) {
                    final bf existingLayer = (bf) this.layers.elementAt(idx);
                    if (existingLayer.m >= newLayer.m)
                    {
                        break;
                    }
                }
                newLayer.a(this);
                this.layers.insertElementAt(newLayer, idx);
                needsService = true;
            }

            if (null != this.pendingLayers) {
                this.pendingLayers.removeAllElements();
            }
            
            d.a();
            this.resetFrameTime();
        }
        int count = (null != this.layers ? this.layers.size() : 0);
        while (--count >= 0) {
            final bf layer = (bf) this.layers.elementAt(count);
            // a_3 runs on every layer even after one returned true, because the call comes before
            // the ||.
            needsService = layer.a_3(this.frameDeltaMs) || needsService;
        }
        return needsService;
    }
	
	public void resetFrameTime() {
        this.lastTimeMs = (int) System.currentTimeMillis();
    }
}
