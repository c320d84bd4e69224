/*
 * Drives a real GameMIDlet under the headless host and checks its frame loop from outside: order
 * by m, delay scheduling, kicks, paint and poll order, pause and resume, and termination. Each
 * test starts a fresh MIDlet through Host and adds RecordingLayer instances. Because the loop runs
 * on its own thread, the tests wait on the layers' counters rather than asserting at once. The
 * static RecordingLayer lists are shared by every layer: releases is cleared before each test, and
 * Host.frame clears pumps and paints before each frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameMIDletTest {

	private GameMIDlet midlet;

	@Before
	public void start() throws Exception {
		this.midlet = Host.start();
		// releases is static, so names left by earlier tests' layers must go before this test
		// counts.
		RecordingLayer.releases.clear();
	}

	@Test
	public void startReadsTheVersionShowsTheSurfaceAndRunsTheLoop() throws Exception {
		assertEquals(Host.VERSION, GameMIDlet.APPLICATION_VERSION);
		// After start, the surface must already be the host display's current screen.
		assertSame(this.midlet.getSurface(), Host.access().getDisplayAccess().getCurrent());
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		assertSame(this.midlet, layer.midlet);
		assertTrue(layer.pumped > 0);
	}

	@Test
	public void layersJoinInAscendingMAheadOfEqualOnesAndLeaveWhenRemoved() throws Exception {
		final RecordingLayer three = new RecordingLayer("3", 3);
		Host.join(this.midlet, new RecordingLayer("5", 5), three, new RecordingLayer("1", 1));
		// A layer whose m equals one already in the stack goes ahead of it, hence 3new before 3.
		Host.join(this.midlet, new RecordingLayer("3new", 3));
		assertEquals(Arrays.asList("1", "3new", "3", "5"), Host.frame(this.midlet, 4));

		this.midlet.removeLayer(three);
		this.midlet.kick();
		// Removal only takes effect once a frame runs on the loop thread, so the check waits for
		// the release.
		Host.await(() -> RecordingLayer.releases.contains("3"));
		Host.awaitIdle();
		assertEquals(Arrays.asList("1", "3new", "5"), Host.frame(this.midlet, 3));
	}

	@Test
	public void a_3IsHandedTheTimeSinceThePreviousPassAndTrueAsksForMoreFrames() throws Exception {
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		// With a 30 ms delay asked, passes come about 30 ms apart, so the deltas given to a_3 must
		// fall within 20 to 80 ms.
		layer.delay = 30;
		this.midlet.kick();
		Host.await(() -> layer.deltas.size() >= 10);
		// Only deltas 4 to 9 are checked, once the 30 ms rhythm has settled.
		for (int delta : new ArrayList<Integer>(layer.deltas).subList(4, 10)) {
			assertTrue("delta " + delta, delta >= 20 && delta < 80);
		}

		// With no delay asked the loop goes idle. Then service = true makes a_3 return true, and
		// that alone must keep frames coming.
		layer.delay = Integer.MAX_VALUE;
		Host.awaitIdle();
		final int pumped = layer.pumped;
		layer.service = true;
		this.midlet.kick();
		Host.await(() -> layer.pumped >= pumped + 5);
	}

	@Test
	public void theSmallestDelayWinsLessTheFrameTimeWithAFloorOfOneMs() throws Exception {
		final RecordingLayer slow = new RecordingLayer("slow", 1), busy = new RecordingLayer("busy", 2);
		Host.join(this.midlet, slow, busy);
		slow.delay = 300;
		// The smaller delay wins: 80 ms rather than 300. After a 60 ms frame the loop waits 80 -
		// 60 = 20 ms, so each a_2 sees about 80 ms elapsed; the check allows 70 to 120.
		busy.delay = 80;
		busy.workMs = 60;
		this.midlet.kick();
		Host.await(() -> busy.elapsed.size() >= 8);
		for (int elapsed : new ArrayList<Integer>(busy.elapsed).subList(4, 8)) {
			assertTrue("elapsed " + elapsed, elapsed >= 70 && elapsed < 120);
		}

		// Asking for less than the frame took still runs the next frame.
		busy.delay = 10;
		// 10 - 60 is negative, so the one-ms floor applies and frames keep running nearly back to
		// back.
		final int pumped = busy.pumped;
		Host.await(() -> busy.pumped >= pumped + 5);
	}

	@Test
	public void withNoDelayAskedTheLoopWaitsAndEachKickRunsOneFrame() throws Exception {
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		final int pumped = layer.pumped;
		// With Integer.MAX_VALUE asked, each kick from idle runs exactly one frame.
		Host.frame(this.midlet, 1);
		assertEquals(pumped + 1, layer.pumped);

		// A kick during a frame runs one more.
		layer.kickOnce = true;
		// kickOnce makes a_2 kick while its frame runs, so this kick yields two pumps.
		Host.frame(this.midlet, 2);
		assertEquals(pumped + 3, layer.pumped);
		Host.frame(this.midlet, 1);
		assertEquals(pumped + 4, layer.pumped);

		// So does one while the next frame is asked for more than 100 ms away.
		layer.delay = 60000;
		layer.kickOnce = true;
		// The outside kick runs one frame; the kick inside its a_2 must cut the 60 s wait short,
		// giving a second pump.
		this.midlet.kick();
		Host.await(() -> layer.pumped >= pumped + 6);
	}

	@Test
	public void eachFramePaintsTheShownLayersInStackOrderBeforeThePoll() throws Exception {
		final RecordingLayer bottom = new RecordingLayer("bottom", 1), hidden = new RecordingLayer("hidden", 2);
		final RecordingLayer still = new RecordingLayer("still", 4);
		// hidden is pumped but not painted, still is painted but not pumped, and both are joined
		// out of m order.
		hidden.d_2 = false;
		still.c_6 = false;
		Host.join(this.midlet, new RecordingLayer("top", 3), hidden, still, bottom);
		assertEquals(Arrays.asList("bottom", "hidden", "top"), Host.frame(this.midlet, 3));
		// paints lists the shown layers bottom to top, at m 1, 3 and 4.
		assertEquals(Arrays.asList("bottom", "top", "still"), RecordingLayer.paints.subList(0, 3));
		// RecordingLayer.a_3 clears this flag if it is polled before its paint has caught up with
		// its pumps.
		assertTrue(bottom.paintedBeforePoll);
	}

	@Test
	public void aPointerPressKicksTheLoop() throws Exception {
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		final int pumped = layer.pumped;
		// A pointer press on the shown surface must start a frame even though no delay is asked.
		Host.access().getDisplayAccess().pointerPressed(5, 5);
		Host.await(() -> layer.pumped > pumped);
	}

	@Test
	public void pauseAndHidingPauseTheLayersResumeAndShowingResumeThemAndKick() throws Exception {
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		// pauseApp through the host's access must reach the layer's c before returning, so no wait
		// is needed.
		Host.access().pauseApp();
		assertEquals(1, layer.paused);
		final int pumped = layer.pumped;
		Host.access().startApp();
		assertEquals(1, layer.resumed);
		Host.await(() -> layer.pumped > pumped);

		final Display display = Display.getDisplay(this.midlet);
		// Showing another screen hides the surface, and that pauses the layers later, on another
		// thread, hence the wait.
		display.setCurrent(new Form("other"));
		Host.await(() -> layer.paused == 2);
		display.setCurrent(this.midlet.getSurface());
		Host.await(() -> layer.resumed == 2);
	}

	@Test
	public void terminateStopsTheLoopReleasesTheLayersLastFirstOnceAndTellsTheHost() throws Exception {
		final RecordingLayer first = new RecordingLayer("1", 1);
		Host.join(this.midlet, first, new RecordingLayer("2", 2));
		final Thread loop = Host.loop();
		final MIDletAccess access = Host.access();
		// terminate must end the loop thread, release the layers from the top of the stack down,
		// and give up the host's current MIDlet.
		this.midlet.terminate();
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertEquals(Arrays.asList("2", "1"), RecordingLayer.releases);
		assertNotSame(this.midlet, MIDletBridge.getCurrentMIDlet());

		// Destroy calls made after terminate must not release the layers a second time.
		this.midlet.destroyApp(true);
		access.destroyApp(true);
		assertEquals(Arrays.asList("2", "1"), RecordingLayer.releases);
	}

	@Test
	public void terminateDuringAFrameWithNoDelayAskedEndsTheLoop() throws Exception {
		final RecordingLayer layer = new RecordingLayer("a", 0);
		Host.join(this.midlet, layer);
		final Thread loop = Host.loop();
		// The layer calls terminate inside its own a_2 with no further frame asked, and the loop
		// must still see the stop and exit.
		layer.terminate = true;
		this.midlet.kick();
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
