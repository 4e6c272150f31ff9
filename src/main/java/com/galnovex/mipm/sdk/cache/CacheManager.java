/*
 * Measures and deletes the app's cache and data folders on background threads. A lazily built,
 * ordered map groups directories under tags. Sizing and cache clearing walk those entries, while
 * the whole-data task walks the data directory itself and the parent of the external cache
 * directory. At most one cache task and one data task run at a time, each held in a static field.
 * A request made while a task runs only replaces that task's listener, and each task clears its
 * field just before its final callback.
 */
package com.galnovex.mipm.sdk.cache;

import android.content.Context;

import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.DateFormatter;
import com.galnovex.mipm.sdk.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

	/**
	 * Built once by getCacheEntries from the first context passed in, then shared by every caller.
	 */
	private static LinkedHashMap<String, CacheEntry> cacheEntries;
	static List<String> cacheKeys;	
	private static CacheCleanTask	cacheCleaner;
	private static DataCleanTask	dataCleaner;
	
	/**
	 * Adds up the files of every entry, passing the key list to FileUtils, and pairs the byte
	 * total with its formatted text.
	 */
	private static CacheSize computeCacheSize(Context context) {
		long totalSize = 0;
		Map<String, CacheEntry> entries = getCacheEntries(context);
		for(Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
			CacheEntry ce = entry.getValue();	
			List<File> files = ce.files;
			totalSize += FileUtils.getTotalSize(files, getCacheKeys());
		}	
		String text = DateFormatter.formatSize(totalSize);
		return new CacheSize(totalSize, text);
	}
	
	/**
	 * With a callback, the size is computed on a new thread, the callback runs on that thread, and
	 * null is returned. Without one, the size is computed and returned on the caller's thread.
	 */
	public static CacheSize getCacheSize(final Context context, final SizeCallback callback) {
		if(callback != null) {
			Thread thread = new Thread("") {
				@Override public void run() {
					CacheSize cacheSize = computeCacheSize(context);
					callback.onResult(cacheSize);
				}
			};
			thread.start();
		} else {
			return computeCacheSize(context);
		}		
		return null;
	}
	
	/**
	 * Created on first use and returned as the same shared list each time, so a caller that adds
	 * to it changes what later sizing and deletion calls receive.
	 */
	public static List<String> getCacheKeys() {
		if(cacheKeys == null) {
			cacheKeys = new ArrayList<String>();
			cacheKeys.add("mipmSettings");
			cacheKeys.add("APICLOUD_INSTANCE_ID");
		}
		return cacheKeys;
	}
	
	/**
	 * Synchronized so that the map is built only once. Seven entries are added in a fixed order,
	 * which later sets the listing order and the clearing order. Each entry is keyed by its tag,
	 * and callers pass that tag back as a cache key.
	 */
	public synchronized static Map<String, CacheEntry> getCacheEntries(Context context) {
		if(cacheEntries == null) {
			
			String dataDir = AppInfo.getDataDir(context);
			
			cacheEntries = new LinkedHashMap<String, CacheEntry>();
			
			CacheEntry entry = new CacheEntry();
			entry.name = "Box-Cache";
			entry.description = "本应用沙箱缓存目录";
			entry.tag = "box-cache";
			entry.addFile(context.getCacheDir());
			cacheEntries.put(entry.tag, entry);
			
			entry = new CacheEntry();
			entry.name = "App-Webview";
			entry.description = "本应用H5资源缓存";
			entry.tag = "app-webview";
			entry.addFile(new File(dataDir + "/app_webview"));
			entry.addFile(new File(dataDir + "/app_hws_webview"));
			cacheEntries.put(entry.tag, entry);
			
			entry = new CacheEntry();
			entry.name = "Shared-prefs";
			entry.description = "本应用偏好设置、localStorage等缓存";
			entry.tag = "shared-prefs";
			entry.addFile(new File(dataDir + "/shared_prefs"));
			cacheEntries.put(entry.tag, entry);
			
			entry = new CacheEntry();
			entry.name = "Ext-Cache";
			entry.description = "本应用外部存储缓存目录";
			entry.tag = "ext-cache";
			// getExternalCacheDir returns null when there is no external storage, so this entry
			// can hold a null file.
			entry.addFile(context.getExternalCacheDir());
			cacheEntries.put(entry.tag, entry);			
			
			entry = new CacheEntry();
			entry.name = "Databases";
			entry.description = "本应用所有数据库（IM等）缓存";
			entry.tag = "databases";
			entry.addFile(new File(dataDir + "/databases"));
			cacheEntries.put(entry.tag, entry);
			
			entry = new CacheEntry();
			entry.name = "Files";
			entry.description = "本应用沙箱文件数据缓存";
			entry.tag = "files";
			entry.addFile(new File(dataDir + "/files/galnovex"));
			cacheEntries.put(entry.tag, entry);
			
			entry = new CacheEntry();
			entry.name = "Data-Box";
			entry.description = "本应用热更新、离线包等缓存";
			entry.tag = "data-box";
			entry.addFile(new File(dataDir + "/box"));
			cacheEntries.put(entry.tag, entry);
		}
		return cacheEntries;
	}
	
	public synchronized static void clearAllData(Context context, final ProgressListener listener) {
		// Only one data task runs at a time. A second call sends progress to the new listener, and
		// the first listener gets nothing more.
		if(dataCleaner != null) {
			dataCleaner.setListener(listener);
			return;
		} 
		dataCleaner = new DataCleanTask(context, listener);
		dataCleaner.start();		
	}
	
	/**
	 * Clears every entry tag that is not in exclude. A null exclude clears all tags. Excluding
	 * every tag makes clearCacheKeys return without any callback.
	 */
	public static void clearCaches(Context context, final ProgressListener listener, List<String> exclude) {
		Map<String, CacheEntry> entries = getCacheEntries(context);
		List<String> keys = new ArrayList<String>();
		for(String key : entries.keySet()) {
			if(exclude != null && exclude.contains(key)) {
				continue;
			}
			keys.add(key);
		}
		clearCacheKeys(context, keys, listener);
	}
	
	public synchronized static void clearCacheKeys(Context context, List<String> keys, final ProgressListener listener) {
		// With no keys, no task starts and no callback is sent.
		if(keys == null || keys.size() == 0) {
			return;
		}
		// A running task keeps its original key list and only its listener is replaced, so the
		// keys from this call are ignored.
		if(cacheCleaner != null) {
			cacheCleaner.setListener(listener);
			return;
		} 
		cacheCleaner = new CacheCleanTask(context, keys, listener);
		cacheCleaner.start();		
	}
	
	/**
	 * Called just before the final callback of run, so a request from then on starts a new task.
	 */
	private synchronized static void resetCacheCleaner() {
		cacheCleaner = null;
	}
	
	/**
	 * Does for the data task what resetCacheCleaner does for the cache task, and is called right
	 * before the data task's completion callback.
	 */
	private synchronized static void resetDataCleaner() {
		dataCleaner = null;
	}
	
	/**
	 * status 0 comes after each deleted item with the running percentage, and status 1 comes once
	 * at the end. total is the byte count measured before deletion.
	 */
	public interface ProgressListener {
		void onProgress(int status, long total, double progress, String msg);
	}
	
	public interface SizeCallback {
		public void onResult(CacheSize size);
	}
	
	private static class DataCleanTask extends Thread {
		
		private final Context context;
		/**
		 * Not final, so a later clearAllData call can redirect progress while the task runs.
		 */
		private ProgressListener listener;
				
		private DataCleanTask(Context context, ProgressListener listener) {
			this.context = context;
			this.listener = listener;
		}
		
		final void setListener(ProgressListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void run() {
			setName("mipm-clear-data" + Thread.currentThread().getId());
			String dataDir = AppInfo.getDataDir(context);
			long totalSize = 0;
			List<File> files = new ArrayList<File>();			
			File dir = new File(dataDir);
			File[] list = dir.listFiles();
			// the lib and mipm folders of the data dir are kept
			for(File file : list) {
				String name = file.getName();
				if(name != null && (name.equals("lib") || name.equals("mipm"))) {
					continue;
				}
				List<String> keys = CacheManager.getCacheKeys();
				long size = FileUtils.getFileSize(file, keys);
				// Only children that measure above zero bytes are queued, and their sizes make up
				// the denominator of the percentage.
				if(size > 0) {
					totalSize += size;
					files.add(file);
				}
			}
			
			// Everything under the parent of the external cache directory is cleared, with no key
			// list. Without external storage the directory is null and this part is skipped.
			File file = context.getExternalCacheDir();
			if(file != null) {
				dir = file.getParentFile();
				list = dir.listFiles();
				for(File f : list) {
					long size = FileUtils.getFileSize(f, null);
					if(size > 0) {
						totalSize += size;
						files.add(f);
					}
				}
			}
			
			long progress = 0;
			float percent = 0;
			for(int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				// Progress follows the bytes FileUtils reports as freed. For example, with 400
				// bytes measured, freeing 100 and then 300 reports 25.0 and then 100.0.
				long freed = FileUtils.deleteFiles(f, CacheManager.getCacheKeys());
				progress += freed;
				percent = progress * 100.0F / totalSize;				
				if(listener != null) {
					listener.onProgress(0, totalSize, percent, "清理中");
				}
			}
			
			// Cleared before the final callback, so a listener that starts another wipe gets a
			// fresh task instead of rejoining this one.
			resetDataCleaner();
			if(listener != null) {
				// The completion status carries the last percentage computed, not a forced 100.
				listener.onProgress(1, totalSize, percent, "清理完成");
			}
		}
	}
	
	private static class CacheCleanTask extends Thread {

		private final Context context;
		private final List<String> keys;
		private ProgressListener listener;
				
		private CacheCleanTask(Context context, List<String> keys, ProgressListener listener) {
			this.context = context;
			this.keys = keys;
			this.listener = listener;
		}
		
		final void setListener(ProgressListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void run() {
			setName("mipm-clear-cache" + Thread.currentThread().getId());
			Map<String, CacheEntry> entries = getCacheEntries(context);
			long totalSize = 0;
			// A key that is no tag from getCacheEntries is skipped. All sizes are measured before
			// any deletion, so the denominator stays fixed.
			for(int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				CacheEntry ce = entries.get(key);	
				if(ce == null) {
					continue;
				}
				List<File> files = ce.files;
				totalSize += FileUtils.getTotalSize(files, getCacheKeys());
			}
			long progress = 0;
			float percent = 0;
			for(int i = 0; i < keys.size(); i++) {
				CacheEntry ce = entries.get(keys.get(i));	
				if(ce == null) {
					continue;
				}
				List<File> files = ce.files;
				for(int j = 0; j < files.size(); j++) {
					File f = files.get(j);
					// the ext-cache entry holds null when there is no external storage
					if(f == null) {
						continue;
					}
					long freed = FileUtils.deleteFiles(f, getCacheKeys());
					progress += freed;
					// Percentage of bytes deleted so far, e.g. 60 of 240 gives 25.0. It stays 0 when
					// the entries measured nothing.
					if(totalSize > 0) {
						percent = progress * 100.0F / totalSize;
					}
					if(listener != null) {
						listener.onProgress(0, totalSize, percent, "清理中");
					}
				}
			}
			
			resetCacheCleaner();
			if(listener != null) {
				listener.onProgress(1, totalSize, percent, "清理完成");
			}
		}
	}
			
	/**
	 * One named group of files or directories. tag is also the group's key in the entries map, and
	 * files may contain null for the external cache.
	 */
	public static class CacheEntry {
		
		public String name;
		
		public String description;
		
		public String tag;
		
		public final List<File> files = new ArrayList<File>();
		
		CacheEntry() {			
		}
		
		final void addFile(File f) {
			files.add(f);
		}
	}
	
	/**
	 * The result of a size computation: the raw bytes and their formatted text, both final.
	 */
	public static class CacheSize {
		
		public final long bytes;
		
		public final String text;
		
		private CacheSize(long bytes, String text) {
			this.bytes = bytes;
			this.text = text;
		}
	}
}
