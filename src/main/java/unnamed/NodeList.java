/*
 * Keeps Sprite entities in a singly linked chain of ListNode objects from head, with no tail
 * pointer or stored count, so append, add, get, size and remove each walk from head; clear unlinks
 * every node and resets its entity.
 */
package unnamed;

/** 链表容器 */
public final class NodeList {
	public ListNode head = null;

	public NodeList() {
		head = null;
	}

	private boolean isEmpty() {
		if (head == null)
			return true;
		else
			return false;
	}

	public final void append(Sprite entity) {
		if (isEmpty()) {
			head = new ListNode(entity);
		} else {
			ListNode cursor = head;
			while (cursor.next != null) {
				cursor = cursor.next;
			}
			ListNode newNode = new ListNode(entity);
			cursor.next = newNode;
		}
	}

	public final void add(ListNode item) {
		if (isEmpty()) {
			head = item;
		} else {
			ListNode cursor = head;
			while (cursor.next != null) {
				cursor = cursor.next;
			}
			cursor.next = item;
		}
	}

	/**
	 * Index 0 returns head; otherwise each step decrements index, so index 2 moves to head.next
	 * and then once more, returning the third node, and running past the tail returns null.
	 */
	public final ListNode get(int index) {
		if (head == null) {
			return null;
		}
		if (index == 0) {
			return head;
		}
		ListNode item = head.next;
		while (item != null) {
			if (--index > 0) {
				item = item.next;
				continue;
			}
			break;
		}
		return item;
	}

	public final void clear() {
		while (head != null) {
			ListNode cursor = head;
			head = head.next;
			cursor.next = null;
			cursor.entity.reset();
		}
		System.gc();
	}

	/**
	 * Matches by entity equality, so any node carrying an equal entity removes the first stored
	 * node with that entity.
	 */
	public final boolean remove(ListNode dummy) {
		if (head == null) {
			return false;
		}
		if (head.entity.equals(dummy.entity)) {
			head = head.next;
			dummy.next = null;
			return true;
		}

		ListNode next = head.next;
		ListNode prev = head;
		for (; next != null; prev = next, next = next.next) {
			if (next.entity.equals(dummy.entity)) {
				break;
			}
		}
		if (next != null) {
			prev.next = next.next;
			dummy.next = null;
			return true;
		}
		return false;
	}

	public final int size() {
		int size = 0;
		if (head == null) {
			return size;
		} else {
			size = 1;
			for (ListNode cursor = head; cursor.next != null; cursor = cursor.next) {
				size++;
			}
			return size;
		}
	}
}
