// Stand-in for DanmakuFlameMaster's Bili XML parser: each <d p="seconds,type,size,color,...">text</d> gives one scrolling danmaku.
package master.flame.danmaku.danmaku.parser.android;

import android.text.Html;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiliDanmukuParser extends BaseDanmakuParser {
	private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		Object data = mDataSource == null ? null : mDataSource.data();
		if (data == null) return result;
		Matcher m = ITEM.matcher(data.toString());
		while (m.find()) {
			String[] p = m.group(1).split(",");
			if (p.length < 4) continue;
			// Every item scrolls right to left here and p[1] is never read, unlike the library's
			// Bili parser, which takes the danmaku type from p[1].
			BaseDanmaku d = new BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
			d.time = (long) (Float.parseFloat(p[0]) * 1000);
			d.textSize = Float.parseFloat(p[2]) * (mDisp == null ? 1 : mDisp.getDensity() - 0.6f);
			d.textColor = (int) (0xFF000000 | Long.parseLong(p[3]));
			d.text = Html.fromHtml(m.group(2)).toString();
			result.add(d);
		}
		return result;
	}
}
