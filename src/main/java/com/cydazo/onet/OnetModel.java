/*
 * Holds the board as a flat int array indexed x + width * y, with EMPTY marking a cleared cell. A
 * parallel array of Points records where each value came from. newGame fills tiles in pairs and
 * shuffles until DFSAlgorithm finds a connectable pair. gravitate turns every ring of the board
 * one cell in the landscape shape, then restores the caller's shape through setPortrait.
 */
package com.cydazo.onet;

import android.graphics.Point;

import java.util.ArrayList;

public class OnetModel {
	// gravitasi
	public static final int GRAVITY_ROTATE_CW = 4;
	public static final int GRAVITY_ROTATE_CCW = 5;

	// isi nilai array kosong
	public static final int EMPTY = -1;

	// array sel, arah asal (sumber) sel dari sel yang lain dan DFSAlgoritam->dfs
	private int[] mData;
	private Point[] mPrevious;
	private DFSAlgorithm dfs = new DFSAlgorithm();

	// lebar dan tinggi
	private int mWidth;
	private int mHeight;

	// konstruktor
	OnetModel(int width, int height) {
		mWidth = width;
		mHeight = height;
		mData = new int[width * height];
		resetPrevious();
		newGame();
	}

	/**
	 * Stores the given array as the board, and no shuffle happens.
	 */
	OnetModel(int width, int height, int[] data) {
		mWidth = width;
		mHeight = height;
		mData = data;
		resetPrevious();
	}

	public int getWidth() {
		return mWidth;
	}
	public int getHeight() {
		return mHeight;
	}

	public boolean isPortrait() {
		return mWidth < mHeight;
	}
	// memutar isi array antara posisi portrait dan landscape
	public void setPortrait(boolean portrait) {
		if (isPortrait() != portrait) {
			int[] newData = new int[mWidth * mHeight];
			Point[] newPrevs = new Point[mWidth * mHeight];

			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					// Turning to portrait maps (x, y) to (height - 1 - y, x). On a 4×3 board, (0,
					// 0) goes to (2, 0) of the new 3-wide board, and the landscape branch is the
					// inverse.
					int newX = portrait ? (mHeight - y - 1) : y;
					int newY = portrait ? x : (mWidth - x - 1);
					// mHeight is the new width here, because width and height are swapped only
					// after the loop.
					newData[newX + mHeight * newY] = getData(x, y);
					newPrevs[newX + mHeight * newY] = getPrevious(x, y);
				}
			}

			int tmp = mWidth;
			mWidth = mHeight;
			mHeight = tmp;

