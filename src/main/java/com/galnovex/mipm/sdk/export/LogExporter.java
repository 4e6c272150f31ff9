/*
 * Exports stored log records for a time range, either into a JSON text file in Downloads or as a
 * zipped JSON file uploaded to the server. Both paths start the ProgressTracker ticker and query
 * LogDatabase; the query callback then runs writeLogUri (file) or uploadLogFile (upload) and
 * closes the QueryResult. Each writes one JSON object whose "log" array holds non-crash entries
 * and whose optional "exception" array holds crash entries. Progress goes through reportProgress
 * with stage 1 writing, 2 uploading, 3 done, 4 error and 5 no data or failed upload; the Uri of
 * the last file export is kept in static state for checkLastExport.
 */
package com.galnovex.mipm.sdk.export;

import android.content.Context;
import android.net.Uri;
import android.util.JsonWriter;

import com.uzmap.pkg.uzkit.UZUtility;
import com.galnovex.mipm.sdk.Log;
import com.galnovex.mipm.sdk.common.AppInfo;
import com.galnovex.mipm.sdk.common.BufferedTextWriter;
import com.galnovex.mipm.sdk.common.Clock;
import com.galnovex.mipm.sdk.common.DateFormatter;
import com.galnovex.mipm.sdk.common.FileChecker;
import com.galnovex.mipm.sdk.common.FileUtils;
import com.galnovex.mipm.sdk.common.LocaleStrings;
import com.galnovex.mipm.sdk.common.MipmLog;
import com.galnovex.mipm.sdk.db.LogDatabase;
import com.galnovex.mipm.sdk.db.QueryListener;
import com.galnovex.mipm.sdk.db.QueryResult;
import com.galnovex.mipm.sdk.db.SyncQueryCallback;
import com.galnovex.mipm.sdk.entitys.LogEntity;
import com.galnovex.mipm.sdk.request.ConfigCallback;
import com.galnovex.mipm.sdk.request.ConfigResult;
import com.galnovex.mipm.sdk.request.SdkApi;
import com.galnovex.mipm.sdk.request.UploadParams;
import com.galnovex.mipm.sdk.ui.widget.api.ApiRequest;
import com.galnovex.mipm.sdk.export.FileExporter.WriterTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 逻辑说明
 * 
 *  1. 扫数据库, 统计日志记录数目: 0 将提示没有日志可以导出, 否则进入导出步骤:
 *     导出至文件: 写文件 (写文件至 downloads 目录)
 *     上传: (1) 写文件 (写日志文件至私有目录)
 *           (2) 压缩 (压缩日志文件)
 *           (3) 上传 (上传压缩后的日志文件至服务端)
 *
 *  2. checkLastExport() 方法检查上一次导出的文件是否还可以访问.
 *     
 */

public final class LogExporter {
	
	/** 最近一次导出至文件的 Uri */
	private static Uri lastUri;

	/**
	 * Packs file as the single entry fileName.log inside dir/fileName.zip, copying in 8 KB chunks.
	 * finish() writes the zip's closing records before the stream is closed in finally. Any
	 * exception is logged and turns into a null result, which compressLogs treats as a failure and
	 * so keeps the source .log file.
	 */
	private static File zipFile(File file, String dir, String fileName) {
		File zipped = null;
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		try {
			zipped = new File(dir, fileName + ".zip");
			zos = new ZipOutputStream(new FileOutputStream(zipped));
			ZipEntry ze = new ZipEntry(fileName + ".log");
			fis = new FileInputStream(file);
			zos.putNextEntry(ze);
			byte[] buffer = new byte[8 * 1024]; // 8K
			int read = 0;
			while ((read = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, read);
			}
			zos.closeEntry();
			zos.finish();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.e("mipmself", "zip file error.", ex);
			MipmLog.error("mipmself zipFile err > ", ex);
			return null;
		}
		finally {
			FileUtils.closeQuietly(zos);
			FileUtils.closeQuietly(fis);
		}
		return zipped;
	}

