/*
 * Holds the scene's sprites in two lists: one for sprites whose bounds overlap an area around the
 * camera and one for the rest. add files a sprite once, using accept, and nothing here moves it
 * later. find and removeElement search both lists.
 */
package unnamed;

public final class EntityList {

	public NodeList active; /** 活动节点，在屏幕范围内的精灵 */

	public NodeList removed; /** 空闲节点，不在屏幕范围内的精灵 */

	public Camera owner;

	public EntityList(Camera owner) {
		this.owner = owner;
		active = new NodeList();
		removed = new NodeList();
	}

	public boolean accept(Sprite sprite) {
		if (sprite == null) {
			return false;
		}
		Box rc = sprite.animator.getBounds();
		// The area begins 16 pixels above and left of the camera; since << binds looser than +,
		// its width is (width + 16) * 2, so 240 gives 512.
		return MathUtil.rectOverlap(sprite.posX + rc.x, sprite.posY + rc.y,
				rc.width, rc.height, owner.x - 16, owner.y
						- 16, owner.width + 16 << 1,
				owner.height + 16 << 1);
	}

	public final void add(Sprite sprite) {
		if (accept(sprite)) {
			active.append(sprite);
		} else {
			removed.append(sprite);
		}
	}

	public final void removeElement(Sprite sprite) {
		// reset runs on the sprite before removal, even when it is in neither list.
		ListNode dummy = new ListNode(sprite);
		dummy.entity.reset();

		if (active.remove(dummy)) {
			return;
		}
		removed.remove(dummy);
	}

	/**
	 * Matches on the sprite's frame field, checking the active list before the idle list.
	 */
	public final Sprite find(int id) {
		int size = active.size();
		for (int i = 0; i < size; i++) {
			ListNode node = active.get(i);
			if (node.entity.frame == id) {
				return node.entity;
			}
		}
		size = removed.size();
		for (int j = 0; j < size; j++) {
			ListNode node = removed.get(j);
			if (node.entity.frame == id) {
				return node.entity;
			}
		}
		return null;
	}

}
