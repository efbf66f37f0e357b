// Stand-in for DanmakuFlameMaster's DanmakuView: keeps the parsed and added danmaku and scrolls their texts right to left in onDraw.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.List;

public class DanmakuView extends View {
	/** How long one danmaku takes to cross the view. */
	private static final long DURATION = 4000;

	private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DanmakuTimer timer = new DanmakuTimer();
	private DrawHandler.Callback callback;
	private boolean prepared;
	private long startTime = -1;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	/** Takes the parser's danmaku, then reports prepared on the main looper. */
	public void prepare(final BaseDanmakuParser parser) {
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				danmakus.addAll(parser.getDanmakus());
				prepared = true;
				if (callback != null) callback.prepared();
			}
		});
	}

	public boolean isPrepared() {
		return prepared;
	}

	/**
	 * This stub does nothing with the flag, unlike DanmakuFlameMaster, where it switches the
	 * danmaku drawing cache on or off.
	 */
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	public void start() {
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/** Milliseconds since start, 0 before it. */
	public long getCurrentTime() {
		return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
	}

	public void addDanmaku(BaseDanmaku danmaku) {
		danmakus.add(danmaku);
		postInvalidate();
	}

	public void removeAllDanmakus() {
		danmakus.clear();
		postInvalidate();
	}

	public void release() {
		prepared = false;
		startTime = -1;
		danmakus.clear();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (startTime < 0) return;
		long now = getCurrentTime();
		timer.currMillisecond = now;
		if (callback != null) callback.updateTimer(timer);
		boolean more = false;
		for (int i = 0; i < danmakus.size(); i++) {
			BaseDanmaku d = danmakus.get(i);
			long t = now - d.time;
			if (t > DURATION || d.text == null) continue;
			more = true;
			if (t < 0) continue;
			paint.setTextSize(d.textSize);
			paint.setColor(d.textColor);
			paint.setShadowLayer(2, 0, 0, d.textShadowColor);
			float lineHeight = d.textSize + 2 * d.padding;
			int lines = Math.max(1, (int) (getHeight() / lineHeight));
			float x = getWidth() - (getWidth() + paint.measureText(d.text)) * t / DURATION;
			// The row comes from the item's list position (i % lines), so items can overlap here,
			// unlike the library, which places each danmaku in a free row.
			canvas.drawText(d.text, x, d.padding + (i % lines) * lineHeight + d.textSize, paint);
		}
		if (more) postInvalidateOnAnimation();
	}
}
