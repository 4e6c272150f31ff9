/*
 * Adapts a list of FileEntry objects to a ListView, building each row in code with a marker box,
 * the name and, for files, the size. Clicks and long clicks on a row go to listeners set on the
 * adapter rather than on the list. setEntries and clear replace the adapter's own copy of the list
 * and refresh the view.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a FileBrowser, built in code: a marker ("D" for folders, "F" for files), the name, and
 * the size for files.
 */
class FileListAdapter extends BaseAdapter {

	private final Context context;
	private final List<FileEntry> entries = new ArrayList<FileEntry>();
	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;

	FileListAdapter(Context context) {
		this.context = context;
	}

	void setEntries(List<FileEntry> list) {
		// Copies the entries, so later changes to the caller's list do not reach the adapter until
		// setEntries is called again.
		entries.clear();
		entries.addAll(list);
		notifyDataSetChanged();
	}

	void clear() {
		entries.clear();
		notifyDataSetChanged();
	}

	void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	void setOnItemLongClickListener(OnItemLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public FileEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileEntry entry = entries.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = AppInfo.dpToPx(12);
		row.setPadding(pad, pad, pad, pad);
		StateListDrawable bg = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first state that
		// matches; the empty state array matches every state.
		bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFD0D8E8));
		bg.addState(new int[0], new ColorDrawable(Color.WHITE));
		row.setBackground(bg);

		TextView mark = new TextView(context);
		mark.setText(entry.isDirectory() ? "D" : "F");
		mark.setTextColor(Color.WHITE);
		mark.setGravity(Gravity.CENTER);
		mark.setBackgroundColor(entry.isDirectory() ? 0xFFE0A020 : 0xFF607080);
		int size = AppInfo.dpToPx(28);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = pad;
		row.addView(mark, lp);

		TextView name = new TextView(context);
		name.setText(entry.getName());
		name.setTextColor(Color.BLACK);
		name.setTextSize(15);
		// Weight 1 with zero width lets the name take the room left, which pushes the size to the
		// row's right end.
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		if(entry.isFile()) {
			TextView length = new TextView(context);
			// Reads the length from the file system each time the row is built, so it shows the
			// current size.
			length.setText(DateFormatter.formatSize(entry.getFile().length()));
			length.setTextColor(Color.GRAY);
			row.addView(length);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set or changed after rows were
				// built.
				if(clickListener != null) {
					clickListener.onItemClick(v, entry);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a listener the long click is not consumed, so the list's own handling
				// still runs.
				return longClickListener != null && longClickListener.onItemLongClick(v, entry);
			}
		});
		return row;
	}

	interface OnItemClickListener {
		void onItemClick(View v, FileEntry entry);
	}

	interface OnItemLongClickListener {
		boolean onItemLongClick(View v, FileEntry entry);
	}
}
