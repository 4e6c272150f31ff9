/*
 * A panel that browses the file system as a list. It starts at the panel's path or, when that path
 * is unset, missing or unlistable, at a set of app directories. depth counts how far below that
 * starting listing the user has gone, and currentDir tracks the directory shown. Tapping a
 * directory descends into it, tapping a file opens a preview panel, and long-pressing a file named
 * Cookies offers the actions from FileActions. Back steps up one level at a time and closes the
 * panel at the starting listing.
 */
package com.galnovex.mipm.sdk.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.ui.BasePanel;
import com.galnovex.mipm.sdk.ui.FileType;
import com.galnovex.mipm.sdk.ui.PanelInfo;
import com.galnovex.mipm.sdk.ui.PanelNavigator;
import com.galnovex.mipm.sdk.ui.Theme;
import com.galnovex.mipm.sdk.ui.TitleBar;
import com.galnovex.mipm.sdk.ui.widget.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowser extends BasePanel {
	
	private File currentDir;
	private String rootPath;
	/**
	 * The number of levels below the starting listing. At 0 the starting listing is shown and back
	 * closes the panel.
	 */
	private int depth = 0;
	
	private ListView listView;
	private LoadingView loadingView;
	private FileListAdapter adapter;
	private OnFileOpenListener listener;	
	// cleared once entries have been shown; onBind reloads while it is false
	private boolean loaded = true;
	
	public FileBrowser(Context context, PanelInfo pi, PanelNavigator.Callback callback) {
		super(context, pi, callback);
		// Set before initViews, which loads the first listing from it.
		this.rootPath = pi.getPath();
		initViews(context);
	}
	
	/**
	 * Directories always get the folder type. Files are typed by their absolute path, using the
	 * application context from AppInfo rather than the panel's context.
	 */
	public static FileEntry createEntry(File f) {
		FileEntry entry = new FileEntry(f);
		FileType ft;
		if(f.isDirectory()) {
			ft = FileType.folder();
		} else {
			String path = f.getAbsolutePath();
			ft = FileType.forPath(AppInfo.getContext(), path);
		}				
		entry.setFileType(ft);
		return entry;
	}
	
	private void initViews(Context context) {
		setOnTitleButtonClickListener(new TitleBar.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				onBackPressed();
			}
			@Override
			public void onRightClick() {
			}
		});		
		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.topMargin = AppInfo.dpToPx(10.0F);
		frame.setLayoutParams(params);
		addView(frame);
		
		listView = new FileListView(context);
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(listParams);
		listView.setCacheColorHint(Theme.listBackgroundColor());
		listView.setBackgroundColor(Theme.listBackgroundColor());
		listView.setDividerHeight(2);
		frame.addView(listView);
		
		loadingView = new LoadingView(context);
		// Shown instead of the list whenever a listing is empty or cannot be read.
		loadingView.setMessage(LocaleStrings.noFileInDirText);
		loadingView.setVisibility(View.GONE);
		FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingParams.gravity = Gravity.CENTER;
		loadingView.setLayoutParams(loadingParams);
		frame.addView(loadingView);
				
		adapter = new FileListAdapter(context);
		adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, FileEntry entry) {
				FileBrowser.this.onEntryClick(entry);				
			}
		});
		adapter.setOnItemLongClickListener(new FileListAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View v, FileEntry entry) {
				// A long press on a directory is consumed and does nothing.
				if(entry.isDirectory()) {
					return true;
				}
				
				// Only an entry named exactly Cookies gets the action dialog. A long press on any
				// other file does nothing.
				if("Cookies".equals(entry.getName())) {
					showOpenDialog(entry);
				}		
				
				return true;
			}
		});
		showEntries(loadEntries());
		listView.setAdapter(adapter);
		refreshTitle();
	}
	
	private final void openEntry(String key, FileEntry entry) {		
		// A registered listener takes the file, and no panel is opened.
		if(listener != null) {
			listener.onFileOpen(entry);
			return;
		}
		// With no action key, a file that is neither HTML nor an image is marked as text, so the
		// preview shows it as escaped text.
		if(key == null && !entry.isHtml() && !entry.isImage()) {			
			entry.markAsText();	
		}
		openPanel(key, entry);
	}
	
	private void showEntries(List<FileEntry> entries) {
		// A null list (an unreadable directory) and an empty list both clear the adapter and show
		// the empty-directory message.
		if(entries == null || entries.isEmpty()) {
			adapter.clear();
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
			adapter.setEntries(entries);
			listView.setSelection(0);			
		}
		// Set to false on every call, and nothing here sets it back to true, so every onBind
		// reloads the starting listing and drops earlier navigation.
		loaded = false;
	}
	
	private List<FileEntry> listEntries(File f) {
		// listFiles returns null for a path that is not a directory or on a read error, and that
		// null is passed on to showEntries.
		File[] files = f.listFiles();
		if(files == null) {
			return null;
		}
		List<FileEntry> entries = new ArrayList<FileEntry>();
		List<FileEntry> dirs = new ArrayList<FileEntry>();
		List<FileEntry> plainFiles = new ArrayList<FileEntry>();
		for(File child : files) {
			FileEntry entry = createEntry(child);
			if(entry.isDirectory()) {
				dirs.add(entry);
			} else {
				plainFiles.add(entry);
			}
		}		
		// directories first, each group sorted on its own
		EntrySorter.sort(dirs);
		EntrySorter.sort(plainFiles);
		entries.addAll(dirs);
		entries.addAll(plainFiles);
		return entries;
	}
		
	private void onEntryClick(FileEntry entry) {
		// A directory is opened in place. depth grows by one per level so that goUp knows when the
		// starting listing is reached.
		if(entry.isFile()) {
			openEntry("file_preview", entry);
		} else {
			File dir = entry.getFile();
			currentDir = dir;
			showEntries(listEntries(dir));
			depth++;
			refreshTitle();
		}		
	}
	
	private void refreshTitle() {
		boolean top = isAtRoot();
		String title;
		// At the starting listing the panel title is used, since that listing may cover several
		// directories.
		if(top || currentDir == null) {
			title = getPanelInfo().title;
		} else {
			title = currentDir.getPath();
		}
		setTitle(title);
		String btnText = top ? LocaleStrings.closeText : LocaleStrings.previousText;
		setBackButtonText(btnText);
	}
	
	private List<FileEntry> loadEntries() {
		List<FileEntry> entries = loadPathEntries();
		if(entries == null) {
			// The fallback applies when rootPath is null, does not exist or cannot be listed.
			entries = rootEntries();
		}		
		return entries;
	}
	
	private List<FileEntry> loadPathEntries() {
		if(rootPath == null) {
			return null;
		}
		File f = new File(rootPath);
		if(f.exists()) {
			return listEntries(f);
		}		
		return null;
	}
	
	private boolean isAtRoot() {
		return depth <= 0;
	}
		
	private List<FileEntry> rootEntries() {
		Context context = getContext();
		List<FileEntry> entries = new ArrayList<FileEntry>();
		String dataDir = AppInfo.getDataDir(context);
		// The app data directory is always listed first.
		entries.add(createEntry(new File(dataDir)));
		
		// The external directories are null when there is no external storage and are left out.
		File extDir = context.getExternalCacheDir();
		if(extDir != null) {
			entries.add(createEntry(extDir));
		}
	
		extDir = context.getExternalFilesDir(null);
		if(extDir != null) {
			entries.add(createEntry(extDir));
		}
		
		return entries;
	}
	
	final void showOpenDialog(final FileEntry entry) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("请选择打开方式");
		builder.setCancelable(true);		
		builder.setItems(FileActions.getActionLabels(), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// which is the index of the tapped row, matching the label order in FileActions.
		    	String key = FileActions.getActionKey(which);
		    	if(key != null) {
		    		openEntry(key, entry);
		    	} else {
		    		Toast.makeText(getContext(), "不支持的操作", Toast.LENGTH_SHORT).show();
		    	}
		    }
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}	
	
	/**
	 * The listing is loaded before currentDir and depth are reset, and refreshTitle runs after the
	 * reset so the title matches the starting listing.
	 */
	public final void setRootPath(String path) {
		rootPath = path;
		showEntries(loadEntries());
		currentDir = null;
		depth = 0;
		refreshTitle();
	}

	@Override
	public void onBind(Object param) {
		if(!loaded) {
			setRootPath(rootPath);
		}	
	}
	
	@Override
	public boolean onBackPressed() {
		// The panel closes only when goUp reports that the starting listing is already shown.
		if(!goUp()) {
			close();
		}
		return true;
	}

	/**
	 * Returns false at the starting listing and changes nothing. Otherwise it moves to the parent
	 * directory. For example, /a/b/c at depth 2 becomes /a/b at depth 1; depth 1 goes back to the
	 * starting listing.
	 */
	public final boolean goUp() {
		if(isAtRoot()) {
			return false;
		}
		
		// currentDir still moves to the parent when depth reaches 0, but the starting listing is
		// shown instead and the title does not use currentDir.
		File dir = currentDir.getParentFile();
		currentDir = dir;		
		depth--;
		showEntries(isAtRoot() ? loadEntries() : listEntries(dir));
		
		refreshTitle();
		return true;
	}
}
