/*
 * Copies a chosen file into the system Downloads directory and shows where it landed, or an error
 * message. FileExporter opens the target stream, the file is copied in 8 KB chunks, and both
 * streams are closed whatever happens.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.export.FileExporter;
import com.galnovex.mipm.sdk.ui.BasePanel;
import com.galnovex.mipm.sdk.ui.PanelInfo;
import com.galnovex.mipm.sdk.ui.PanelNavigator;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Panel "action_copy_to": copies the file to the system Downloads directory under its own name and
 * says where it went.
 */
public class CopyToDownloads extends BasePanel {

	/**
	 * Selectable, so the path shown can be copied.
	 */
	private final TextView message;

	public CopyToDownloads(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		message = new TextView(context);
		message.setTextColor(Color.BLACK);
		message.setTextSize(15);
		message.setTextIsSelectable(true);
		int pad = AppInfo.dpToPx(16);
		message.setPadding(pad, pad, pad, pad);
		addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onBind(Object param) {
		// The panel's parameter must be a FileEntry; any other type throws a ClassCastException
		// here, outside the try.
		FileEntry entry = (FileEntry) param;
		InputStream in = null;
		FileExporter.StreamTarget target = null;
		try {
			target = FileExporter.openOutputStream(getContext(), entry.getName());
			// No target stream means nothing was created, so only the error is shown.
			if(target == null) {
				message.setText(LocaleStrings.exportErrorText);
				return;
			}
			in = new FileInputStream(entry.getFile());
			byte[] buffer = new byte[8192];
			int read;
			// read gives -1 at the end of the file, and the count it returns bounds each write, so
			// the last partial chunk is copied exactly.
			while((read = in.read(buffer)) != -1) {
				target.stream.write(buffer, 0, read);
			}
			target.stream.flush();
			// Shows the file name and the uri of the copy on separate lines.
			message.setText(LocaleStrings.exportedToDirText + "\n" + entry.getName() + "\n" + target.uri);
		} catch (Exception e) {
			message.setText(LocaleStrings.exportErrorText);
		} finally {
			FileUtils.closeQuietly(in);
			// target may be null when openOutputStream failed or threw.
			if(target != null) {
				FileUtils.closeQuietly(target.stream);
			}
		}
	}

	@Override
	public boolean canClose() {
		return true;
	}
}
