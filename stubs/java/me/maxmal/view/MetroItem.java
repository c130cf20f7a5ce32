/*
 * Stand-in for me.maxmal.view.MetroItem of the outside "me.maxmal" library (no registry serves it).
 * One tile of a MetroView: the view and the grid cells it covers (row, rows spanned, column,
 * columns spanned).
 */
package me.maxmal.view;

import android.view.View;

public class MetroItem {
	final View view;
	final int row, rowSpan, column, columnSpan;

	public MetroItem(View view, int row, int rowSpan, int column, int columnSpan) {
		this.view = view;
		this.row = row;
		this.rowSpan = rowSpan;
		this.column = column;
		this.columnSpan = columnSpan;
	}
}
