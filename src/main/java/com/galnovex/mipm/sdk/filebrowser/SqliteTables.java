/*
 * Shows the contents of a SQLite file: it opens the file read-only, lists the tables by name and
 * prints every row of each as text. Rebinding clears the old output first. Any failure to open or
 * read shows an error line in red instead of throwing, and the database is closed in every case.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.ui.BasePanel;
import com.galnovex.mipm.sdk.ui.PanelInfo;
import com.galnovex.mipm.sdk.ui.PanelNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel "sqlite_tables": opens a database file read-only and shows each table with its rows.
 */
public class SqliteTables extends BasePanel {

	private final LinearLayout content;

	public SqliteTables(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		ScrollView scroll = new ScrollView(context);
		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		int pad = AppInfo.dpToPx(10);
		content.setPadding(pad, pad, pad, pad);
		scroll.addView(content);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onBind(Object param) {
		FileEntry entry = (FileEntry) param;
		setTitle(entry.getName());
		// Clears the previous file's output, since one panel may be bound again and again.
		content.removeAllViews();
		SQLiteDatabase db;
		try {
			db = SQLiteDatabase.openDatabase(entry.getFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (RuntimeException e) {
			addText(LocaleStrings.dbOpenErrorText, Color.RED);
			return;
		}
		try {
			List<String> tables = new ArrayList<String>();
			// The table name is bound as a query argument instead of being written into the SQL.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] {"table"});
			while(c.moveToNext()) {
				tables.add(c.getString(0));
			}
			c.close();
			// The count comes first, then a note when there are no tables at all.
			addText(LocaleStrings.tablePrefixText + tables.size(), Color.BLACK);
			if(tables.isEmpty()) {
				addText(LocaleStrings.noTablesText, Color.GRAY);
			}
			for(String table : tables) {
				addText(table, 0xFF2F6FD6);
				addText(rows(db, table), Color.DKGRAY);
			}
		} catch (RuntimeException e) {
			// An error partway through keeps the tables already shown and adds the error after
			// them.
			addText(LocaleStrings.dbOpenErrorText, Color.RED);
		} finally {
			db.close();
		}
	}

	/** Column names, then one line per row, cells separated by " | ". */
	private static String rows(SQLiteDatabase db, String table) {
		// Quoting the name, with embedded quotes doubled, keeps names holding spaces or quotes
		// valid: my"t becomes "my""t". Every row of the table is read.
		Cursor c = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
		StringBuilder sb = new StringBuilder(String.join(" | ", c.getColumnNames()));
		while(c.moveToNext()) {
			sb.append('\n');
			for(int i = 0; i < c.getColumnCount(); i++) {
				if(i > 0) {
					sb.append(" | ");
				}
				// Numbers are read as text by getString; blobs are shown only as a placeholder
				// rather than their bytes.
				switch(c.getType(i)) {
				case Cursor.FIELD_TYPE_NULL:
					sb.append("NULL");
					break;
				case Cursor.FIELD_TYPE_INTEGER:
				case Cursor.FIELD_TYPE_FLOAT:
				case Cursor.FIELD_TYPE_STRING:
					sb.append(c.getString(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					sb.append(LocaleStrings.blobText);
					break;
				default:
					sb.append(LocaleStrings.unknownText);
				}
			}
		}
		c.close();
		return sb.toString();
	}

	private void addText(String text, int color) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(color);
		view.setTextIsSelectable(true);
		view.setPadding(0, AppInfo.dpToPx(4), 0, AppInfo.dpToPx(4));
		content.addView(view);
	}

	@Override
	public boolean canClose() {
		return true;
	}
}
