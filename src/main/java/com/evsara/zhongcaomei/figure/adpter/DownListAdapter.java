/*
 * Binds a list of FigureMain items to rows that show two images, a title, a brand name and a
 * download control, and keeps that control in step with each download. getView builds each row,
 * records its progress bar, download button and done button in three maps keyed by figure id, and
 * picks which one shows from the item's downState (0 or unknown: download button, 1: progress bar,
 * 2: done button). A tap on the download button checks login and network, then starts
 * DownloadService with a Figure built from the item. Progress reports enter through setProgress,
 * are queued on mHandler, and update both the mapped views and the item's downState, so a later
 * redraw shows the same state.
 */
package com.evsara.zhongcaomei.figure.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.figure.tool.DownloadService;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.model.FigureMain;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  DownListAdapter extends BaseAdapter
{
    public DownListAdapter(Context context, List<FigureMain> figures,AutoListViewThemeNew listView)
    {
        this.context = context;
        // The list is kept by reference; the handler writes downState into these same objects.
        this.figures = figures;
        this.listView = listView;
        int mwidth = XmlHelp.getInstance(context).getScreenSize()[0];
        if(mwidth<100)
        {
            mwidth = 800;
        }
        // qiniutail is a query suffix added to each background URL, asking for the screen width
        // and the pixel height of 157 dp, as jpg; a reported width under 100 is replaced by 800,
        // so a width of 50 gives a suffix starting ?imageView2/1/w/800/h/.
        qiniutail = "?imageView2/1/w/"+mwidth+"/h/"+Utils.dip2px(context,157) +"/format/jpg";
    }

    /**
     * Set to true when a download is started from any row, on the confirmed or the direct path;
     * nothing in this class sets it back to false.
     */
    private boolean hasDown = false;

    public boolean isHasDown()
    {
        return hasDown;
    }

    /**
     * Replaces the list and redraws; the view maps are not cleared, so entries for ids no longer
     * listed stay until a row with that id is drawn again.
     */
    public void setFigures(List<FigureMain> figures)
    {
        this.figures = figures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return figures != null && figures.size() != 0 ? figures.size() : 0;
    }

    public List<FigureMain> getFigures()
    {
        return figures;
    }

    /**
     * Each map holds the last view bound for a figure id, because getView overwrites the entry
     * every time it draws that figure; progress messages are applied to those views.
     */
    private Map<Integer, ProgressBar> ProgressBars = new HashMap();

    private Map<Integer, ImageView> DownButtons = new HashMap();

    private Map<Integer, ImageView> OkButtons = new HashMap();

    /**
     * obj holds the figure id and arg1 the progress. what 1 updates progress; what 2 and 3 bring
     * back the download button and reset the figure's state. Ids without bound views are dropped.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // obj must be the Integer figure id that setProgress stores.
            int fid = (Integer)msg.obj;

            ProgressBar bar = ProgressBars.get(fid);
            ImageView button = DownButtons.get(fid);
            ImageView okbutton = OkButtons.get(fid);
            if (bar == null || button == null)
            {
                return;
            }
            switch (msg.what)
            {
                // Any progress report hides the download and done buttons and shows the bar.
                case 1:
                    // 更新进度
                    int progress = msg.arg1;
                    bar.setProgress(progress);
                    bar.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    okbutton.setVisibility(View.GONE);
                    // 未到100时标记为下载中,到100时隐藏进度条并显示完成按钮
                    if (progress != 100)
                    {
                        int len = figures.size();
                        for (int i = 0; i < len; i++)
                        {
                            if(fid==figures.get(i).getId())figures.get(i).setDownState(1);
                        }
                    }
                    // Completion also needs the bar to report its maximum after setProgress(100);
                    // with a max of 100 the bar is hidden, the done button shown and the item set
                    // to 2.
                    if (progress == 100 && bar.getProgress() == bar.getMax() && button != null)
                    {
                        bar.setVisibility(View.GONE);
                        okbutton.setVisibility(View.VISIBLE);
                        int len = figures.size();
                        for (int i = 0; i < len; i++)
                        {
                            if(fid==figures.get(i).getId())figures.get(i).setDownState(2);
                        }
                    }
                    break;
                case 2:
                case 3:
                    // 将进度条隐藏,按钮显示; the figure is marked not downloaded, so a redraw offers it again
                    if (bar != null && button != null)
                    {
                        // The done button's visibility is left as it was.
                        bar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < figures.size(); i++)
                    {
                        if(fid==figures.get(i).getId())figures.get(i).setDownState(0);
                    }
                    break;
            }

        }
    };

    /**
     * Builds a Message holding what, the figure id and the progress and queues it on mHandler, so
     * views are only touched on the looper thread that built the adapter, whichever thread calls
     * this. For example setProgress(7, 100, 1) marks figure 7 done if a row for it has been drawn.
     */
    public void setProgress(int fid, int progress, int what)
    {
        Message message = Message.obtain();
        message.what = what;
        message.obj = fid;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    @Override
    public Object getItem(int i)
    {
        // The size check only covers an empty list; for a non-empty list i must still be a valid
        // index.
        return figures != null && figures.size() != 0 ? figures.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Reassigned on every getView call; each row's click listener captures currentItem, not this
     * field.
     */
    private ViewHolder holder;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final FigureMain currentItem = figures.get(i);
        holder = new ViewHolder();
        // Every call inflates a new row and ignores convertView, so the maps point at freshly
        // built views for the ids just drawn.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_figure_list, null);
        holder.bgPic = (SimpleDraweeView)convertView.findViewById(R.id.item_figure_list_mainpic);
        holder.headerPic = (SimpleDraweeView)convertView.findViewById(R.id.item_figure_list_headpic);
        holder.maskView = (TextView)convertView.findViewById(R.id.item_figure_mask);
        holder.sold = (ImageView)convertView.findViewById(R.id.item_figure_list_fanshou);
        holder.title = (TextView)convertView.findViewById(R.id.item_figure_list_mainname);
        holder.detail = (TextView)convertView.findViewById(R.id.item_figure_list_memo);
        holder.downButton = (ImageView)convertView.findViewById(R.id.item_figure_list_xiazai);
        holder.okbutton = (ImageView)convertView.findViewById(R.id.item_figure_list_wancheng);
        holder.progressBar = (ProgressBar)convertView.findViewById(R.id.item_figure_list_progressbar);

        // The background URL gets the size suffix built in the constructor, the header URL a
        // suffix from InterfaceUri.QINIUHEADIMG for 70 dp in pixels.
        String bgurl = currentItem.getBackground()+qiniutail;
        holder.bgPic.setImageURI(Uri.parse(bgurl));
        String headerurl = currentItem.getHeader()+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context,70));
        holder.headerPic.setImageURI(Uri.parse(headerurl));

        holder.title.setText(currentItem.getTitle());
        holder.detail.setText(currentItem.getBrandName());
        // The progress bar's tag is the figure id, so the click handler can find it again through
        // listView.findViewWithTag.
        holder.progressBar.setTag(currentItem.getId());
        DownButtons.put(currentItem.getId(), holder.downButton);
        OkButtons.put(currentItem.getId(), holder.okbutton);
        ProgressBars.put(currentItem.getId(), holder.progressBar);

        // A shop value that is null, empty or the text "null" hides the sold marker; otherwise the
        // marker keeps the visibility set in the layout.
        if (currentItem.getShop() == null || currentItem.getShop().equals("") || currentItem.getShop().equals("null"))
        {
            holder.sold.setVisibility(View.INVISIBLE);
        }

        switch (currentItem.getDownState())
        {
            case 0:
                holder.okbutton.setVisibility(View.GONE);
                holder.downButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 1:
                holder.okbutton.setVisibility(View.GONE);
                holder.downButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.okbutton.setVisibility(View.VISIBLE);
                holder.downButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                holder.okbutton.setVisibility(View.GONE);
                holder.downButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }

        holder.downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (UserContext.getInstance().getIslogin())
                {

                    // 开始下载
                    final Figure figure = new Figure();
                    figure.setFid(currentItem.getId());
                    figure.setName(currentItem.getTitle());
                    figure.setThumbnailPath(currentItem.getThumbnail());
                    figure.setWidth(currentItem.getWidth());
                    figure.setHeight(currentItem.getHeight());
                    figure.setStartFrame(currentItem.getStartFrame());
                    figure.setNum(currentItem.getFrames());
                    figure.setDownUrl(currentItem.getPath());
                    figure.setTitle(currentItem.getTitle());
                    // The checkInternetState result picks the path: 0 or below shows a no-network
                    // toast, 1 first asks for confirmation and shows the item's size in MB, any
                    // other positive value starts at once.
                    int netstate = Utils.checkInternetState(context);
                    if (netstate > 0)
                    {
                        if (netstate == 1)
                        {
                            String title = "将消耗大约" + currentItem.getSize() + "M流量,确定下载[" + currentItem.getTitle() + "]?";
                            MyDialog.showAlertView(context, 0, title, null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener()
                            {
                                public void confirm(String result)
                                {

                                    // State is set to 1 before the views change, so if the list
                                    // redraws meanwhile getView shows the progress bar.
                                    hasDown = true;
                                    currentItem.setDownState(1);
                                    ProgressBar progressBar = (ProgressBar)listView.findViewWithTag(currentItem.getId());
                                    if (progressBar != null)
                                    {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    // view is the tapped download button, hidden while the bar
                                    // takes its place.
                                    view.setVisibility(View.GONE);
                                    Intent it = new Intent(context,DownloadService.class);
                                    it.putExtra("flag","start");
                                    it.putExtra("figure",figure);
                                    context.startService(it);
                                }

                                public void cancel()
                                {

                                }
                            });
                        }
                        else
                        {
                            hasDown = true;
                            currentItem.setDownState(1);
                            ProgressBar progressBar = (ProgressBar)listView.findViewWithTag(currentItem.getId());
                            if (progressBar != null)
                            {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            view.setVisibility(View.GONE);
                            // Only this direct path also reports action 4 for the item through
                            // thumbsupAndCollect; the callback does nothing with the result.
                            HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser().getId(), String.valueOf(currentItem.getId()), 4, new HttpHelp.onThumbsupAndCollectListener()
                            {
                                @Override
                                public void onActionDone(int itemId, VolleyError error)
                                {

                                }
                            });
                            // Same start request as the confirmed path: flag start plus the
                            // figure.
                            Intent it = new Intent(context,DownloadService.class);
                            it.putExtra("flag","start");
                            it.putExtra("figure",figure);
                            context.startService(it);
                        }

                    }

                    else
                    {
                        Toast.makeText(context, "木有网络,下载不了╮(╯▽╰)╭", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Logged-out users are sent to login instead; this casts context to Activity,
                    // so the adapter must be built with an Activity.
                    UserContext.getInstance().showLogin((Activity)context);
                }

            }
        });
        return convertView;

    }

    private static class ViewHolder
    {

        SimpleDraweeView bgPic;

        SimpleDraweeView headerPic;

        TextView title;

        ImageView downButton;

        TextView detail;

        TextView maskView;

        ProgressBar progressBar;

        ImageView okbutton;

        ImageView sold;

    }

    private Context context;

    private List<FigureMain> figures;

    private AutoListViewThemeNew listView;

    private String qiniutail;
}
