/*
 * Collects log lines from two logging libraries and from an IoT API client into one text file
 * under the app's files directory, and hands back that file's path for upload. The single shared
 * instance must get start() first: it stores the Context, enables writing and picks the file name,
 * then installs the log sinks. Each sink and each tracker callback formats a timestamped line and
 * calls writeLog, which opens the file on first use and appends the line. toUpload stops writing,
 * flushes and closes the file, and returns its absolute path. Writing stays off until start() is
 * called again, which picks a fresh file name.
 */
package com.fenlenia.lsplat.work;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.log.ILogDispatcher;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * demo log收集
 *
 */

public class LogUpload {
    /**
     * Empty until start() runs; writeLog only opens a file when this is non-empty, so lines
     * arriving before start() are dropped without touching storage.
     */
    private String fileName = "";
    /**
     * Opened lazily by writeLog and closed and set to null by toUpload; null means no file is open
     * yet.
     */
    private BufferedWriter bufferedWriter;
    /**
     * Write gate: start() sets it true and toUpload sets it false. It is volatile and read under
     * lock in writeLog, so a line is not written after toUpload has closed the writer.
     */
    private volatile boolean isShouldWrite = false;
    /**
     * Becomes true once the tracker is registered with the API client. Until then writeLog retries
     * registration on every call.
     */
    private volatile boolean hasSetTrack = false;
    /**
     * Needed by rootPath. toUpload must not run before start(), because rootPath dereferences this
     * field.
     */
    private Context context;
    /**
     * Eagerly created single instance returned by getInstance.
     */
    private final static LogUpload logUpload = new LogUpload();
    /**
     * Guards tracker registration and the write-gate check in writeLog against toUpload closing
     * the writer.
     */
    private static final Object lock = new Object();

    private LogUpload() {
    }

    public static LogUpload getInstance(){
         return logUpload;
    }

    /**
     * A second call only resets the name and the flag. A writer that is still open keeps appending
     * to the previous file, because writeLog opens a new file only when bufferedWriter is null.
     */
    public void start(Context context) {
        this.context = context;
        isShouldWrite = true;
        // The name is "android_" plus the current epoch millis plus ".txt", so each start() gets a
        // distinct file name.
        fileName = "android_" + System.currentTimeMillis() + ".txt";
        //ALog
        ALog.setALogCloud(new IALogCloud() {
            @Override
            public void setLevel(byte level) {

            }

            @Override
            public void d(String tag, String msg) {
                // A new US-locale formatter is created for each message, so the timestamp text is
                // the same whatever the device locale.
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg);
            }

            @Override
            public void i(String tag, String msg) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg);
            }

