/**
 * Runs around each change of the layer stack, where the released layers are collected on a
 * handset's small heap.
 */
public final class d {

	/**
	 * System.gc only asks the VM to collect, and it may return having done nothing.
	 */
	public static void a() {
		System.gc();
	}
}
