// Stand-in for DanmakuFlameMaster's parser input.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
	T data();
}
