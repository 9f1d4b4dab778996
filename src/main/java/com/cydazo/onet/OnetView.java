package com.cydazo.onet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Game board. The model's cells lie inside a ring of one empty cell where paths may run, so model
 * cell (x,y) is grid cell (x+1,y+1). Width and height are read from the model each time, since the
 * model turns with the screen.
 */
public class OnetView extends View {

	public interface GameListener {
		void onSelected();
		void onMatch();
		void onMissed();
		void onRandomize();
	}

	private static final int PATH_TIME = 300;	// ms the path of a match shows
	private static final int MOVE_TIME = 300;	// ms the tiles take to move after gravitate

	private final BFSAlgorithm mBfs = new BFSAlgorithm();
	private final Drawable[] mIcons = new Drawable[36];
	private final Paint mPaint = new Paint();

	private OnetModel mModel;
	private GameListener mListener;
	private boolean mPortrait;	// the model's orientation the marked cells below refer to
	private Point mSelected;
	private Point mHintA;
	private Point mHintB;
	private SearchNode mPath;
	private long mMoveStart;

	// side of a cell and the grid's top left corner
	private int mSide;
	private int mLeft;
	private int mTop;

	private final Runnable mClearPath = new Runnable() {
		public void run() {
			mPath = null;
			invalidate();
		}
	};

	public OnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setListener(GameListener listener) {
		mListener = listener;
	}

	public void setModel(OnetModel model) {
		mModel = model;
		mPortrait = model.isPortrait();
		mSelected = mHintA = mHintB = null;
		mPath = null;
		mMoveStart = 0;
		invalidate();
	}

	public boolean isHinted() {
		return mHintA != null;
	}

	// marks the first pair of equal tiles that a path joins
	public void showHint() {
		turn();
		int w = mModel.getWidth();
		int n = w * mModel.getHeight();
		for (int i = 0; i < n; i++) {
			for (int k = i + 1; k < n; k++) {
				int v = mModel.getData(i % w, i / w);
				if (v != OnetModel.EMPTY && v == mModel.getData(k % w, k / w)) {
					Point a = new Point(i % w, i / w);
					Point b = new Point(k % w, k / w);
					if (mBfs.getNodeBFS(mModel, a, b) != null) {
						mHintA = a;
						mHintB = b;
						invalidate();
						return;
					}
				}
			}
		}
	}

	public void gravitate(int gravity) {
		mModel.gravitate(gravity);
		mMoveStart = SystemClock.uptimeMillis();
		if (!mModel.isFinished() && !mModel.isPaired()) {
			randomize();
		}
		invalidate();
	}

	public void randomize() {
		mModel.randomize();
		mListener.onRandomize();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mModel == null || event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		turn();
		layoutGrid();
		if (mSide > 0) {
			int x = (int) ((event.getX() - mLeft) / mSide) - 1;
			int y = (int) ((event.getY() - mTop) / mSide) - 1;
			// cells outside the board read as EMPTY, so the ring and the margin take no touch
			if (mModel.getData(x, y) != OnetModel.EMPTY) {
				tap(new Point(x, y));
			}
		}
		return true;
	}

	private void tap(Point p) {
		if (mSelected == null) {
			mSelected = p;
			mListener.onSelected();
		} else if (mSelected.equals(p)) {
			mSelected = null;
		} else {
			SearchNode path = null;
			if (mModel.getData(p.x, p.y) == mModel.getData(mSelected.x, mSelected.y)) {
				path = mBfs.getNodeBFS(mModel, mSelected, p);
			}
			if (path != null) {
				mPath = path;
				removeCallbacks(mClearPath);
				postDelayed(mClearPath, PATH_TIME);
				mModel.setData(p.x, p.y, OnetModel.EMPTY);
				mModel.setData(mSelected.x, mSelected.y, OnetModel.EMPTY);
				mSelected = null;
				// the listener still sees whether this match was hinted
				mListener.onMatch();
				mHintA = mHintB = null;
			} else {
				mSelected = null;
				mListener.onMissed();
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mModel == null) {
			return;
		}
		turn();
		layoutGrid();
		mPaint.setStrokeWidth(Math.max(2, mSide / 10));
		// tiles move from their previous cells to their own during MOVE_TIME after gravitate
		float t = Math.min(1f, (SystemClock.uptimeMillis() - mMoveStart) / (float) MOVE_TIME);
		for (int y = 0; y < mModel.getHeight(); y++) {
			for (int x = 0; x < mModel.getWidth(); x++) {
				int value = mModel.getData(x, y);
				if (value != OnetModel.EMPTY) {
					Point from = mModel.getPrevious(x, y);
					int left = mLeft + Math.round((from.x + (x - from.x) * t + 1) * mSide);
					int top = mTop + Math.round((from.y + (y - from.y) * t + 1) * mSide);
					Drawable icon = icon(value);
					icon.setBounds(left, top, left + mSide, top + mSide);
					icon.draw(canvas);
				}
			}
		}
		mark(canvas, mHintA, Color.CYAN);
		mark(canvas, mHintB, Color.CYAN);
		mark(canvas, mSelected, Color.RED);
		if (mPath != null) {
			mPaint.setColor(Color.YELLOW);
			for (SearchNode n = mPath; n.parent != null; n = n.parent) {
				canvas.drawLine(center(n.x, mLeft), center(n.y, mTop),
						center(n.parent.x, mLeft), center(n.parent.y, mTop), mPaint);
			}
		}
		if (t < 1) {
			invalidate();
		}
	}

	private void mark(Canvas canvas, Point p, int color) {
		if (p != null) {
			mPaint.setColor(color);
			int left = mLeft + (p.x + 1) * mSide;
			int top = mTop + (p.y + 1) * mSide;
			canvas.drawRect(left, top, left + mSide, top + mSide, mPaint);
		}
	}

	private float center(int cell, int origin) {
		return origin + (cell + 1) * mSide + mSide / 2f;
	}

	private Drawable icon(int value) {
		if (mIcons[value] == null) {
			int id = getResources().getIdentifier("icon" + value, "drawable", getContext().getPackageName());
			mIcons[value] = getContext().getDrawable(id);
		}
		return mIcons[value];
	}

	private void layoutGrid() {
		int cols = mModel.getWidth() + 2;
		int rows = mModel.getHeight() + 2;
		mSide = Math.min(getWidth() / cols, getHeight() / rows);
		mLeft = (getWidth() - mSide * cols) / 2;
		mTop = (getHeight() - mSide * rows) / 2;
	}

	/**
	 * The model turns with the screen (OnetModel.setPortrait); the marked cells turn with it, by the
	 * same mapping.
	 */
	private void turn() {
		if (mPortrait != mModel.isPortrait()) {
			mPortrait = !mPortrait;
			mSelected = turn(mSelected);
			mHintA = turn(mHintA);
			mHintB = turn(mHintB);
			mPath = null;
			mMoveStart = 0;
		}
	}

	private Point turn(Point p) {
		if (p == null) {
			return null;
		}
		return mPortrait ? new Point(mModel.getWidth() - p.y - 1, p.x)
				: new Point(p.y, mModel.getHeight() - p.x - 1);
	}
}
