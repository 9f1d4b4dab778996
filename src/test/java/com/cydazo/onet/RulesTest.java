/*
 * Checks OnetModel alone: a new 16x9 board deals each value an even number of times and turns to
 * portrait and back unchanged, and randomize keeps the empty cells and the tiles while leaving a
 * joinable pair.
 */
package com.cydazo.onet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's own rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void newBoardDealsPairsAndTurnsBackAndForth() {
		OnetModel model = new OnetModel(16, 9);
		int[] count = new int[36];
		for (int value : model.getData()) {
			count[value]++;
		}
		for (int n : count) {
			assertEquals(0, n % 2);
		}
		int[] landscape = model.getData().clone();
		model.setPortrait(true);
		assertEquals(9, model.getWidth());
		// Clockwise: the landscape top-left lands at (8,0), the top-right of the 9-wide portrait
		// board.
		assertEquals(landscape[0], model.getData(8, 0));	// turned clockwise
		model.setPortrait(false);
		assertArrayEquals(landscape, model.getData());
	}

	@Test
	public void reshuffleKeepsEmptyCellsAndTheTilesAndLeavesAPair() {
		int[] data = PlayTest.board(40, 0, 1, 5, 1, 12, 2, 30, 2, 39, 3, 38, 4, 37, 4, 20, 3);
		OnetModel model = new OnetModel(8, 5, data.clone());
		model.randomize();
		for (int i = 0; i < data.length; i++) {
			assertEquals(data[i] == OnetModel.EMPTY, model.getData()[i] == OnetModel.EMPTY);
		}
		int[] sorted = model.getData().clone();
		// Sorting both arrays compares them as multisets: same tiles, any places.
		Arrays.sort(sorted);
		Arrays.sort(data);
		assertArrayEquals(data, sorted);
		assertTrue(model.isPaired());
	}
}
