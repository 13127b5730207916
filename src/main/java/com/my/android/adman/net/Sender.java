/*
 * Sends requests to the AdMan server with GET. Building a URL needs a context, so requests that
 * arrive before any context wait in PENDING. The first call that brings a context then sends them
 * all in arrival order. Each URL is built on the caller's thread and fetched on one background
 * thread, so fetches run one at a time in order. Each result is handed back on the main thread:
 * first onResult, then the request's execute listener.
 */
package com.my.android.adman.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.android.adman.Tracer;
import com.my.evolution.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the AdMan server, in order, off the main thread.
 */
public final class Sender {

    /**
     * A single worker, so one request runs at a time, in the order sent.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The last context given, for requests sent without one.
     */
    private static Context lastContext;

    /**
     * Requests that came before any context was given, in the order they came.
     */
    private static final List<Request> PENDING = new ArrayList<>();

    private Sender() {
    }

    /**
     * Sends a GET request; its execute listener gets the result on the main thread.
     * 
     * @param request request
     * @param context current context; while none was given yet, the request waits for one
     */
    public static synchronized void addRequest(final Request request, final Context context) {
        if (context != null) {
            // The application context is kept, so no Activity is held by this static field.
            lastContext = context.getApplicationContext();
        }
        // Every request goes through PENDING, so earlier waiting ones go out first. For example,
        // two requests without a context wait, and a third with one sends all three in order.
        PENDING.add(request);
        if (lastContext == null) {
            Tracer.d("no context yet, request kept");
            return;
        }
        for (final Request pending : PENDING) {
            send(pending);
        }
        PENDING.clear();
    }

    private static void send(final Request request) {
        // Built here on the caller's thread, so addParams (device params, installed packages) runs
        // before the fetch.
        final String path = request.getUrl(lastContext);
        // Relative paths get the base url from resources. Full urls, such as click links, are used
        // as they are.
        final String url = path.contains("://") ? path : lastContext.getString(R.string.adman_url) + path;
        Tracer.d("GET " + url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String body = null;
                String error = null;
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final int code = connection.getResponseCode();
                    // Only 2xx counts as success, and only then is the body read.
                    success = code >= 200 && code < 300;
                    if (success) {
                        body = read(connection.getInputStream());
                    } else {
                        error = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (final IOException e) {
                    // Covers failures both in connecting and in reading the body.
                    success = false;
                    error = e.toString();
                }
                if (!success) {
                    Tracer.d("failed " + url + ": " + error);
                }
                // Posted after success and after failure alike, so a waiting listener, such as the
                // pool's load, is always answered.
                post(request, success, body, error);
            }
        });
    }

    private static void post(final Request request, final boolean success, final String body, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onResult runs before the listener, so getters like AdRequest.getDb are ready
                // when the listener reads them.
                request.onResult(success, body, error);
                final Request.ExecuteListener listener = request.getExecuteListener();
                if (listener != null) {
                    listener.onExecute(request);
                }
            }
        });
    }

    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever the response headers say.
        return out.toString("UTF-8");
    }
}
