/*
 * Builds a full-screen layout of a video surface with a subtitle line along its bottom, then loads
 * the player asynchronously and starts it once prepared, unless a pause came first. mPrepared and
 * mPaused together decide whether pause and resume may touch the player. A self-reposting runnable
 * on the main looper refreshes the subtitle while playback runs. onStop ends that loop and
 * releases the player, which ends its use.
 */
package com.my.evolution;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import global.utility.ZipFileContentProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Full-screen video. The file comes from the APK's assets with a single APK, else from the patch
 * expansion file through ZipFileContentProvider. While playing, the subtitle whose [timeBegin,
 * timeEnd] (seconds) holds the position is shown. Completion, a playback error and a cancel all
 * end it through the completion listener.
 */
public class VideoDialog extends Dialog implements SurfaceHolder.Callback
{
	private static final String                 TAG = "VideoDialog";
	private static final int                    SUBTITLE_PERIOD_MS = 250;

	private MediaPlayer                         mPlayer = new MediaPlayer();
	private MediaPlayer.OnCompletionListener    mListener;
	/**
	 * Raw map whose values are HashMaps with Integer "timeBegin" and "timeEnd" in seconds and a
	 * String "text"; other value types fail with ClassCastException in updateSubtitle. Null means
	 * no subtitles.
	 */
	private TreeMap                             mSubtitles;
	private TextView                            mSubtitleView;
	private Handler                             mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only from onPrepared; until then pause and resume change mPaused without calling the
	 * player, which would be in the wrong state before preparation.
	 */
	private boolean                             mPrepared = false;
	private boolean                             mPaused = false;
	private Runnable                            mSubtitleUpdate = new Runnable()
	{
		public void run()
		{
			updateSubtitle();
			// Reposts itself every 250 ms; only removeCallbacks stops the chain.
			mHandler.postDelayed(this, SUBTITLE_PERIOD_MS);
		}
	};

	public VideoDialog(Activity activity,
						MediaPlayer.OnCompletionListener listener,
						boolean useSingleApk,
						final String fileName,
						TreeMap subtitles,
						int screenRotation)
	{
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mListener = listener;
		mSubtitles = subtitles;
		
		FrameLayout         layout = new FrameLayout(activity);
		SurfaceView         surface = new SurfaceView(activity);
		
		mSubtitleView = new TextView(activity);
		mSubtitleView.setTextColor(Color.WHITE);
		mSubtitleView.setTextSize(20);
		mSubtitleView.setGravity(Gravity.CENTER);
		mSubtitleView.setShadowLayer(3, 1, 1, Color.BLACK);
		layout.addView(surface, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(mSubtitleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		setContentView(layout);
		surface.getHolder().addCallback(this);
		
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				mListener.onCompletion(mPlayer);
			}
		});
		mPlayer.setOnCompletionListener(listener);
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Log.e(TAG, "playback error " + what + ", " + extra + ": " + fileName);
				mListener.onCompletion(mp);
				// Returning true tells MediaPlayer the error was handled, so it does not also call
				// the completion listener and the caller is told only once.
				return true;
			}
		});
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				mPrepared = true;
				// A pause that arrives while preparing wins: playback then waits for
				// resumeVideoPlayback.
				if (!mPaused)
				{
					startPlayback();
				}
			}
		});
		try
		{
			if (useSingleApk)
			{
				AssetFileDescriptor     fd = activity.getAssets().openFd(fileName);
				
				mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// MediaPlayer allows closing the descriptor once setDataSource has returned.
				fd.close();
			}
			else
			{
				// This path goes through the provider's content URI, so
				// ZipFileContentProvider.packageName must already be set.
				mPlayer.setDataSource(activity, ZipFileContentProvider.getUri(fileName));
			}
			mPlayer.prepareAsync();
		}
		catch (IOException ex)
		{
			// Told after show, so the caller's dialog is there to remove.
			Log.e(TAG, "cannot open " + fileName + ": " + ex);
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mListener.onCompletion(mPlayer);
				}
			});
		}
	}

	private void startPlayback()
	{
		mPlayer.start();
		// Removing first keeps a single update chain; posting again without it would run two loops
		// at once.
		mHandler.removeCallbacks(mSubtitleUpdate);
		mHandler.post(mSubtitleUpdate);
	}

	private void updateSubtitle()
	{
		String          text = "";
		
		if (mSubtitles != null)
		{
			double      position = mPlayer.getCurrentPosition() / 1000.0;
			
			// Every entry is checked and the last match in key order wins. At getCurrentPosition
			// 12345 ms the position is 12.345, which an entry with timeBegin 12 and timeEnd 15
			// shows, but one ending at 12 does not.
			for (Object value : mSubtitles.values())
			{
				HashMap subtitle = (HashMap)value;
				
				if ((Integer)subtitle.get("timeBegin") <= position && position <= (Integer)subtitle.get("timeEnd"))
				{
					text = (String)subtitle.get("text");
				}
			}
		}
		// An empty string clears the line between subtitles.
		mSubtitleView.setText(text);
	}

	public void pauseVideoPlayback()
	{
		mPaused = true;
		mHandler.removeCallbacks(mSubtitleUpdate);
		if (mPrepared)
		{
			mPlayer.pause();
		}
	}

	public void resumeVideoPlayback()
	{
		mPaused = false;
		if (mPrepared)
		{
			startPlayback();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The null token removes every pending runnable, the subtitle loop and a queued
		// open-failure notice alike, before the player is released.
		mHandler.removeCallbacksAndMessages(null);
		mPlayer.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The player draws only while the surface exists; surfaceDestroyed detaches it when the
		// surface goes away.
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mPlayer.setDisplay(null);
	}
}
