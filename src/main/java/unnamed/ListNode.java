/*
 * Singly linked node that holds one Sprite and a link to the next node.
 */
package unnamed;

public final class ListNode {
    public Sprite entity;
    public ListNode next;

    public ListNode(Sprite entity) {
        this.entity = entity;
        this.next = null;
    }
}
