// Stand-in for DanmakuFlameMaster's danmaku collection.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;

public class Danmakus extends ArrayList<BaseDanmaku> {
}
