package unnamed;

/**
 * Singly linked node wrapping one collider; next starts null.
 */
public final class ListNode {
    public Actor collider;
    public ListNode next;

    public ListNode(Actor collider) {
        this.collider = collider;
        this.next = null;
    }
}
