// Stand-in for the Aliyun player SDK (com.aliyun.player, not served): a player that decodes
// and draws nothing but keeps a play position running over time, with Aliyun's states
// (IPlayer.idle .. IPlayer.error) and progress reports.
//
// - setDataSource: stops whatever plays, state initalized.
// - prepare: finishes on the main looper (a posted task): state prepared, then a BufferedPosition
//   report of the whole length (nothing is fetched). A source with no uri gives state error.
//   The length is the uri's query parameter "duration" in seconds (e.g. ...mp4?duration=90),
//   else DEFAULT_DURATION_MS (60 s).
// - start: state started; every TICK_MS (500 ms) on the main looper the position advances by the
//   time passed times speed and is reported as CurrentPosition; at the length, state completion.
//   start while preparing plays once prepared; start after completion plays again from 0.
// - pause / stop (position back to 0) / reset (back to idle, source dropped) / release (nothing
//   is reported afterwards). seekTo moves the position (clamped to the length) and reports it.
// Listeners are called on the main thread. Under Robolectric the main looper is paused: advance
// it (ShadowLooper.idleFor / idle) to see prepare finish and time pass.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

import java.util.Collections;

public class AliPlayer implements IPlayer {
    public static final long DEFAULT_DURATION_MS = 60_000L;
    public static final long TICK_MS = 500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnStateChangedListener mOnStateChangedListener;
    private OnInfoListener mOnInfoListener;

    private int mState = idle;
    private boolean mPreparing;
    private boolean mStartWhenPrepared;
    private boolean mReleased;

    private UrlSource mSource;
    private MediaInfo mMediaInfo;
    private long mDurationMs;
    private long mPositionMs;
    private long mLastTickUptime;
    private float mSpeed = 1f;

    private SurfaceHolder mDisplay;
    private ScaleMode mScaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private CacheConfig mCacheConfig;

    private final Runnable mPrepareTask = new Runnable() {
        @Override
        public void run() {
            mPreparing = false;
            String uri = mSource != null ? mSource.getUri() : null;
            if (uri == null || uri.isEmpty()) {
                mStartWhenPrepared = false;
                setState(error);
                return;
            }
            mDurationMs = durationOf(uri);
            // The track list holds one track built from the uri alone, whereas the Aliyun SDK
            // fills MediaInfo from the tracks of the stream it has opened.
            mMediaInfo = new MediaInfo(Collections.singletonList(new TrackInfo(0, uri)));
            mPositionMs = 0;
            setState(prepared);
            report(InfoCode.BufferedPosition, mDurationMs);
            if (mStartWhenPrepared) {
                mStartWhenPrepared = false;
                play();
            }
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (mPositionMs >= mDurationMs) {
                mPositionMs = mDurationMs;
                report(InfoCode.CurrentPosition, mPositionMs);
                setState(completion);
            } else {
                report(InfoCode.CurrentPosition, mPositionMs);
                // a listener may have paused or stopped the player meanwhile
                if (mState == started) {
                    mHandler.postDelayed(this, TICK_MS);
                }
            }
        }
    };

    AliPlayer() {
    }

    public void setDisplay(SurfaceHolder holder) {
        // Nothing is decoded, so nothing is drawn into it.
        mDisplay = holder;
    }

    public void redraw() {
        // Nothing is decoded, so there is no picture to draw again.
    }

    public void setDataSource(UrlSource source) {
        if (mReleased) {
            return;
        }
        cancelTasks();
        mSource = source;
        mMediaInfo = null;
        mPositionMs = 0;
        setState(initalized);
    }

    /**
     * The config is only kept and nothing is ever cached, whereas the Aliyun SDK, with caching
     * enabled, stores played media on the device.
     */
    public void setCacheConfig(CacheConfig config) {
        mCacheConfig = config;
    }

    public void prepare() {
        if (mReleased || mPreparing) {
            return;
        }
        if (mState != idle && mState != initalized && mState != stopped && mState != error) {
            return;
        }
        mPreparing = true;
        mHandler.post(mPrepareTask);
    }

    public void start() {
        if (mReleased) {
            return;
        }
        if (mPreparing) {
            mStartWhenPrepared = true;
            return;
        }
        if (mState == prepared || mState == paused || mState == completion) {
            if (mPositionMs >= mDurationMs) {
                mPositionMs = 0;
            }
            play();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mState == started) {
            advance();
            mHandler.removeCallbacks(mTick);
            setState(paused);
        }
    }

    public void stop() {
        if (mPreparing || mState == prepared || mState == started || mState == paused || mState == completion) {
            cancelTasks();
            mPositionMs = 0;
            setState(stopped);
        }
    }

    public void reset() {
        if (mReleased) {
            return;
        }
        cancelTasks();
        mSource = null;
        mMediaInfo = null;
        mPositionMs = 0;
        mDurationMs = 0;
        setState(idle);
    }

    public void release() {
        cancelTasks();
        mOnStateChangedListener = null;
        mOnInfoListener = null;
        mDisplay = null;
        mReleased = true;
    }

    public void seekTo(long position) {
        if (mState != prepared && mState != started && mState != paused && mState != completion) {
            return;
        }
        if (mState == started) {
            advance();
        }
        mPositionMs = Math.max(0, Math.min(position, mDurationMs));
        report(InfoCode.CurrentPosition, mPositionMs);
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        if (mState == started) {
            advance();
        }
        mSpeed = speed;
    }

    /**
     * The mode is only stored, since nothing is drawn, whereas in the Aliyun SDK it sets how the
     * picture is fitted into the display view.
     */
    public void setScaleMode(ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    /** Null until prepared. */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void play() {
        mLastTickUptime = SystemClock.uptimeMillis();
        setState(started);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        mPositionMs += (long) ((now - mLastTickUptime) * mSpeed);
        mLastTickUptime = now;
    }

    private void cancelTasks() {
        mHandler.removeCallbacks(mPrepareTask);
        mHandler.removeCallbacks(mTick);
        mPreparing = false;
        mStartWhenPrepared = false;
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    private void report(InfoCode code, long value) {
        if (mOnInfoListener != null) {
            InfoBean bean = new InfoBean();
            bean.setCode(code);
            bean.setExtraValue(value);
            mOnInfoListener.onInfo(bean);
        }
    }

    /** The uri's "duration" query parameter (seconds) in ms, else DEFAULT_DURATION_MS. */
    private static long durationOf(String uri) {
        int query = uri.indexOf('?');
        if (query < 0) {
            return DEFAULT_DURATION_MS;
        }
        int fragment = uri.indexOf('#', query);
        String params = fragment < 0 ? uri.substring(query + 1) : uri.substring(query + 1, fragment);
        for (String param : params.split("&")) {
            if (param.startsWith("duration=")) {
                try {
                    long ms = (long) (Double.parseDouble(param.substring("duration=".length())) * 1000);
                    if (ms > 0) {
                        return ms;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number: the default length applies
                }
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
