package unnamed;

import java.util.Hashtable;

/**
 * Collects message fragments per sender and per sequence number, then sends the joined payload
 * with a fixed header prepended.
 */
public final class PacketAssembler {
	private byte[] HEADER = new byte[]{(byte)35, (byte)33, (byte)65, (byte)77, (byte)82, (byte)10};
	private Hashtable fragments = new Hashtable();
	private static volatile PacketAssembler instance = null;
	private static Object lock = new Object();

	public static PacketAssembler getInstance() {
		if (instance == null) {
			Object locker = lock;
			synchronized(locker) {
				if (instance == null) {
					instance = new PacketAssembler();
				}
			}

		}
		return instance;
	}

	private PacketAssembler() {}

	/**
	 * Returns 0 when the assembled message was sent with a positive result, otherwise -1,
	 * including while fragments are still missing.
	 */
	public final synchronized byte onPacketFragment(long senderUin, byte[] payload, int msgSeq, short totalPackets, boolean isLastFragment, int opcode, int channelId) {
		Hashtable fragmentMap;
		if ((fragmentMap = (Hashtable)this.fragments.get(new StringBuffer(String.valueOf(senderUin)).toString())) == null) {
			fragmentMap = new Hashtable();
			this.fragments.put(new StringBuffer(String.valueOf(senderUin)).toString(), fragmentMap);
		}

		Object slot;
		if ((slot = (FragmentSlot)fragmentMap.get(new StringBuffer(String.valueOf(msgSeq)).toString())) == null) {
			slot = new FragmentSlot(this);
			fragmentMap.put(new StringBuffer(String.valueOf(msgSeq)).toString(), slot);
		}

		boolean complete = false;
		byte[] assembled = null;
		// The last fragment carries only the count; its payload is dropped and never joined into
		// the message.
		if (isLastFragment) {
			((FragmentSlot)slot).expectedCount = totalPackets;
		} else {
			((FragmentSlot)slot).packets.add(new PendingPacket(this, totalPackets, payload));
		}

		// Assembly starts only once the count is known and the stored fragments match it; before
		// that expectedCount stays -1.
		if (((FragmentSlot)slot).expectedCount > 0 && ((FragmentSlot)slot).packets.size() == ((FragmentSlot)slot).expectedCount) {
			System.out.println("received all packet eof------>");
			slot = assembleFragments((FragmentSlot)slot);
			if (slot == null) {
				// A failed check clears every pending sequence from this sender, not just this
				// one.
				fragmentMap.clear();
				return -1;
			}

			int totalLength = 0;

			for(int i = 0; i < ((FragmentSlot)slot).packets.size(); ++i) {
				PendingPacket p = (PendingPacket)((FragmentSlot)slot).packets.get(i);
				totalLength += p.payload.length;
			}

			// Example: fragments of 10 and 20 bytes give 30 + 6 = 36 bytes, with the 6-byte header
			// first.
			assembled = new byte[totalLength + this.HEADER.length];
			complete = true;
		}

		if (complete) {
			// The finished slot is dropped, so its sequence number can start a new message.
			fragmentMap.remove(new StringBuffer(String.valueOf(msgSeq)).toString());
			System.arraycopy(this.HEADER, 0, assembled, 0, this.HEADER.length);

			for(int i = 0; i < ((FragmentSlot)slot).packets.size(); ++i) {
				PendingPacket p = (PendingPacket)((FragmentSlot)slot).packets.get(i);
				int copyPos = 0;

				// Offset is the sum of the earlier payload lengths, so fragments are copied in
				// list order.
				for(int j = 0; j < i; ++j) {
					p = (PendingPacket)((FragmentSlot)slot).packets.get(j);
					copyPos += p.payload.length;
				}

				copyPos += this.HEADER.length;
				p = (PendingPacket)((FragmentSlot)slot).packets.get(i);
				System.arraycopy(p.payload, 0, assembled, copyPos, p.payload.length);
			}

			long myUin = Session.getInstance().getUin();
			String[] recipients = new String[]{String.valueOf(myUin)};
			long result = NetworkManager.getInstance().saveDataMessage(false, String.valueOf(senderUin), recipients, assembled, opcode, channelId);
			return result > 0L ? (byte)0 : -1;
		} else {
			return -1;
		}
	}

	/**
	 * Keeps only fragments whose type runs 0, 1, 2... in arrival order; succeeds only if the kept
	 * count equals expectedCount.
	 */
	private static FragmentSlot assembleFragments(FragmentSlot validation) {
		FragmentSlot fragmentSlot = validation;
		if (validation == null) {
			return null;
		} else if (fragmentSlot.packets == null) {
			return null;
		} else if (fragmentSlot.expectedCount < fragmentSlot.packets.size()) {
			return null;
		} else {
			int i;
			for(i = 0; i < fragmentSlot.packets.size(); ++i) {
				fragmentSlot.packets.get(i);

				for(int j = i; j < fragmentSlot.packets.size(); ++j) {
					fragmentSlot.packets.get(j);
				}
			}

			ItemList2 invalidFrag = new ItemList2();
			int size = fragmentSlot.packets.size();
			short curValue = 0;

			for(i = 0; i < size; ++i) {
				PendingPacket tmpPacket;
				// A fragment out of order is dropped rather than reordered; example types 0,2,1
				// keep only 0.
				if ((tmpPacket = (PendingPacket)fragmentSlot.packets.get(i)) != null && curValue == tmpPacket.type) {
					++curValue;
				} else {
					invalidFrag.add(i);
				}
			}

			if (invalidFrag.size() > 0) {
				ItemList2 newList = new ItemList2();

				for(i = 0; i < size; ++i) {
					// invalidFrag holds indexes in ascending order, so only its head needs
					// checking, while any is left.
					if (invalidFrag.size() > 0 && i == Integer.parseInt(new StringBuffer().append(invalidFrag.get(0)).toString())) {
						invalidFrag.remove(0);
					} else {
						newList.add(fragmentSlot.packets.get(i));
					}
				}

				fragmentSlot.packets = newList;
			}

			if (fragmentSlot.expectedCount != fragmentSlot.packets.size()) {
				return null;
			} else {
				return fragmentSlot;
			}
		}
	}
}
