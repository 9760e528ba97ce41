/*
 * Shows a grid of ToastItem entries in an AlertDialog and reports the user's choice to a
 * SelectionListener. The constructor only stores the context, items and listener; views are found
 * and wired in onCreate, so the click callbacks only fire once the dialog has been shown. Tapping
 * a grid cell passes the cell position to onCancelled, and tapping the left button calls
 * onSelected(0); both paths then dismiss the dialog. A null listener only skips the notification.
 */
package com.jalvomex.editor.slideshow.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.GridItemAdapter;

import java.util.ArrayList;

public class GridDialog extends AlertDialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private SelectionListener listener;
	private GridItemAdapter gridAdapter;
	private Button leftButton;
	private TextView titleView;
	private ArrayList<ToastItem> items;
	private LayoutInflater inflater;

	private GridView gridView;
	private RelativeLayout bottomLayout;
	private RelativeLayout contentLayout;

	public GridDialog(Context context, ArrayList<ToastItem> items, SelectionListener listener) {
		super(context, R.style.gridview_dialog);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Any click routed here dismisses the dialog, but only the left button notifies the listener
	 * before that.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(leftButton)){
			if (listener!=null)
				listener.onSelected(0);
			this.dismiss();
		}
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_dialog_grid);

		gridView = (GridView) findViewById(R.id.gridview);
		leftButton = (Button) findViewById(R.id.com_dialog_btn_left);
		bottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.dialog_content);
		titleView = (TextView) findViewById(R.id.txt_dialog_title);

		// The adapter receives the same list object given to the constructor, so that list must be
		// filled before the dialog is shown.
		gridAdapter = new GridItemAdapter(this, items);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener!=null)
			listener.onCancelled(position);
		this.dismiss();
	}
}