            @Override
            public void w(String tag, String msg) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg);
            }

            @Override
            public void e(String tag, String msg) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg);
            }

            @Override
            public void e(String tag, String msg, String trackId) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                // The track id is appended after the message, for example "tag:msg:abc123".
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+trackId);
            }

            @Override
            public void e(String tag, String msg, Exception e) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg);
            }

            @Override
            public void d(String tag, String msg, boolean forceCloud) {
                // The boolean is appended as text, so a forced call produces a line ending in
                // ":true".
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+forceCloud);
            }

            @Override
            public void i(String tag, String msg, boolean forceCloud) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+forceCloud);

            }

            @Override
            public void w(String tag, String msg, boolean forceCloud) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+forceCloud);
            }

            @Override
            public void e(String tag, String msg, boolean forceCloud) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+forceCloud);
            }

            @Override
            public void e(String tag, String msg, String trackId, boolean forceCloud) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+trackId+":"+forceCloud);
            }

            @Override
            public void e(String tag, String msg, Exception e, boolean forceCloud) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+tag + ":" + msg+":"+forceCloud);
            }

            @Override
            public void configCloudLog(String serverUrl, String userId, String productKey, String deviceName) {
                // Instead of configuring anything, the four parameters are written as a single
                // colon-separated log line.
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+serverUrl + ":" + userId+":"+productKey+":"+deviceName);
            }
        });
        // Second sink, for the link SDK's own logger. Its lines put the numeric level before the
        // tag, as "level:tag:msg".
        com.aliyun.alink.linksdk.tools.ALog.setLogDispatcher(new ILogDispatcher() {
            @Override
            public void log(int level, String tag, String msg) {
                String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                        System.currentTimeMillis()));
                writeLog(sTimeFormat+"  "+level + ":" + tag+":"+msg);
            }
        });
    }

    /**
     * Registers the request tracker only when the API client instance exists. If registration
     * throws, hasSetTrack stays false, so the next writeLog call tries again.
     */
    public void setTracker() {
        if (IoTAPIClientImpl.getInstance() != null) {
            try {
                IoTAPIClientImpl.getInstance().registerTracker(tracker);
                hasSetTrack = true;
            } catch (Exception e) {
                hasSetTrack = false;
            }
        }
    }

    /**
     * Prefers the app-specific external files directory. If that lookup throws, for example
     * because getExternalFilesDir returned null, it falls back to internal storage. writeLog and
     * toUpload both call this, so the returned path matches the written file as long as storage
     * availability does not change between the two calls.
     */
    private String rootPath() {
        String path;
        try {
            path = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Holds both the instance monitor and lock. Tracker registration is attempted before the write
     * gate is checked, so it happens even while writing is disabled.
     */
    private synchronized void writeLog(String msg) {
        synchronized (lock) {
            if (!hasSetTrack) {
                setTracker();
            }
            if (!isShouldWrite) {
                return;
            }
        }
        // Opening only when no writer exists means the first line after start() creates the file.
        // FileOutputStream without append truncates any existing file with the same name. If
        // opening fails, the line is dropped and the next call tries again.
        if (bufferedWriter == null && !TextUtils.isEmpty(fileName)) {
            String root = rootPath();
            File file = new File(root, fileName);
            try {
                // The writer uses the platform default charset.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
                bufferedWriter = new BufferedWriter(writer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Lines are buffered and not flushed here; they reach the file when the buffer fills or
        // when toUpload flushes.
        if (bufferedWriter != null) {
            try {
                bufferedWriter.write(msg);
                bufferedWriter.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Logs the API client's request lifecycle: a send, a failure or a response. The plain
     * callbacks read the IoTRequest directly, and the raw ones read it through the wrapper's
     * request field. Each callback writes one "time  host:path:params" line plus any extra detail.
     */
    private Tracker tracker = new Tracker() {
        @Override
        public void onSend(IoTRequest request) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            String host = request.getHost();
            String path = request.getPath();
            String param = String.valueOf(request.getParams());
            writeLog(sTimeFormat+"  "+host + ":" + path+":"+param);
        }

        @Override
        public void onFailure(IoTRequest request, Exception e) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            StringBuilder message = new StringBuilder();
            // StringBuilder.append(Object) writes "null" for null params. The exception message is
            // added only when an exception is given.
            message.append(sTimeFormat).append("  ").append(request.getHost()).append(':').append(request.getPath()).append(':').append(request.getParams());
            if (e != null) {
                message.append(':').append(e.getMessage());
            }
            writeLog(message.toString());
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse response) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            StringBuilder message = new StringBuilder();
            message.append(sTimeFormat).append("  ").append(request.getHost()).append(':').append(request.getPath()).append(':').append(request.getParams()).append(':');
            // Response data is preferred; the response message is logged only when there is no
            // data.
            if (response.getData() != null) {
                message.append(response.getData().toString());
            } else {
                message.append(response.getMessage());
            }
            writeLog(message.toString());
        }

        @Override
        public void onRealSend(IoTRequestWrapper requestWrapper) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            String host = requestWrapper.request.getHost();
            String path = requestWrapper.request.getPath();
            String param = String.valueOf(requestWrapper.request.getParams());
            writeLog(sTimeFormat+"  "+host + ":" + path+":"+param);
        }

        @Override
        public void onRawFailure(IoTRequestWrapper requestWrapper, Exception e) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            StringBuilder message = new StringBuilder();
            message.append(sTimeFormat).append("  ").append(requestWrapper.request.getHost()).append(':').append(requestWrapper.request.getPath()).append(':').append(requestWrapper.request.getParams());
            if (e != null) {
                message.append(':').append(e.getMessage());
            }
            writeLog(message.toString());
        }

        @Override
        public void onRawResponse(IoTRequestWrapper requestWrapper, IoTResponse response) {
            String sTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(
                    System.currentTimeMillis()));
            StringBuilder message = new StringBuilder();
            message.append(sTimeFormat).append("  ").append(requestWrapper.request.getHost()).append(':').append(requestWrapper.request.getPath()).append(':').append(requestWrapper.request.getParams()).append(':');
            if (response.getData() != null) {
                message.append(response.getData().toString());
            } else {
                message.append(response.getMessage());
            }
            writeLog(message.toString());
        }
    };


    /**
     * Closing under lock after turning off the gate keeps writeLog from writing to a closed
     * stream. Flush and close errors are swallowed, so a path is always returned, even when
     * nothing was ever written and the file does not exist.
     */
    public synchronized String toUpload() {
        synchronized (lock) {
            isShouldWrite = false;
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                } catch (Exception e) {
                }
                try {
                    bufferedWriter.close();
                } catch (Exception e) {

                }
            }
            // Cleared even if close failed, so that after a new start() writeLog opens a new file
            // instead of reusing this stream.
            bufferedWriter = null;
        }
        // Built from the current fileName, so it names the file of the latest start() call.
        String path = rootPath();
        File file = new File(path, fileName);
        return file.getAbsolutePath();
    }
}
