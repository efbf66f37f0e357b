// Stand-in for DanmakuFlameMaster's display metrics.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	float getDensity();
}
