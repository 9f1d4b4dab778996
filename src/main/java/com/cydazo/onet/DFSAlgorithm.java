/*
 * Finds a link between two cells by recursive depth-first search, following the breadth-first
 * version's rules. A path may run through empty cells and the one-cell ring outside the board, may
 * have at most three straight segments, and may not repeat a cell. It returns the first path
 * found, trying left, up, right and down in that order, so the path need not be the shortest.
 * OnetModel.isPaired only checks the result for null.
 */
package com.cydazo.onet;

import android.graphics.Point;

public class DFSAlgorithm {
	private Point dfsTarget;
	private OnetModel model;

	public SearchNode getNodeDFS(OnetModel model, Point start, Point target) {
		this.model = model;

		SearchNode node = new SearchNode(start.x, start.y, 0, 0, null, SearchNode.DIR_NONE);
		dfsTarget = target;
		return dfsExpand(node);
	}

	private SearchNode dfsExpand(SearchNode node) {
		// Matched before the blocking test, so the occupied target tile can end a path.
		if (node.x == dfsTarget.x && node.y == dfsTarget.y) {
			return node;
		}

		// sel sudah terisi, jalur terhalang
		if (node.parent != null && model.getData(node.x, node.y) != OnetModel.EMPTY) {
			return null;
		}

		SearchNode success;
		success = dfsVisit(node.x - 1, node.y, node, SearchNode.DIR_LEFT);
		if (success != null) return success;
		success = dfsVisit(node.x, node.y - 1, node, SearchNode.DIR_UP);
		if (success != null) return success;
		success = dfsVisit(node.x + 1, node.y, node, SearchNode.DIR_RIGHT);
		if (success != null) return success;
		success = dfsVisit(node.x, node.y + 1, node, SearchNode.DIR_DOWN);
		if (success != null) return success;

		return null;
	}

	private SearchNode dfsVisit(int x, int y, SearchNode parent,int direction) {		
		if (x >= -1 && x <= model.getWidth() && y >= -1 && y <= model.getHeight()) {
			int totLines = parent.lines;
			if (parent.direction == direction || ++totLines <= 3) {
				if (!isVisit(x, y, parent)) {
					SearchNode node = new SearchNode(x, y, parent.cells + 1, totLines, parent,direction);
					// Returns either the target node or null, and each caller passes that value
					// back up unchanged.
					return dfsExpand(node);
				}
			}
		}
		return null;
	}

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