	/**
	 * Returns the parsed object, or null when the text is not a JSON object; writeLogEntity uses
	 * this to choose between a nested object and a plain string.
	 */
	private static JSONObject parseJson(String content) {
		try {
			return new JSONObject(content);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 导出数据并上传至服务端 */
	public static void exportLogs(long start, long end, 
			ProgressTracker tracker) {
		
		// start() launches the animated ticker, and the stage-0 report below does not stop it, so
		// the bar keeps moving while the query runs.
		tracker.start();
		reportProgress(tracker, 0, 0, 0, 0, 0, LocaleStrings.queryingText, false);
		
		SyncQueryCallback queryCallback = 
				new SyncQueryCallback(true) {
			
			@Override
			public void onResult(QueryResult result) {
				// The result is closed only after uploadLogFile returns; the upload callback that
				// runs later uses only the captured count and the temporary zip, not the result.
				uploadLogFile(result, tracker);
				result.close();
			}
		};
		queryCallback.setEnabled(true);
		LogDatabase.getInstance(AppInfo.getContext()).queryTimeRange(
				start, end, queryCallback);
	}
	
	/** 导出数据至文件 */
	public static void exportLogsToUri(Context context, long start, long end, 
			ProgressTracker tracker) {
		
		tracker.start();
		reportProgress(tracker, 0, 0, 0, 0, 0, LocaleStrings.queryingText, false);
		
		SyncQueryCallback queryCallback = 
				new SyncQueryCallback(true) {

					@Override
					public void onResult(QueryResult result) {
						// lastUri is null when there were no logs or the write failed, so
						// checkLastExport then responds as if nothing was exported.
						lastUri = writeLogUri(context, result, tracker);
						result.close();
				}
				
		};
		queryCallback.setEnabled(true);
		
		LogDatabase.getInstance(AppInfo.getContext()).queryTimeRange(
				start, end, queryCallback);
	}

	/**
	 * Responds with null when there is no previous export or its file can no longer be accessed,
	 * and otherwise does not respond at all. lastUri is cleared in every case, so each export is
	 * checked once.
	 */
	public static void checkLastExport(Context context, ApiRequest request) {
		if (lastUri != null) {
			String scheme = lastUri.getScheme();
			String path = lastUri.toString();
			if (scheme != null && scheme.startsWith("content")) {
				path = UZUtility.makeRealPath(path, null);
			}

			File file = new File(path.replace("file://", ""));
			if (! FileChecker.isAccessible(context, file)) {
				request.respond(null);
			}
		}
		else {
			request.respond(null);
		}

		lastUri = null;
	}
	
	/**
	 * Writes the "log" array. Crash entries are not written here but handed to
	 * result.addException; writeExceptions runs after this method, once all crash entries have
	 * been collected. Every other entry is written and reported as stage 1 with progressOf as its
	 * percentage. A failure on one entry is logged, and the loop moves on to the next entry.
	 */
	private static void writeLogs(final JsonWriter writer, final QueryResult result, final ProgressTracker tracker)
			throws IOException {

		writer.beginArray();

		result.forEachEntry(new QueryListener() {

			@Override
			public void onCount(int count) { }
			
			@Override
			public void onStart() { }

			@Override
			public void onEntity(LogEntity entity) {
				if ("crash".equals(entity.type)) {
					result.addException(entity);
				}
				else {
					try {
						writeLogEntity(writer, entity);
					} catch (IOException e) {
						e.printStackTrace();
						MipmLog.error("mipmself writeLogEntitys err > ", e);
					}
					
					double prog = result.progressOf(entity);
					int count = result.logCount();
					long last = result.lastLogTime();
					int total = result.totalCount();
					reportProgress(tracker, 1, count, last, total, prog, LocaleStrings.exportingText, false);
				}
			}
		});

		writer.endArray();
	}

	/**
	 * Copies an org.json array into the streaming writer element by element, recursing into nested
	 * arrays and objects. Null and JSONObject.NULL elements are dropped, so [1,null,2] comes out
	 * as [1,2]. Any other type, such as a Boolean, is written in its string form, e.g. "true".
	 */
	private static void writeJsonArray(JsonWriter writer, JSONArray array)
			throws IOException {

		writer.beginArray();
		final int count = array.length();
		for (int i = 0; i < count; i++) {
			Object value = array.opt(i);
			if (value == null || value == JSONObject.NULL)
				continue;
			if (value instanceof String) {
				writer.value((String) value);
			}
			else if (value instanceof Number) {
				writer.value((Number) value);
			}
			else if (value instanceof JSONObject) {
				writeJsonObject(writer, (JSONObject) value);
			}
			else if (value instanceof JSONArray) {
				writeJsonArray(writer, (JSONArray) value);
			}
			else {
				writer.value(value.toString());
			}
		}
		writer.endArray();
	}

	/**
	 * Same conversion for objects: keys whose value is null or JSONObject.NULL are left out
	 * entirely, and key order follows the object's own iterator.
	 */
	private static void writeJsonObject(JsonWriter writer, JSONObject object)
			throws IOException {

		writer.beginObject();

		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object value = object.opt(key);
			if (key == null || value == null || value == JSONObject.NULL)
				continue; // ignore the null field
			writer.name(key);
			if (value instanceof String) {
				writer.value((String) value);
			}
			else if (value instanceof Number) {
				writer.value((Number) value);
			}
			else if (value instanceof JSONObject) {
				writeJsonObject(writer, (JSONObject) value);
			}
			else if (value instanceof JSONArray) {
				writeJsonArray(writer, (JSONArray) value);
			}
			else {
				writer.value(value.toString());
			}
		}

		writer.endObject();
	}

	/**
	 * Writes the upload copy into a private file through a 32 KB buffer. The writer is closed
	 * quietly even when writing throws, and the exception still propagates to compressLogs.
	 */
	private static void writeLogFile(QueryResult result, File logFile, ProgressTracker tracker)
			throws IOException {
		final int count = result.logCount();
		JsonWriter writer = new JsonWriter(new BufferedTextWriter(logFile, 32 * 1024));
		try {
			writer.beginObject();

			writer.name("log");
			writeLogs(writer, result, tracker);
			// The "exception" array is written only when logCount differs from totalCount.
			if (count != result.totalCount()) {
				writer.name("exception");
				writeExceptions(writer, result, tracker);
			}

			writer.endObject();
			writer.flush();
		}
		finally {
			FileUtils.closeQuietly(writer);
		}
	}

	public static void exportDefault(ProgressTracker tracker) {
		exportLogs(Clock.startTime(), Clock.endTime(), tracker);
	}

	/**
	 * Drives the file export. Zero logs ends at stage 5 and a failed write at stage 4. A success
	 * ends at stage 3 with 100 percent, reporting count as both the amount and the total.
	 */
	private static Uri writeLogUri(Context context,
			QueryResult result, ProgressTracker tracker) {
		
		int count = result.logCount();
		
		// 判断是否有数据
		if (count == 0) {
			reportProgress(tracker, 5, 0, 0, 0, 0, LocaleStrings.noLogInRangeText, true);
			return null;
		}
		
		// This first report carries firstLogTime in the size slot and zero progress; the write
		// itself then sends a stage 1 update for each entry.
		reportProgress(tracker, 1, count, result.firstLogTime(), 
				0, 0, LocaleStrings.exportingText, false);
		Uri uri = writeLogStream(context, result, tracker);
		if (uri == null) {
			reportProgress(tracker, 4, 0, 0, 0, 0, 
					LocaleStrings.exportErrorText, true);
		} else {
			reportProgress(tracker, 3, count, result.lastLogTime(), 
					count, 100, LocaleStrings.exportedToDirText, true);
		}
		return uri;
	}

	private static void writeExceptions(JsonWriter writer, QueryResult result,
			ProgressTracker tracker) throws IOException {
		writer.beginArray();
		final List<LogEntity> exceptions = result.entries();
		final int count = result.logCount();
		final int size = exceptions.size();
		for (int i = 0; i < size; i++) {
			LogEntity entity = exceptions.get(i);
			writeLogEntity(writer, entity);

			double prog = result.progressOf(entity);
			reportProgress(tracker, 1, count, result.lastLogTime(), 
					result.totalCount(), prog, LocaleStrings.exportingText, false);
		}

		writer.endArray();
	}

	private static void writeLogEntity(JsonWriter writer, LogEntity entity)
			throws IOException {

		writer.beginObject();
		
		writer.name("type").value(entity.type);
		writer.name("tag").value(entity.tag);
		writer.name("level").value(entity.level);
		writer.name("source").value(entity.sourceId);
		writer.name("appInfo").value(entity.appInfo);
		// The creation time is written as formatted text, not as the raw number.
		writer.name("time").value(DateFormatter.format(entity.created));
		writer.name("content");

		// Content stored as JSON object text is re-emitted as a nested object; any other content
		// is kept as a string.
		JSONObject value = parseJson(entity.content);
		if (value != null) {
			writeJsonObject(writer, value);
		}
		else {
			writer.value(entity.content);
		}

		writer.endObject();
	}
	
	/** 数据上传至服务端 */
	private static void uploadLogFile(final QueryResult result, final ProgressTracker tracker) {
		// Drives the upload. Zero logs stops at stage 5 and a failed compression at stage 4;
		// otherwise the zip is uploaded and deleted once the server answers.
		final int count = result.logCount();
		
		// 判断是否有数据
		if (count == 0) {
			reportProgress(tracker, 5, 0, 0, 0, 0, LocaleStrings.noLogInRangeText, true);
			return;
		}
		
		reportProgress(tracker, 1, count, result.firstLogTime(), 
				0, 0, LocaleStrings.compressingText, false);
		final File tmp = compressLogs(result, tracker);
		if (tmp == null) {	
			reportProgress(tracker, 4, 0, 0, 0, 0, LocaleStrings.compressErrorText, true);
			return;
		}
		
		final long total = tmp.length();
		
		// uploadLogFile
		UploadParams params = new UploadParams();
		params.source = "proactively";
		// The timestamp sent is the creation time of the last entity, at index logCount - 1; count
		// is above zero at this point.
		params.timestamp = result.entityAt(result.logCount() - 1).created;
		params.filePath = tmp.getAbsolutePath();
		// From here on, the size slot holds bytes: first the zip's length, then the bytes sent so
		// far.
		reportProgress(tracker, 2, count, total, count, 0, 
				LocaleStrings.uploadingText, false);
		SdkApi.uploadFile(params, new ConfigCallback(false) {
			
			private long lastBytes;
			private double lastProgress;

			@Override
			public void onResult(ConfigResult response) {
				MipmLog.info("mipm doSyncData " + (response.isSuccess()? "success" : "faild") + ". detail: " + response);
				
				// Success ends at stage 3 with the last reported upload percentage. Failure ends
				// at stage 5 with the server tag as the message and progress set to 100. In both
				// cases the temporary zip is deleted.
				int stage = response.isSuccess() ? 3 : 5;
				String message = response.isSuccess() ? LocaleStrings.uploadSuccessText : response.getTag();
				double prog = response.isSuccess() ? lastProgress : 100;
				
				reportProgress(tracker, stage, count, lastBytes, count, prog, message, true);
				
				tmp.delete();				
			}
			
			@Override
			public void onProgress(long currByte, double progress) {
				// These values are kept so the final report can repeat the last byte count and
				// percentage; ProgressTracker maps this stage-2 percentage into the range 90-100.
				lastBytes = currByte;
				lastProgress = progress;
				reportProgress(tracker, 2, count, currByte, count, progress, 
						LocaleStrings.uploadingText, false);
			}
		}, false);
	}
	
	/** 导出最近的日志并上传至服务端 */
	public static void exportRecent(ProgressTracker tracker) {
		// Same upload path as exportLogs, over the range from Clock.daysAgo(-1) to
		// Clock.endTime().
		exportLogs(Clock.daysAgo(-1), Clock.endTime(), tracker);
	}

	/**
	 * A null tracker makes every report a no-op.
	 */
	private static void reportProgress(ProgressTracker tracker, int stage,
			int amount, long size, int count, double prog, String message, boolean finished) {
		if (tracker != null) {
			tracker.report(stage, amount, size, count, prog, message, finished);
		}
	}

	private static Uri writeLogStream(Context context, QueryResult result,
			ProgressTracker tracker) {
		Uri uri = null;
		Writer writer = null;

		try {
			// The file name comes from the first entity's creation time, and before Android 10
			// FileExporter adds ".txt". A null target or any other failure lands in the catch and
			// leaves uri null.
			String fileName = DateFormatter.fileNameFor(result.entityAt(0).created);
			WriterTarget target = FileExporter.openTextWriter(context, fileName);
			writer = target.writer;
			
			final int count = result.logCount();
			JsonWriter logWriter = new JsonWriter(writer);
			logWriter.beginObject();

			logWriter.name("log");
			writeLogs(logWriter, result, tracker);
			if (count != result.totalCount()) {
				logWriter.name("exception");
				writeExceptions(logWriter, result, tracker);
			}

			logWriter.endObject();
			logWriter.flush();
			// The JSON writer is closed here, before the Uri is taken, so the data reaches the
			// target; the close in finally covers the failure paths.
			FileUtils.closeQuietly(logWriter);
			// uri is set only after the whole document has been written, so any failure along the
			// way returns null.
			uri = target.uri;
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.e("mipmself", "do data write error.", ex);
			MipmLog.error("mipmself doDataWrite err > ", ex);
		} finally {
			FileUtils.closeQuietly(writer);
		}

		return uri;
	}

	/**
	 * Writes the JSON to <log dir>/<base>.log, zips it to <base>.zip in the same directory, and
	 * deletes the .log only when zipping worked. Returns the zip, or null on any failure.
	 */
	private static File compressLogs(QueryResult result, ProgressTracker tracker) {
		File zipped = null;

		try {
			final String dir = AppInfo.getLogDirPath(AppInfo.getContext());
			String fileName = DateFormatter.baseNameFor(result.entityAt(0).created);
			File logFile = new File(dir, fileName + ".log");
			writeLogFile(result, logFile, tracker);
			
			// compress the log file
			zipped = zipFile(logFile, dir, fileName);
			if (zipped != null) logFile.delete();
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.e("mipmself", "do data compress error.", ex);
			MipmLog.error("mipmself doDataCompress err > ", ex);
		}

		return zipped;
	}
}
