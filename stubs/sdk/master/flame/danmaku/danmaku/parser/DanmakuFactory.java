// Stand-in for DanmakuFlameMaster's danmaku factory: only right-to-left scrolling danmaku.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
	public static BaseDanmaku createDanmaku(int type) {
		return type == BaseDanmaku.TYPE_SCROLL_RL ? new BaseDanmaku(type) : null;
	}
}
