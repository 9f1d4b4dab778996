package com.cydazo.onet;

import static com.cydazo.onet.PlayTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The board view on small boards. */
@RunWith(RobolectricTestRunner.class)
public class OnetViewTest {
	private final List<String> events = new ArrayList<String>();
	private OnetView view;

	@Before
	public void setUp() {
		view = new OnetView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 300, 200);
		view.setListener(new OnetView.GameListener() {
			public void onSelected() { events.add("selected"); }
			public void onMatch() { events.add(view.isHinted() ? "hinted match" : "match"); }
			public void onMissed() { events.add("missed"); }
			public void onRandomize() { events.add("randomized"); }
		});
	}

	@Test
	public void tapsSelectMissMatchAndHint() {
		// 1s join over the ring above the board (three lines); the 5 in the middle is walled in;
		// the 0s would need four lines
		OnetModel model = new OnetModel(4, 3, new int[] {
				1, 2, 1, 4,
				0, 5, 3, 4,
				5, 2, 0, 3});
		view.setModel(model);
		tap(view, model, 0, 0);
		tap(view, model, 0, 0);		// unselects
		tap(view, model, 0, 0);
		tap(view, model, 1, 0);		// unequal
		tap(view, model, 1, 1);
		tap(view, model, 0, 2);		// equal, no path
		tap(view, model, 0, 1);
		tap(view, model, 2, 2);		// equal, four lines
		tap(view, model, -1, -1);	// the ring takes no touch
		assertEquals("[selected, selected, missed, selected, missed, selected, missed]", events.toString());

		view.showHint();
		assertTrue(view.isHinted());
		tap(view, model, 0, 0);
		model.setPortrait(true);	// the screen turns: the selection turns with the board
		tap(view, model, 2, 2);
		assertEquals(OnetModel.EMPTY, model.getData(2, 0));
		assertEquals(OnetModel.EMPTY, model.getData(2, 2));
		assertEquals("hinted match", events.get(events.size() - 1));
		assertFalse(view.isHinted());
		tap(view, model, 2, 0);		// empty now
		assertEquals(9, events.size());
	}

	@Test
	public void gravitateMovesTilesAndReshufflesWhenStuck() {
		int[] before = {1, 2, 1, 4, 0, 5, 3, 4, 5, 2, 0, 3};
		OnetModel model = new OnetModel(4, 3, before.clone());
		view.setModel(model);
		view.gravitate(OnetModel.GRAVITY_ROTATE_CW);
		assertEquals(new Point(0, 0), model.getPrevious(1, 0));
		for (int i = 0; i < before.length; i++) {
			Point p = model.getPrevious(i % 4, i / 4);
			assertEquals(before[p.x + 4 * p.y], model.getData(i % 4, i / 4));
		}

		// the 7s stay walled in after the ring turns, so the board is reshuffled
		events.clear();
		model = new OnetModel(5, 3, new int[] {
				10, 11, 12, 13, 14,
				15, 7, 16, 7, 17,
				18, 19, 20, 21, 22});
		view.setModel(model);
		view.gravitate(OnetModel.GRAVITY_ROTATE_CCW);
		assertEquals("[randomized]", events.toString());
		assertTrue(model.isPaired());
	}
}
