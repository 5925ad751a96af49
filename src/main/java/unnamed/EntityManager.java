package unnamed;

/**
 * Keeps sprites in two lists, near the camera or not, and looks in both.
 */
public final class EntityManager {

	public NodeList activeList; /** 活动节点，在屏幕范围内的精灵 */

	public NodeList idleList; /** 空闲节点，不在屏幕范围内的精灵 */

	public Camera owner;

	public EntityManager(Camera owner) {
		this.owner = owner;
		activeList = new NodeList();
		idleList = new NodeList();
	}

	/**
	 * The test box reaches 16 pixels past the camera's left and top; because + binds before <<,
	 * width and height are doubled after adding 16, e.g. a width of 240 gives 512.
	 */
	public boolean inRange(Sprite2 sprite) {
		if (sprite == null) {
			return false;
		}
		Rect rc = sprite.animation.getBounds();
		return MathUtil.rectsIntersect(sprite.posX + rc.x, sprite.posY + rc.y,
				rc.width, rc.height, owner.x - 16, owner.y
						- 16, owner.width + 16 << 1,
				owner.height + 16 << 1);
	}

	public final void addEntity(Sprite2 sprite) {
		if (inRange(sprite)) {
			activeList.append(sprite);
		} else {
			idleList.append(sprite);
		}
	}

	/**
	 * Nodes are matched by the sprite's equals, so a new wrapper node can find the stored one.
	 */
	public final void removeEntity(Sprite2 sprite) {
		ListNode dummy = new ListNode(sprite);
		dummy.collider.animation.refresh();

		if (activeList.removeNode(dummy)) {
			return;
		}
		idleList.removeNode(dummy);
	}

	/**
	 * Matches on the sprite's state field, checking the active list before the idle list.
	 */
	public final Sprite2 findById(int id) {
		int size = activeList.size();
		for (int i = 0; i < size; i++) {
			ListNode node = activeList.getAt(i);
			if (node.collider.state == id) {
				return node.collider;
			}
		}
		size = idleList.size();
		for (int j = 0; j < size; j++) {
			ListNode node = idleList.getAt(j);
			if (node.collider.state == id) {
				return node.collider;
			}
		}
		return null;
	}

}
