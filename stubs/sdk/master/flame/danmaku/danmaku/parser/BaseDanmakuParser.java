// Stand-in for DanmakuFlameMaster's parser base: parses its data source once, when the view asks.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	protected IDisplayer mDisp;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public Danmakus getDanmakus() {
		return parse();
	}

	protected abstract Danmakus parse();
}
