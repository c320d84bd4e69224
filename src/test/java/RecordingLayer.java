/*
 * Implements bf for the tests by logging each engine call. Each instance keeps its own counters,
 * and the static lists record the names of pumped, painted and released layers in call order
 * across all layers. Tests steer it through volatile fields that a_2 and a_3 read on the loop
 * thread: the delay to return, a sleep that fakes work, a kick or terminate from within the frame,
 * and the answer a_3 gives.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * The tests' game layer: records what the engine calls on it.
 */
class RecordingLayer extends bf {

	// Names in the order of the calls, across all layers.
	static final List<String> pumps = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> paints = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> releases = Collections.synchronizedList(new ArrayList<String>());

	final String name;
	final List<Integer> elapsed = Collections.synchronizedList(new ArrayList<Integer>());
	final List<Integer> deltas = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * By default no next frame is asked, so the loop idles until kicked.
	 */
	volatile int delay = Integer.MAX_VALUE;
	volatile int workMs;
	volatile boolean service;
	volatile boolean kickOnce;
	volatile boolean terminate;
	volatile int joined, paused, resumed, pumped, painted;
	/**
	 * Starts true, and only a_3 ever clears it.
	 */
	volatile boolean paintedBeforePoll = true;
	volatile int keys;
	GameMIDlet midlet;

	RecordingLayer(final String name, final int m) {
		this.name = name;
		this.m = m;
		this.c_6 = true;
		this.d_2 = true;
	}

	public void a(final GameMIDlet midlet) {
		this.midlet = midlet;
		this.joined++;
	}

	public void b() {
		releases.add(this.name);
	}

	public void c() {
		this.paused++;
	}

	public void d() {
		this.resumed++;
	}

	public int a_2(final int elapsedMs) {
		// Read at pump time, so it shows the key state published for this frame.
		this.keys = bf.a_2.stateMask;
		this.elapsed.add(elapsedMs);
		pumps.add(this.name);
		this.pumped++;
		if (this.kickOnce) {
			this.kickOnce = false;
			// A kick from inside a frame checks that the loop runs one more frame afterwards.
			this.midlet.kick();
		}
		if (this.terminate) {
			this.midlet.terminate();
		}
		if (this.workMs > 0) {
			try {
				// The sleep makes the frame take workMs, so tests can check that the wait is the
				// delay minus the frame time.
				Thread.sleep(this.workMs);
			} catch (InterruptedException e) {
			}
		}
		return this.delay;
	}

	public void a(final Graphics g) {
		paints.add(this.name);
		this.painted++;
	}

	public boolean a_3(final int frameDeltaMs) {
		// A pumped and painted layer with fewer paints than pumps was polled before its paint in
		// this frame.
		if (this.c_6 && this.d_2 && this.painted < this.pumped) {
			this.paintedBeforePoll = false;
		}
		this.deltas.add(frameDeltaMs);
		return this.service;
	}
}
