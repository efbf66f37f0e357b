/*
 * Loads short comments for an item and shows them as scrolling danmaku on a DanmakuView. addDanMu
 * prepares the view with an empty parser. Only when the view reports prepared does it start
 * playback and request one page of comments. Each non-empty comment is shortened and turned into a
 * right-to-left danmaku, spaced 500 ms apart. The list then goes to the caller's callback through
 * a Handler on the thread that called addDanMu.
 */
package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuLoad {
    private Context context;

    public DanmuLoad(Context context){
        this.context = context;
        // A null stream gives a parser whose parse returns an empty Danmakus, so the view starts
        // with no danmaku and all content arrives through addDanMu.
        mParser = createParser(null);
    }

    private BaseDanmakuParser mParser;

    // 将list 集合按顺序加入弹幕池
    public void addDanMu(final String itemid, final int page,final DanmakuView danmakuView, final addDanmuCallBack callBack) {
        // The no-argument Handler binds to the current thread's Looper, so addDanMu must be called
        // on a thread that has one, normally the main thread. The callback then runs on that
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<BaseDanmaku> danmakus = (ArrayList<BaseDanmaku>) msg.obj;
                callBack.addDanmu(danmakus, danmakuView);
            }
        };
        // If the view is null, nothing is requested and the callback is never called.
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void prepared() {
                    // Playback starts before the comments arrive, and each danmaku is later timed
                    // from the view's current time.
                    danmakuView.start();
                    // 请求弹幕数据集合
                    HttpHelp.getInstance().getCommentsListShort(itemid, 2, page, new HttpInterface.onCommentGetListener() {
                        @Override
                        public void onGetDone(final List<Comment> list, VolleyError error) {
                            // If there is an error, a null list or an empty page, no message is
                            // sent and the callback is not called.
                            if (list != null &&  list.size()> 0 && error == null) {
                                List<BaseDanmaku> danmakus = new ArrayList<>();
                                int len = list.size();
                                for (int i = 0; i < len; i++) {
                                    String content = getshortContent(list.get(i).getContent());
                                    // Comments with empty content are skipped, but i still counts
                                    // them, so the gap stays in the schedule. For example, if only
                                    // comments 0 and 2 are kept, they appear at 0 ms and 1000 ms.
                                    if (!TextUtils.isEmpty(content)){
                                        danmakus.add(addDanmaku(true, Utils.getContent(content, list.get(i).getReplyNickName()), danmakuView, i));
                                    }
                                }
                                // The list is built on whatever thread the listener runs on, then
                                // passed to the Handler so the callback runs on the Handler's
                                // thread.
                                Message msg = handler.obtainMessage();
                                msg.obj = danmakus;
                                handler.sendMessage(msg);
                            }
                        }
                    },context.getClass().getSimpleName());
                }
            });
            // Calling prepare with the parser leads to the prepared() callback set above.
            danmakuView.prepare(mParser);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Returns null for null or empty content. Text longer than 40 characters is cut to 40 and
     * "..." is added, so a 50-character comment becomes 43 characters.
     */
    private String getshortContent(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)){
            result = content;
            if (result.length() > 40){
                result = result.substring(0, 40) + "...";
            }
        }
        return result;
    }

    // 设置弹幕内容
    private BaseDanmaku addDanmaku(boolean islive, String content, DanmakuView danmakuView, int i) {
        // Returns null if the factory gives no danmaku of this type.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            return null;
        }
        danmaku.text = content;
        danmaku.padding = 10;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        // Timed from the view's current position plus 500 ms for each list index, so index 3
        // appears 1500 ms after now.
        danmaku.time = danmakuView.getCurrentTime() + i * 500;
        if (mParser.getDisplayer() != null) {
            // Scales with screen density: a density of 2.0 gives 20 * 1.4 = 28. Without a
            // displayer a fixed size of 40 is used.
            danmaku.textSize = 20 * (mParser.getDisplayer().getDensity() - 0.6f);
        } else {
            danmaku.textSize = 40;
        }
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;

        return danmaku;
    }

    private BaseDanmakuParser createParser(InputStream stream) {

        // This null-stream branch supplies the empty parser used by the constructor.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
            // A load failure is only printed, and the parser is still built from whatever data
            // source the loader holds.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    // 获取字符串的长度，如果有中文，则每个中文字符计为2位
    public long getLenght(String args) {
        // Counts GB2312 bytes, so "ab中" gives 4. If the charset is unsupported the result stays 0,
        // and a null argument throws.
        long length = 0;
        try {
            byte[] bytes = args.getBytes("GB2312");
            length = bytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Receives the finished list and the same view on the Handler's thread.
     */
    public interface addDanmuCallBack {
        public void addDanmu(List<BaseDanmaku> danmakus, DanmakuView danmakuView);
    }
}
