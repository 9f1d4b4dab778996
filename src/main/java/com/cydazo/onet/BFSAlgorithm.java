/*
 * Finds a link between two cells by breadth-first search over SearchNode chains. A path may run
 * through empty cells and the one-cell ring just outside the board, and may have at most three
 * straight segments. Every step adds one cell, so nodes leave the queue in order of length, and
 * the first node to reach the target has the fewest cells of any allowed path; its parent links
 * give the route.
 */
package com.cydazo.onet;

import android.graphics.Point;

import java.util.LinkedList;

public class BFSAlgorithm {
	private OnetModel model;
	private LinkedList<SearchNode> queue = new LinkedList<SearchNode>();

	public SearchNode getNodeBFS(OnetModel model, Point start, Point target) {
		this.model = model;
		SearchNode result = null;

		queue.clear();
		queue.add(new SearchNode(start.x, start.y, 0, 0, null, SearchNode.DIR_NONE));
		while (!queue.isEmpty()) {
			SearchNode current = queue.remove();

			// Tested before the occupancy check, so the occupied target tile can end a path.
			if (current.x == target.x && current.y == target.y) {
				result = current;
				break;
			}
			// The start node has no parent, so its own tile does not block expansion.
			if (current.parent != null && model.getData(current.x, current.y) != OnetModel.EMPTY) {
				continue;
			}

			bfsVisit(current.x - 1, current.y, current, SearchNode.DIR_LEFT);
			bfsVisit(current.x, current.y - 1, current, SearchNode.DIR_UP);
			bfsVisit(current.x + 1, current.y, current, SearchNode.DIR_RIGHT);
			bfsVisit(current.x, current.y + 1, current, SearchNode.DIR_DOWN);

		}

		return result;
	}

	private void bfsVisit(int x, int y, SearchNode parent,int direction) {		
		// -1 and the width or height lie one cell outside the board, where getData returns EMPTY.
		if (x >= -1 && x <= model.getWidth() && y >= -1 && y <= model.getHeight()) {
			int totLines = parent.lines;
			// Keeping the parent's direction keeps the segment count; any turn, including the
			// first step from DIR_NONE, adds one.
			if (parent.direction == direction || ++totLines <= 3) {
				if (!isVisit(x, y, parent)) {
					queue.add(new SearchNode(x, y, parent.cells + 1, totLines, parent,direction));
				}
			}
		}
	}

	
	/**
	 * Only this node's own ancestors count as visited, so a cell can be queued again along a
	 * different route.
	 */
	private boolean isVisit(int x, int y, SearchNode node) {
		while (node.parent != null) {
			node = node.parent;
			if (node.x == x && node.y == y) {
				return true;
			}
		}
		return false;
	}

}
