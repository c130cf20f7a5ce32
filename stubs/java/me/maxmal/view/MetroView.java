/*
 * Stand-in for me.maxmal.view.MetroView of the outside "me.maxmal" library (no registry serves it).
 * A ViewGroup that places MetroItems on a grid: setVisibleItems(rows, columns) splits its width into
 * `columns` cells and its height into `rows` cells (square cells when the height is unbounded), and
 * each item covers the cells it names. Items keep their own click listeners.
 */
package me.maxmal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MetroView extends ViewGroup {

	private int rows = 1, columns = 1;
	private int cellWidth, cellHeight;
	private final ArrayList<MetroItem> items = new ArrayList<MetroItem>();

	public MetroView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVisibleItems(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		requestLayout();
	}

	public void addMetroItem(MetroItem item) {
		items.add(item);
		addView(item.view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		cellWidth = width / columns;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			cellHeight = cellWidth;
		else
			cellHeight = MeasureSpec.getSize(heightMeasureSpec) / rows;
		for (MetroItem item : items) {
			item.view.measure(MeasureSpec.makeMeasureSpec(item.columnSpan * cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(item.rowSpan * cellHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, cellHeight * rows);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (MetroItem item : items) {
			View child = item.view;
			int left = item.column * cellWidth, top = item.row * cellHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
