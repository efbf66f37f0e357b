/*
 * Shows the signed-in user's level page. onCreate binds the views, fills in the nickname and
 * background, then asks the server for the user's level data. The response is parsed into a Level
 * and merged into the same Level object the icon adapter holds, so resetting the adapter redraws
 * the level strip. The same data then fills the daily task counters and the progress bar. initView
 * must run before initLevel, because the response callback writes to the views and the adapter
 * that initView creates.
 */
package com.evsara.zhongcaomei.index.userpage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.userpage.adapter.LevelIconAdapter;
import com.evsara.zhongcaomei.index.userpage.widget.LevelScrollView;
import com.evsara.zhongcaomei.model.Level;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class LevelActivity extends BaseActivity {
    public static final String TAG = LevelActivity.class.getSimpleName();
    private TextView lvlTxt, empTxt, empnumTxt, nameTxt;
    private ImageView progressImg;
    private SimpleDraweeView mBg;
    private LinearLayout shareArea, commentArea, buyArea, likeArea, signArea, digestArea;
    private TextView shareNumTxt, commentNumTxt, buyNumTxt, likeNumTxt, signNumTxt, digestNumTxt;
    /**
     * Created empty and shared by reference with LevelIconAdapter. The response is merged into
     * this object with addLevel rather than replacing it, so the adapter sees the new data.
     */
    private Level level = new Level();
    private LevelScrollView iconList;
    private LevelIconAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        initView();
        initLevel();
    }

    private void initView() {
        lvlTxt=(TextView)findViewById(R.id.level_lvl_txt) ;
        progressImg=(ImageView)findViewById(R.id.level_progress_img) ;
        empTxt=(TextView)findViewById(R.id.level_emp_txt) ;
        nameTxt=(TextView) findViewById(R.id.level_name_txt);
        // Assumes UserContext already holds a current user; every user field on this page is read
        // from it.
        nameTxt.setText(UserContext.getInstance().getCurrentUser().getNickname());
        empnumTxt=(TextView)findViewById(R.id.level_empnum_txt) ;

        shareArea=(LinearLayout) findViewById(R.id.level_share_area) ;
        commentArea=(LinearLayout)findViewById(R.id.level_comment_area) ;
        buyArea=(LinearLayout)findViewById(R.id.level_buy_area) ;
        likeArea=(LinearLayout)findViewById(R.id.level_like_area) ;
        signArea=(LinearLayout)findViewById(R.id.level_sign_area) ;
        digestArea=(LinearLayout)findViewById(R.id.level_digest_area) ;

        shareNumTxt=(TextView)findViewById(R.id.level_share_num) ;
        commentNumTxt=(TextView)findViewById(R.id.level_comment_num) ;
        buyNumTxt=(TextView)findViewById(R.id.level_buy_num) ;
        likeNumTxt=(TextView)findViewById(R.id.level_like_num) ;
        signNumTxt=(TextView)findViewById(R.id.level_share_num) ;
        digestNumTxt=(TextView)findViewById(R.id.level_digest_num) ;
        ImageView rulebutton=(ImageView)findViewById(R.id.level_rule);
        rulebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //start new activity Shuoming
                Intent intent =new Intent();
                intent.setClass(LevelActivity.this,Jifen_Shuoming_Activity.class);
                startActivity(intent);
            }
        });


        iconList = (LevelScrollView) findViewById(R.id.level_icon_list);
        adapter = new LevelIconAdapter(this, level);
        iconList.setHorizontalScrollBarEnabled(false);

        // A tapped icon reports its adapter position, taken from the view tag set in
        // onBindViewHolder. The strip then scrolls to that position.
        adapter.setOnClickListener(new LevelIconAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                iconList.smoothScrollToByPosition(position);
            }
        });
        iconList.setAdapter(adapter);

        mBg = (SimpleDraweeView) findViewById(R.id.level_bg);
        mBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A non-blank background key is loaded from QINIUSERVER with the QINIUBLUR(10, 15) suffix
        // appended. A null, empty or whitespace-only key falls back to the bundled default image.
        if (UserContext.getInstance().getCurrentUser().getBackground() != null
                && !UserContext.getInstance().getCurrentUser().getBackground().trim().equals("")) {
            mBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + UserContext.getInstance().getCurrentUser().getBackground() + InterfaceUri.QINIUBLUR(10, 15)));
        } else {
            mBg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.morenbeijing));
        }

        View finish = findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initLevel() {
        // GET request keyed by the current user's id.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, InterfaceUri.getLevel(UserContext.getInstance().getCurrentUser().getId()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is turned back into text and parsed by fastjson into Level. A null
                // parse result leaves the page unchanged.
                Level lv = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), Level.class);
                if (lv != null) {
                    level.addLevel(lv);
                    // Setting the adapter again makes the strip rebuild with the new level count
                    // and current level.
                    iconList.setAdapter(adapter);
                    setArea(lv);
                    setLv(lv);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The tag lets requests from this screen be cancelled as a group through the shared queue.
        request.setTag(TAG);
        UserContext.getInstance().getmRequestQueue().add(request);
    }
    /**
     * Each daily entry's type label picks one counter and writes it as "count / total", for
     * example "2 / 5". Types matching no case are ignored, and counters with no entry keep their
     * layout text.
     */
    private void setArea(Level lv) {
        for (Level.DailysBean daily : lv.getDailys()) {
            switch (daily.getType()) {
                case "发帖":
                    shareNumTxt.setText(String.format("%s / %s", String.valueOf(daily.getCount()), String.valueOf(daily.getTotal())));
                    break;
                case "点赞":
                    likeNumTxt.setText(String.format("%s / %s", String.valueOf(daily.getCount()), String.valueOf(daily.getTotal())));
                    break;
                case "回复":
                    commentNumTxt.setText(String.format("%s / %s", String.valueOf(daily.getCount()), String.valueOf(daily.getTotal())));
                    break;
                case "分享":
                    buyNumTxt.setText(String.format("%s / %s", String.valueOf(daily.getCount()), String.valueOf(daily.getTotal())));
                    break;
            }
        }
    }

    /**
     * lvs holds one experience threshold per level. The next index is lv + 1, clamped to the last
     * index. userEmp is the experience still needed, and total is the width of the current band.
     * Example: lvs [0, 100, 300], lv 1, exp 200 gives userEmp 300-200=100, total 300-100=200, and
     * pro (200-100)*50/200=25 dp. With fewer than two thresholds nothing is updated.
     */
    private void setLv(Level lv) {
        List<Integer> lvs = lv.getLvs();
        if (lvs.size() >= 2) {
            int userEmp = lvs.get(lv.getLv() >= lvs.size() - 1 ? lvs.size() - 1 : lv.getLv() + 1) - lv.getExp();
            int total = lvs.get(lv.getLv() >= lvs.size() - 1 ? lvs.size() - 1 : lv.getLv() + 1) - lvs.get(lv.getLv() >= lvs.size() - 1 ? lvs.size() - 1 : lv.getLv());
            // Default bar width of 50 dp. It stays at 50 when userEmp is negative, or when total
            // is 0, as happens on the last level where both indices clamp to the same entry.
            int pro = 50;
            if (userEmp >= 0) {
                if (total != 0) {
                    pro = (total - userEmp) * 50 / total;
                }
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressImg.getLayoutParams();
            // Values below 6 dp are raised to 6, so the bar stays visible even with no progress.
            params.width = Utils.dip2px(this, pro < 6 ? 6 : pro);
            progressImg.setLayoutParams(params);
            // When experience already exceeds the next threshold, both labels show 0. Otherwise
            // this label shows the band size and empnumTxt shows the remaining amount.
            empTxt.setText(String.valueOf(userEmp < 0 ? 0 : total));
            lvlTxt.setText(String.format("LV%s", lv.getLv()));
            empnumTxt.setText(String.valueOf(userEmp >= 0 ? userEmp : 0));
        }
    }
}
