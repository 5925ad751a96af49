/*
 * Finds a route between two tiles on a four-connected grid with A*, where each step costs 10 and
 * the estimate is the Manhattan distance in tiles. A tile counts as blocked when any non-null
 * sprite in colliders reports a hit against that tile's pixel rectangle, which is sized from the
 * GameScreen.tileMap tile dimensions. findPath keeps its open and closed lists in fields only for
 * the length of one call and nulls them before returning. Each Level records the neighbours it has
 * reached, so relaxNeighbors can pass a lowered cost one step outward.
 */
package unnamed;

import java.util.Vector;

/**
 * 路径寻找
 * A* 寻路
 */
public final class PathFinder {
    private Level startNode = null;
    private Level goalNode = null;
    private Level currentNode = null;
    private Vector openList = null;
    private Vector closedList = null;
    private Sprite[] colliders;

    public PathFinder(Sprite[] colliders) {
        this.colliders = colliders;
    }

    /**
     * Returns the route as Level nodes running from goal back to start, or an empty vector when
     * the open list runs out before the goal is selected.
     */
    public final Vector findPath(int startX, int startY, int goalX, int goalY) {
        int found = 0;
        Vector path;
        (path = new Vector(1, 1)).removeAllElements();
        if (this.currentNode == null) {
            this.currentNode = new Level();
        }

        this.goalNode = new Level();
        this.goalNode.x = goalX;
        this.goalNode.y = goalY;
        this.goalNode.neighborCount = 0;
        this.startNode = new Level();
        this.startNode.x = startX;
        this.startNode.y = startY;
        this.startNode.cost = 0;
        // For start (0,0) and goal (3,1) the estimate is 3+1=4, so the start node's total is 4.
        this.startNode.heuristic = Math.abs(this.goalNode.x - this.startNode.x)
                + Math.abs(this.goalNode.y - this.startNode.y);
        this.startNode.total = this.startNode.cost + this.startNode.heuristic;
        this.openList = new Vector();
        this.closedList = new Vector();
        this.openList.addElement(this.startNode);

        while (true) {
            if (!this.openList.isEmpty()) {
                // Selects the lowest total, and the strict comparison keeps the earliest entry
                // when totals tie.
                this.currentNode = (Level) this.openList.elementAt(0);

                for (int i = 1; i < this.openList.size(); ++i) {
                    Level candidate = (Level) this.openList.elementAt(i);
                    if (this.currentNode.total > candidate.total) {
                        this.currentNode = candidate;
                    }
                }
            }

            // The goal is tested when it is selected rather than when it is first added. The
            // matching node is then taken from the open list so that its parent chain can be
            // walked.
            if (this.currentNode.x == this.goalNode.x && this.currentNode.y == this.goalNode.y) {
                this.goalNode = findNode(this.openList, this.goalNode.x, this.goalNode.y);
                found = 1;
                break;
            }

            if (this.openList.isEmpty()) {
                found = 0;
                break;
            }

            this.openList.removeElement(this.currentNode);
            this.closedList.addElement(this.currentNode);

            // Directions 0 to 3 are right, up, left and down, and each adds 10 to the current
            // cost. From (0,0) toward (3,1), the tile (1,0) gets cost 10, estimate 3 and total 13.
            for (int dir = 0; dir < 4; ++dir) {
                Level neighbor = null;
                int nx = 0;
                int ny = 0;
                int newCost = 0;
                switch (dir) {
                    case 0:
                        nx = this.currentNode.x + 1;
                        ny = this.currentNode.y;
                        newCost = this.currentNode.cost + 10;
                        break;

                    case 1:
                        nx = this.currentNode.x;
                        ny = this.currentNode.y - 1;
                        newCost = this.currentNode.cost + 10;
                        break;

                    case 2:
                        nx = this.currentNode.x - 1;
                        ny = this.currentNode.y;
                        newCost = this.currentNode.cost + 10;
                        break;

                    case 3:
                        nx = this.currentNode.x;
                        ny = this.currentNode.y + 1;
                        newCost = this.currentNode.cost + 10;
                }

                // Blocked tiles are skipped entirely and never enter either list.
                if (!this.isBlocked(nx, ny)) {
                    if ((neighbor = findNode(this.openList, nx, ny)) != null) {
                        this.currentNode.neighbors[this.currentNode.neighborCount++] = neighbor;
                        if (newCost < neighbor.cost) {
                            neighbor.parent = this.currentNode;
                            neighbor.cost = newCost;
                            neighbor.total = newCost + neighbor.heuristic;
                        }
                    } else if ((neighbor = findNode(this.closedList, nx, ny)) != null) {
                        this.currentNode.neighbors[this.currentNode.neighborCount++] = neighbor;
                        if (newCost < neighbor.cost) {
                            neighbor.parent = this.currentNode;
                            neighbor.cost = newCost;
                            neighbor.total = newCost + neighbor.heuristic;
                            relaxNeighbors(neighbor);
                        }
                    } else {
                        Level created;
                        (created = new Level(nx, ny)).parent = this.currentNode;
                        created.cost = newCost;
                        created.heuristic = Math.abs(this.goalNode.x - nx) + Math.abs(this.goalNode.y - ny);
                        created.total = created.cost + created.heuristic;
                        this.openList.addElement(created);
                        this.currentNode.neighbors[this.currentNode.neighborCount++] = created;
                    }
                }
            }
        }

        // Following parent links until null puts the goal first and the start last.
        Level node = this.goalNode;
        if (found != 0) {
            for (; node != null; node = node.parent) {
                path.addElement(node);
            }
        }

        this.startNode = null;
        this.goalNode = null;
        this.currentNode = null;
        this.openList = null;
        this.closedList = null;
        return path;
    }

    /**
     * Lowers each recorded neighbour to node.cost + 10 when that is cheaper and makes node its
     * parent, one level deep only. For example, a neighbour at cost 50 beside a node now at 30
     * drops to 40.
     */
    private static void relaxNeighbors(Level node) {
        int cost = node.cost;
        int count = node.neighborCount;

        Level neighbor;
        for (int i = 0; i < count; ++i) {
            neighbor = node.neighbors[i];
            if (cost + 10 < neighbor.cost) {
                neighbor.cost = cost + 10;
                neighbor.total = neighbor.cost + neighbor.heuristic;
                neighbor.parent = node;
            }
        }
    }

    /**
     * Linear search by coordinates that returns the first match or null.
     */
    private static Level findNode(Vector list, int x, int y) {
        Level node;
        for (int i = 0; i < list.size(); ++i) {
            if ((node = (Level) list.elementAt(i)).x == x && node.y == y) {
                return node;
            }
        }

        return null;
    }

    /**
     * For example, tile (2,3) with 16-pixel tiles becomes the box at (32,48) of size 16 by 16.
     */
    private boolean isBlocked(int x, int y) {
        Box r = new Box(x * GameScreen.tileMap.tileWidth, y * GameScreen.tileMap.tileHeight, GameScreen.tileMap.tileWidth, GameScreen.tileMap.tileHeight);
        for (int i = 0; i < this.colliders.length; i++) {
            if (this.colliders[i] != null && this.colliders[i].hitsAny(r)) {

                return true;
            }
        }
        return false;
    }
}
