/*
 * Holds one step of a grid search: position x,y, the cells and lines counters, a parent link for
 * walking the path back, and a DIR_ direction code.
 */
package com.cydazo.onet;

public class SearchNode {
	public static final int DIR_NONE=0;
	public static final int DIR_LEFT=1;
	public static final int DIR_UP=2;
	public static final int DIR_RIGHT=3;
	public static final int DIR_DOWN=4;
	public int x;
	public int y;
	public int cells;
	public int lines;
	public SearchNode parent;
	public int direction;
	
	SearchNode(int x, int y, int cells, int lines, SearchNode parent, int direction){
		this.x=x;
		this.y=y;
		this.cells=cells;
		this.lines=lines;
		this.parent=parent;
		this.direction=direction;
	}
}
