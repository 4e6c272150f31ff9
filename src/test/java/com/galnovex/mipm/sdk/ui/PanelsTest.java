/*
 * Robolectric tests for the SDK's panels, each opened through PanelNavigator: file browser
 * navigation, file preview, the SQLite table view, copying to Downloads, and the cache web page
 * with its JavaScript bridge. The helpers depend on fixed view layouts. The browser's list is the
 * first child of its second child, a panel's WebView is its second child, and the newest panel is
 * the last child of the frame that holds the panels. Fixture files are written under the app's
 * data directory before a panel opens, because the panels list the disk when they open.
 */
package com.galnovex.mipm.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.mipm.sdk.cache.CacheManager;
import com.galnovex.mipm.sdk.common.DateFormatter;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.filebrowser.CopyToDownloads;
import com.galnovex.mipm.sdk.filebrowser.FileBrowser;
import com.galnovex.mipm.sdk.filebrowser.FileEntry;
import com.galnovex.mipm.sdk.filebrowser.FilePreview;
import com.galnovex.mipm.sdk.filebrowser.SqliteTables;

import host.Host;
import host.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	private HostActivity host;
	/**
	 * The app's data directory is the first browser root, and most fixture files are written under
	 * it.
	 */
	private File dataDir;

	@Before
	public void setUp() throws Exception {
		host = Host.start();
		dataDir = new File(host.getApplicationInfo().dataDir);
		// CacheManager keeps the first context's directories for the process
		Field f = CacheManager.class.getDeclaredField("cacheEntries");
		f.setAccessible(true);
		// Setting the field to null makes CacheManager rebuild its entries from this test's host.
		f.set(null, null);
	}

	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileUtils.writeFile(f, text, false);
		return f;
	}

	/**
	 * All browser assertions rely on this layout. If the browser's child order changes, this cast
	 * fails.
	 */
	private static ListView list(FileBrowser b) {
		return (ListView) ((ViewGroup) b.getChildAt(1)).getChildAt(0);
	}

	/**
	 * Keeps the adapter's order, so tests that compare lists also check the order in which the
	 * browser sorts its entries.
	 */
	private static List<String> paths(FileBrowser b) {
		List<String> out = new ArrayList<String>();
		ListView lv = list(b);
		for(int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((FileEntry) lv.getAdapter().getItem(i)).getFile().getPath());
		}
		return out;
	}

	/**
	 * Asserts that the file is listed before using its index, so a missing entry fails with the
	 * file's name rather than with index -1. The row is built with no view to recycle, so the
	 * click goes to a new row.
	 */
	private static View row(FileBrowser b, File f) {
		int i = paths(b).indexOf(f.getPath());
		assertTrue(f + " listed", i >= 0);
		return list(b).getAdapter().getView(i, null, list(b));
	}

	/**
	 * Pushed panels stack in the same frame, so the last child is the one opened most recently,
	 * such as a preview opened from a row.
	 */
	private static View top(View panel) {
		ViewGroup frame = (ViewGroup) panel.getParent();
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/**
	 * Collects text depth first, with each TextView's text followed by a newline. For example, a
	 * group holding "a" and then "b" gives "a\nb\n". Any other leaf view adds nothing.
	 */
	private static String texts(View v) {
		if(v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static WebView web(BasePanel p) {
		return (WebView) p.getChildAt(1);
	}

	/**
	 * The expected root order is the data directory, the external cache directory, then the
	 * external files directory.
	 */
	private String[] roots() {
		return new String[] {dataDir.getPath(), host.getExternalCacheDir().getPath(), host.getExternalFilesDir(null).getPath()};
	}

	/**
	 * Goes from roots to the data directory, to pdir, to its single note, and a click on the note
	 * opens a preview that loads the note's file URL.
	 */
	@Test
	public void fileBrowserListsRootsEntersAndOpensPreview() throws Exception {
		File note = write(new File(dataDir, "pdir/note.txt"), "hi");
		FileBrowser b = (FileBrowser) PanelNavigator.open(host, PanelNavigator.FILE_BROWSER, null);
		assertArrayEquals(roots(), paths(b).toArray());
		row(b, dataDir).performClick();
		row(b, note.getParentFile()).performClick();
		assertEquals(List.of(note.getPath()), paths(b));
		row(b, note).performClick();
		FilePreview preview = (FilePreview) top(b);
		assertEquals("file://" + note.getPath(), shadowOf(web(preview)).getLastLoadedUrl());
	}

	/**
	 * Each back press goes up one level. Back from sub shows pdir's listing, which holds only sub.
	 * The next back press shows the data directory's listing, which contains pdir. The third shows
	 * the roots again.
	 */
	@Test
	public void goingUpListsParentThenStartingEntriesThenCloses() throws Exception {
		File sub = new File(dataDir, "pdir/sub");
		write(new File(sub, "x.txt"), "x");
		FileBrowser b = (FileBrowser) PanelNavigator.open(host, PanelNavigator.FILE_BROWSER, null);
		row(b, dataDir).performClick();
		row(b, sub.getParentFile()).performClick();
		row(b, sub).performClick();
		b.onBackPressed();
		assertEquals(List.of(sub.getPath()), paths(b));
		b.onBackPressed();
		assertTrue(paths(b).contains(sub.getParent()));
		b.onBackPressed();
		assertArrayEquals(roots(), paths(b).toArray());
		row(b, dataDir).performClick();
		// a new root forgets the depth: back then closes the panel
		b.setRootPath(sub.getPath());
		assertEquals(List.of(new File(sub, "x.txt").getPath()), paths(b));
		b.onBackPressed();
		assertNull(b.getParent());
	}

	@Test
	public void fileBrowserWithoutExternalStorageListsTheOtherRoots() throws Exception {
		// With the external storage state unknown, the external files root is dropped, but the
		// external cache root stays.
		ShadowEnvironment.setExternalStorageState("unknown");
		FileBrowser b = (FileBrowser) PanelNavigator.open(host, PanelNavigator.FILE_BROWSER, null);
		assertEquals(List.of(dataDir.getPath(), host.getExternalCacheDir().getPath()), paths(b));
	}

	/** Whether this process holds f open (Linux lists its descriptors under /proc/self/fd). */
	private static boolean held(File f) throws Exception {
		for(File fd : new File("/proc/self/fd").listFiles()) {
			if(fd.getCanonicalPath().equals(f.getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void filePreviewEscapesTextLoadsHtmlAndImagesAndRefusesOthers() throws Exception {
		// Each case is {file name, text expected in the intercepted response, or null}. A null
		// means the WebView loads the file itself, so shouldInterceptRequest returns null; this
		// covers html and png. Text files come back HTML-escaped, and .bin files get a fixed
		// message instead of their content.
		String[][] cases = {{"a.txt", "&lt;b&gt;x&lt;/b&gt;"}, {"p.html", null}, {"i.png", null}, {"d.bin", "沙箱文件不允许使用系统应用打开。"}};
		for(String[] c : cases) {
			// Every file holds the same markup, so escaping can only show up in the .txt case.
			File f = write(new File(dataDir, c[0]), "<b>x</b>");
			FilePreview p = (FilePreview) PanelNavigator.open(host, "file_preview", FileBrowser.createEntry(f));
			String url = shadowOf(web(p)).getLastLoadedUrl();
			assertEquals("file://" + f.getPath(), url);
			WebResourceResponse r = shadowOf(web(p)).getWebViewClient().shouldInterceptRequest(web(p), url);
			if(c[1] == null) {
				assertNull(c[0], r);
			} else {
				String body = new String(FileUtils.readBytes(r.getData()), "UTF-8");
				assertTrue(body, body.contains(c[1]));
				// After the body has been read, the preview must not still hold the file open.
				assertFalse(c[0], held(f));
			}
			// JavaScript is enabled only for .html previews.
			assertEquals(c[0].endsWith(".html"), web(p).getSettings().getJavaScriptEnabled());
			// Closes the preview before the next case opens another one.
			p.onBackPressed();
		}
	}

	/** Long-presses the "Cookies" file in dataDir/web and picks action n of the dialog. */
	private View cookiesAction(int n) {
		// Action 0 of the long-press dialog opens SqliteTables, and action 1 opens
		// CopyToDownloads.
		FileBrowser b = (FileBrowser) PanelNavigator.open(host, PanelNavigator.FILE_BROWSER, null);
		row(b, dataDir).performClick();
		row(b, new File(dataDir, "web")).performClick();
		row(b, new File(dataDir, "web/Cookies")).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		return top(b);
	}

	@Test
	public void sqliteTablesListsTablesAndRows() throws Exception {
		File db = new File(dataDir, "web/Cookies");
		db.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		// One row with text, integer, blob and NULL values exercises each cell format. The table
		// is shown as its name, then the column names joined by " | ", then the values, with the
		// blob as blobText and the NULL as "NULL".
		d.execSQL("CREATE TABLE cookies (host TEXT, n INTEGER, v BLOB, e TEXT)");
		d.execSQL("INSERT INTO cookies VALUES ('a.com', 3, x'00ff', NULL)");
		d.close();
		View panel = cookiesAction(0);
		assertTrue(panel instanceof SqliteTables);
		String text = texts(panel);
		assertTrue(text, text.contains("cookies\nhost | n | v | e\na.com | 3 | " + LocaleStrings.blobText + " | NULL\n"));

		// Overwrites the same database path with plain text, so opening it must show
		// dbOpenErrorText instead of tables.
		write(db, "not a database");
		text = texts(cookiesAction(0));
		assertTrue(text, text.contains(LocaleStrings.dbOpenErrorText));
	}

	@Test
	public void copyToWritesTheFileToDownloads() throws Exception {
		write(new File(dataDir, "web/Cookies"), "cookie bytes");
		View panel = cookiesAction(1);
		assertTrue(panel instanceof CopyToDownloads);
		String text = texts(panel);
		String head = LocaleStrings.exportedToDirText + "\nCookies\n";
		assertTrue(text, text.contains(head));
		// The panel shows a header line and the file name, then the Uri. Reading that Uri through
		// the content resolver proves the bytes were copied.
		Uri uri = Uri.parse(text.substring(text.indexOf(head) + head.length()).trim());
		assertEquals("cookie bytes", new String(FileUtils.readBytes(host.getContentResolver().openInputStream(uri)), "UTF-8"));
	}

	@Test
	public void cachePageServesInfoAndCapacity() throws Exception {
		BaseWebPanel p = (BaseWebPanel) PanelNavigator.open(host, PanelNavigator.CACHE, null);
		String url = shadowOf(web(p)).getLastLoadedUrl();
		String page = new String(FileUtils.readBytes(host.getAssets().open(url.replace("file:///android_asset/", ""))), "UTF-8");
		assertTrue(page.contains("mipm.cacheInfo(") && page.contains("'cleanCache'") && page.contains("'cleanData'"));
		BaseWebPanel.Bridge bridge = (BaseWebPanel.Bridge) shadowOf(web(p)).getJavascriptInterface("mipm");
		write(new File(host.getCacheDir(), "c.tmp"), "12345");
		// The first of the 7 entries reports 5 in tl, the length of the 5-byte c.tmp just written
		// to the cache directory.
		JSONObject info = new JSONObject(bridge.cacheInfo(null));
		assertEquals(7, info.getJSONArray("cacheInfo").length());
		assertEquals(5, info.getJSONArray("cacheInfo").getJSONObject(0).getLong("tl"));
		assertEquals(DateFormatter.formatSize(2048), bridge.call("capacity", "{\"total\":2048}", "c1"));
	}

	@Test
	public void cachePageCleanCacheOnTwoTagsDeletesAndReportsToTheEnd() throws Exception {
		BaseWebPanel p = (BaseWebPanel) PanelNavigator.open(host, PanelNavigator.CACHE, null);
		BaseWebPanel.Bridge bridge = (BaseWebPanel.Bridge) shadowOf(web(p)).getJavascriptInterface("mipm");
		File a = write(new File(host.getCacheDir(), "a.tmp"), "aaaa");
		File b = write(new File(dataDir, "databases/b.db"), "bbbbbbbb");
		File kept = write(new File(dataDir, "shared_prefs/k.xml"), "k");
		// The call returns null at once, and progress comes back later through mipmCallback("c2",
		// {...}) calls evaluated in the WebView.
		assertNull(bridge.call("cleanCache", "{\"list\":[\"box-cache\",\"databases\"]}", "c2"));
		String js = "";
		// Polls up to 100 times, 50 ms apart, until the last evaluated script ends in "true)", the
		// shape of the final report.
		for(int i = 0; i < 100 && !js.endsWith("true)"); i++) {
			Host.idle(50);
			js = String.valueOf(shadowOf(web(p)).getLastEvaluatedJavascript());
		}
		assertTrue(js, js.startsWith("mipmCallback(\"c2\","));
		JSONObject last = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
		assertEquals(1, last.getInt("status"));
		assertEquals(100, last.getDouble("progress"), 0.001);
		// The total is 12 bytes, from 4 in a.tmp plus 8 in b.db. The shared_prefs file is under
		// neither tag, so it stays.
		assertEquals(DateFormatter.formatSize(12), last.getString("total"));
		assertFalse(a.exists() || b.exists());
		assertTrue(kept.exists());
	}
}
