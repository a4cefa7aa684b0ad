package com.telvevo.puzzle2048eng;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * The 2048 board: a swipe moves every tile that way, equal tiles that meet merge once per move,
 * and each move that changes the board adds a tile. When no move is left the score is submitted.
 */
public class GameView extends View {
	final static int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;
	// Tile colours: empty, 2, 4, 8, ..., and the last one for every larger value.
	final static int[] COLORS = {0xFFCCC0B3, 0xFFEEE4DA, 0xFFEDE0C8, 0xFFF2B179, 0xFFF59563, 0xFFF67C5F,
			0xFFE04A2A, 0xFFEDCF72, 0xFFD9B43C, 0xFF5DB85C, 0xFF3C9DD9, 0xFF8E44AD, 0xFF3C3A32};

	int[][] board;
	int score;
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		restartGame();
	}

	public void restartGame() {
		board = new int[4][4];
		score = 0;
		addTile();
		addTile();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX, dy = event.getY() - downY;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.max(Math.abs(dx), Math.abs(dy)) >= getWidth() / 10f) {
			// A touch shorter than a tenth of the width is no swipe; the longer axis gives the way.
			move(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
		}
		return true;
	}

	void move(int direction) {
		boolean changed = false;
		for (int line = 0; line < 4; line++) {
			// The line's tiles from the wall they move to; equal neighbours merge, nearest the wall first.
			int[] moved = new int[4];
			int n = 0, last = 0;
			for (int i = 0; i < 4; i++) {
				int value = board[row(direction, line, i)][column(direction, line, i)];
				if (value == 0) continue;
				if (value == last) {
					moved[n - 1] = value * 2;
					score += value * 2;
					last = 0;
				} else {
					moved[n++] = last = value;
				}
			}
			for (int i = 0; i < 4; i++) {
				int r = row(direction, line, i), c = column(direction, line, i);
				changed |= board[r][c] != moved[i];
				board[r][c] = moved[i];
			}
		}
		if (!changed) return;
		addTile();
		invalidate();
		if (!canMove()) ((MainActivity) getContext()).SubmitScore(score);
	}

	private static int row(int direction, int line, int i) {
		return direction == UP ? i : direction == DOWN ? 3 - i : line;
	}

	private static int column(int direction, int line, int i) {
		return direction == LEFT ? i : direction == RIGHT ? 3 - i : line;
	}

	/** A 2 nine times in ten, else a 4, in a random empty cell. */
	private void addTile() {
		ArrayList<Integer> empty = new ArrayList<Integer>();
		for (int i = 0; i < 16; i++) if (board[i / 4][i % 4] == 0) empty.add(i);
		int cell = empty.get(random.nextInt(empty.size()));
		board[cell / 4][cell % 4] = random.nextInt(10) < 9 ? 2 : 4;
	}

	private boolean canMove() {
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				if (board[r][c] == 0 || (c < 3 && board[r][c] == board[r][c + 1]) || (r < 3 && board[r][c] == board[r + 1][c]))
					return true;
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFAF8EF);
		float cell = getWidth() / 4f, gap = cell / 16, top = cell / 2;
		paint.setColor(0xFF776E65);
		paint.setTextSize(cell / 4);
		canvas.drawText(getContext().getString(R.string.your_point) + " : " + score, getWidth() / 2f, top * 0.7f, paint);
		for (int i = 0; i < 16; i++) {
			int value = board[i / 4][i % 4];
			float x = i % 4 * cell, y = top + i / 4 * cell;
			paint.setColor(COLORS[value == 0 ? 0 : Math.min(Integer.numberOfTrailingZeros(value), COLORS.length - 1)]);
			canvas.drawRect(x + gap, y + gap, x + cell - gap, y + cell - gap, paint);
			if (value == 0) continue;
			String text = String.valueOf(value);
			paint.setColor(value <= 4 ? 0xFF3C3A32 : 0xFFFFFFFF);
			paint.setTextSize(cell / (text.length() > 3 ? 4f : 2.5f));
			canvas.drawText(text, x + cell / 2, y + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
