/*
 * Singleton that rebuilds multi-part data messages. Each onPacketFragment call files a fragment in
 * a two-level table keyed first by sender uin and then by voice id, both as strings. A fragment
 * flagged as last carries the fragment count instead of a payload. Once the stored count matches,
 * assembleFragments filters the list, the payloads are joined behind HEADER, and the result goes
 * to NetworkManager.saveDataMessage addressed to the session's own uin.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Collects message fragments per sender and per voice id, then sends the joined payload
 * with a fixed header prepended.
 */
public final class PacketAssembler {
	private byte[] HEADER = new byte[]{35, 33, 65, 77, 82, 10};
	private Hashtable fragments = new Hashtable();
	/**
	 * A volatile field with a second check under lock makes getInstance create exactly one
	 * instance, even when several threads call it first.
	 */
	private static volatile PacketAssembler instance = null;
	private static Object lock = new Object();

	public static PacketAssembler getInstance() {
		if (instance == null) {
			synchronized(lock) {
				if (instance == null) {
					instance = new PacketAssembler();
				}
			}

		}
		return instance;
	}

	private PacketAssembler() {}

	/**
	 * synchronized, so concurrent calls do not interleave in the shared table. Returns 0 only when
	 * a message was completed and saved with a positive result; it returns -1 for every other
	 * call, including each fragment that does not finish a message.
	 */
	public final synchronized byte onPacketFragment(long senderUin, byte[] payload, int voiceId, short indexOrCount, boolean isLastFragment, int replyTime, int sequenceID) {
		Hashtable fragmentMap;
		if ((fragmentMap = (Hashtable)this.fragments.get(new StringBuffer(String.valueOf(senderUin)).toString())) == null) {
			fragmentMap = new Hashtable();
			this.fragments.put(new StringBuffer(String.valueOf(senderUin)).toString(), fragmentMap);
		}

		FragmentSlot slot;
		if ((slot = (FragmentSlot)fragmentMap.get(new StringBuffer(String.valueOf(voiceId)).toString())) == null) {
			slot = new FragmentSlot(this);
			fragmentMap.put(new StringBuffer(String.valueOf(voiceId)).toString(), slot);
		}

		boolean complete = false;
		byte[] assembled = null;
		if (isLastFragment) {
			// The last fragment's payload is not stored; its indexOrCount is the total. Example:
			// data fragments 0, 1 and 2 followed by a last fragment with 3 complete on that last
			// call, while a last fragment arriving first lets the third data fragment complete the
			// message.
			slot.expectedCount = indexOrCount;
		} else {
			slot.packets.add(new PendingPacket(this, indexOrCount, payload));
		}

		if (slot.expectedCount > 0 && slot.packets.size() == slot.expectedCount) {
			System.out.println("received all packet eof------>");
			slot = assembleFragments(slot);
			if (slot == null) {
				// Clears every pending voice id of this sender, not only the one that failed.
				fragmentMap.clear();
				return -1;
			}

			int totalLength = 0;

			for(int i = 0; i < slot.packets.size(); ++i) {
				PendingPacket p = (PendingPacket)slot.packets.get(i);
				totalLength += p.payload.length;
			}

			// The buffer holds HEADER followed by all payloads in list order.
			assembled = new byte[totalLength + this.HEADER.length];
			complete = true;
		}

		if (complete) {
			// The finished slot is dropped, so its sequence number can start a new message.
			fragmentMap.remove(new StringBuffer(String.valueOf(voiceId)).toString());
			System.arraycopy(this.HEADER, 0, assembled, 0, this.HEADER.length);

			for(int i = 0; i < slot.packets.size(); ++i) {
				PendingPacket p = (PendingPacket)slot.packets.get(i);
				// Fragment i goes at the header length plus the lengths of fragments 0 to i-1;
				// with payloads of 100 and 80 bytes they land at 6 and 106.
				int copyPos = 0;

				for(int j = 0; j < i; ++j) {
					p = (PendingPacket)slot.packets.get(j);
					copyPos += p.payload.length;
				}

				copyPos += this.HEADER.length;
				p = (PendingPacket)slot.packets.get(i);
				System.arraycopy(p.payload, 0, assembled, copyPos, p.payload.length);
			}

			long myUin = Session.getInstance().getUin();
			String[] recipients = new String[]{String.valueOf(myUin)};
			long result = NetworkManager.getInstance().saveDataMessage(false, String.valueOf(senderUin), recipients, assembled, replyTime, sequenceID);
			return result > 0L ? (byte)0 : -1;
		} else {
			return -1;
		}
	}

	/**
	 * Keeps only fragments whose index runs 0, 1, 2... in arrival order; succeeds only if the kept
	 * count equals expectedCount.
	 */
	private static FragmentSlot assembleFragments(FragmentSlot slot) {
		if (slot == null) {
			return null;
		} else if (slot.packets == null) {
			return null;
		} else if (slot.expectedCount < slot.packets.size()) {
			// A list with more fragments than announced fails at once.
			return null;
		} else {
			int i;
			for(i = 0; i < slot.packets.size(); ++i) {
				slot.packets.get(i);

				for(int j = i; j < slot.packets.size(); ++j) {
					slot.packets.get(j);
				}
			}

			ItemList invalidFrag = new ItemList();
			int size = slot.packets.size();
			short curValue = 0;

			for(i = 0; i < size; ++i) {
				PendingPacket packet;
				// A fragment out of order is dropped rather than reordered; example indexes 0,2,1
				// keep only 0.
				if ((packet = (PendingPacket)slot.packets.get(i)) != null && curValue == packet.index) {
					++curValue;
				} else {
					invalidFrag.add(i);
				}
			}

			if (invalidFrag.size() > 0) {
				ItemList newList = new ItemList();

				for(i = 0; i < size; ++i) {
					// invalidFrag holds indexes in ascending order, so only its head needs
					// checking, while any is left.
					if (invalidFrag.size() > 0 && i == Integer.parseInt(new StringBuffer().append(invalidFrag.get(0)).toString())) {
						invalidFrag.remove(0);
					} else {
						newList.add(slot.packets.get(i));
					}
				}

				slot.packets = newList;
			}

			// The caller only gets here with the count matching, so dropping any fragment above
			// makes the whole message fail.
			if (slot.expectedCount != slot.packets.size()) {
				return null;
			} else {
				return slot;
			}
		}
	}
}
