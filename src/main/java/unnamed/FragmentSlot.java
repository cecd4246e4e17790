/*
 * Per-voice-id holder used by PacketAssembler: the fragments received so far, plus the count
 * announced by the last fragment, which is -1 until then.
 */
package unnamed;

final class FragmentSlot {
	public int expectedCount = -1;
	ItemList packets = new ItemList();

	private FragmentSlot(PacketAssembler assembler, byte unused) {
	}

	FragmentSlot(PacketAssembler assembler) {
		this(assembler, (byte) 0);
	}
}