			mData = newData;
			mPrevious = newPrevs;
		}
	}

	public void setData(int x, int y, int value) {
		mData[x + mWidth * y] = value;
	}
	public int[] getData() {
		return mData;
	}

	public int getData(int x, int y) {
		// Out-of-bounds reads return EMPTY, which lets the path searches use the ring just outside
		// the board.
		if (x < 0 || x >= mWidth || y < 0 || y >= mHeight) {
			return EMPTY;
		}
		return mData[x + mWidth * y];
	}

	public void newGame() {
		int count = 0;
		int value = 0;
		for (int i = 0; i < mData.length; i++) {
			mData[i] = value;
			// Each value fills two consecutive cells, and values cycle from 0 to 35, so a 144-cell
			// board holds each value four times.
			if (++count == 2) {
				count = 0;
				if (++value >= 36) {
					value = 0;
				}
			}
		}
		randomize();
	}

	public boolean isFinished() {
		for (int i = 0; i < mData.length; i++) {
			if (mData[i] != EMPTY) {
				return false;
			}
		}
		return true;
	}
	// Randomize
	public void randomize() {
		// Without this check the loop below would never end, since isPaired returns false for an
		// empty board.
		if (isFinished())
			return;

		int j;
		Point p;
		do {
			for (int i = 0; i < mData.length; i++) {
				if (mData[i] != EMPTY) {
					// dapatkan elemen yang tidak kosong
					do {
						// Redrawn until it lands on a non-empty cell, so cleared cells stay where
						// they are.
						j = (int) (Math.random() * mData.length);
					} while (mData[j] == EMPTY);

					// tukar
					int tmp = mData[i];
					mData[i] = mData[j];
					mData[j] = tmp;
					p = mPrevious[i];
					mPrevious[i] = mPrevious[j];
					mPrevious[j] = p;
				}
			}
		} while (!isPaired());
	}

	// periksa apakah masih ada pasangan yang bisa dihubungkan
	protected boolean isPaired() {
		if (isFinished())
			return false;

		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int data = getData(x, y);
				if (data != EMPTY) {
					int index = x + mWidth * y;

					for (int k = index + 1; k < mWidth * mHeight; k++) {
						int x2 = k % mWidth;
						int y2 = k / mWidth;
						if (getData(x2, y2) == data) {
							SearchNode nodeDFS = dfs.getNodeDFS(this, new Point(x, y), new Point(x2, y2));
							if (nodeDFS != null) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Resetting first makes each cell's previous point its own coordinate, so after the turn it
	 * names the cell the value moved from.
	 */
	public void gravitate(int gravity) {
		// perpoint untuk mengetahui posisi point dari elemen/isi array dan untuk menukar nilai pada array yaitu point

		resetPrevious();

		boolean last = isPortrait();
		setPortrait(false);

		switch (gravity) {
		case GRAVITY_ROTATE_CW:
			// rotasi searah jarum jam
			rotate(true, true);
			break;
		case GRAVITY_ROTATE_CCW:
			// rotasi berlawanan arah jarum jam
			rotate(false, false);
			break;
		}

		setPortrait(last);
	}

	// geser isi array per cincin (ring) pada posisi landscape
	private void rotate(boolean even, boolean odd) {
		// jumlah cincin
		int radius = Math.min(mWidth, mHeight) / 2;

		// On a 4×3 board the radius is 1, so only the outer ring turns and the two middle cells
		// stay put.
		for (int r = 0; r < radius; r++) {
			ArrayList<Point> ps = circlePoints(r);

			// Rings are listed clockwise from the top-left corner. The shift below moves each
			// value one step back along the list, so an unreversed ring turns anticlockwise and a
			// reversed one clockwise.
			if (r % 2 == 0 ? even : odd) {
				for (int i = 0; i < ps.size() / 2; i++) {
					Point p = ps.get(i);
					ps.set(i, ps.get(ps.size() - i - 1));
					ps.set(ps.size() - i - 1, p);
				}
			}

			// The first value is saved before the loop overwrites it, and it goes to the last
			// position to close the cycle.
			Point p0 = ps.get(0);
			int data = getData(p0.x, p0.y);
			Point prev = getPrevious(p0.x, p0.y);

			for (int i = 0; i < ps.size() - 1; i++) {
				Point p1 = ps.get(i);
				Point p2 = ps.get(i + 1);
				setData(p1.x, p1.y, getData(p2.x, p2.y));
				setPrevious(p1.x, p1.y, getPrevious(p2.x, p2.y));
			}

			Point plast = ps.get(ps.size() - 1);
			setData(plast.x, plast.y, data);
			setPrevious(plast.x, plast.y, prev);
		}
	}

	// mendapatkan semua titik pada cincin ke-radius, berurutan mengelilingi array
	private ArrayList<Point> circlePoints(int radius) {
		ArrayList<Point> ps = new ArrayList<Point>();

		// For a 4×3 board and ring 0, this gives the top row, (3, 1), the bottom row from right to
		// left, then (0, 1): ten cells.
		for (int x = radius; x < mWidth - radius; x++) {
			ps.add(new Point(x, radius));
		}

		for (int y = radius + 1; y < mHeight - radius - 1; y++) {
			ps.add(new Point(mWidth - radius - 1, y));
		}

		for (int x = mWidth - radius - 1; x >= radius; x--) {
			ps.add(new Point(x, mHeight - radius - 1));
		}

		for (int y = mHeight - radius - 2; y > radius; y--) {
			ps.add(new Point(radius, y));
		}

		return ps;
	}

	private void resetPrevious() {
		mPrevious = new Point[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				setPrevious(x, y, new Point(x, y));
			}
		}
	}

	public Point getPrevious(int x, int y) {
		return mPrevious[x + mWidth * y];
	}

	public void setPrevious(int x, int y, Point p) {
		mPrevious[x + mWidth * y] = p;
	}
}
