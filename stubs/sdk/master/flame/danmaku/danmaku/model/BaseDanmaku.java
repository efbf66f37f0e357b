// Stand-in for DanmakuFlameMaster's danmaku item: the fields the app sets.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public String text;
	public int padding;
	public int priority;
	public boolean isLive;
	/** Start time in ms on the view's clock. */
	public long time;
	public float textSize;
	public int textColor;
	public int textShadowColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
