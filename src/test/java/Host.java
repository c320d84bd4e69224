/*
 * Launches GameMIDlet through MicroEmulator's headless main, using a temporary JAD that sets
 * MIDlet-Version, and gives the tests polling helpers. The MIDlet's frame loop runs on its own
 * thread, so loop finds that thread by its stack. awaitIdle treats the loop as idle when it is in
 * WAITING outside updateFrame. join and frame build on awaitIdle so each step starts from a quiet
 * loop.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, as a phone starts it, and waits on what the
 * tests observe.
 */
final class Host {

	static final String VERSION = "7.1.3";

	// Each call starts a new GameMIDlet; the host destroys the one before.
	static GameMIDlet start() throws Exception {
		// The JAD carries only MIDlet-Version, which the tests expect to reappear as
		// GameMIDlet.APPLICATION_VERSION.
		final File jad = File.createTempFile("suite", ".jad");
		jad.deleteOnExit();
		final Writer out = new FileWriter(jad);
		out.write("MIDlet-Version: " + VERSION + "\n");
		out.close();
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet",
				"--propertiesjad", jad.getPath()});
		// The cast fails if a MIDlet of another class is current after launch.
		final GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// Waiting for isShown ensures the surface is on the display before a test uses it.
		await(() -> midlet.getSurface().isShown());
		return midlet;
	}

	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess();
	}

	// Adds the layers and waits until they have joined and the loop is idle again.
	static void join(final GameMIDlet midlet, final RecordingLayer... layers) throws Exception {
		for (int i = 0; i < layers.length; i++) {
			midlet.addLayer(layers[i]);
		}
		// Waiting for idle first keeps the kick below from merging into a frame already under way.
		// Only the last layer's joined count is then checked.
		awaitIdle();
		midlet.kick();
		await(() -> layers[layers.length - 1].joined == 1);
		awaitIdle();
	}

	// Runs one frame from idle and returns the layers it pumped, in order.
	static List<String> frame(final GameMIDlet midlet, final int pumps) throws Exception {
		RecordingLayer.pumps.clear();
		RecordingLayer.paints.clear();
		midlet.kick();
		// The count is a minimum because one frame may pump more layers; the idle wait then lets
		// the frame finish.
		await(() -> RecordingLayer.pumps.size() >= pumps);
		awaitIdle();
		return new ArrayList<String>(RecordingLayer.pumps);
	}

	static void await(final Callable<Boolean> condition) throws Exception {
		// Every wait gives up after 5 s with an AssertionError, so a stuck loop fails the test
		// instead of hanging it.
		final long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(2);
		}
	}

	// Waits until the frame loop waits for a kick with no frame scheduled.
	static void awaitIdle() throws Exception {
		await(() -> {
			final Thread loop = loop();
			// WAITING with no updateFrame on the stack means the loop is parked until a kick. A
			// scheduled frame waits with a timeout, which shows as TIMED_WAITING and so does not
			// count.
			return loop != null && loop.getState() == Thread.State.WAITING
					&& !Arrays.toString(loop.getStackTrace()).contains("updateFrame");
		});
	}

	// The newest thread running GameMIDlet.run, the frame loop of the last MIDlet started.
	static Thread loop() {
		Thread loop = null;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().equals("GameMIDlet") && frame.getMethodName().equals("run")
						&& (loop == null || e.getKey().getId() > loop.getId())) {
					loop = e.getKey();
				}
			}
		}
		return loop;
	}
}
