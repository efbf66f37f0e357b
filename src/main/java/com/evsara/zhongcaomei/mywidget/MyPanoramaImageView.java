/*
 * ImageView that plays a sequence of frames as a rotating panorama through an MPhotoViewAttacher.
 * Call setFigure and setpicSize first, then initImage to build the frame paths, spacing and time
 * span. Next, showPre creates the attacher, passes it these values and optionally shows a preview
 * decoded from bytes. setList followed by start hands over the byte frames and marks the attacher
 * ready; clean, start and any playback through runPanorama rely on showPre having created it.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.album.photoview.MPhotoViewAttacher;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyPanoramaImageView extends ImageView {

	private int current = 0;
	private float picWidth;
	private float picHeigh;
	private int next;
	private float width;

	private float startX;

	private float endX;

	private float space;

	private int length;

	private List<String> nameList = new ArrayList<String>();

	private int timeSpan;

	private float heigh;

	private MPhotoViewAttacher mAttacher;

	private int numSence = 5;

	public void setFigure(Figure figure) {
		this.figure = figure;
	}

	public void setNumSence(int numSence) {
		this.numSence = numSence;
	}

	public MyPanoramaImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyPanoramaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyPanoramaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private Context context;

	private float statusBarHeight;


	private int mode;

	private Figure figure;

	private List<byte[]> list = new ArrayList<byte[]>();

	public void setList(List<byte[]> list) {
		this.list = list;
	}

	public void setpicSize(int height, int width) {
		picHeigh = height;
		picWidth = width;
	}

	private void init() {
		int[] sz = XmlHelp.getInstance(context).getScreenSize();
		width = sz[0];
		// heigh leaves out sz[2], which is kept as statusBarHeight and added back for the
		// attacher's height in showPre.
		heigh = sz[1] - sz[2];
		statusBarHeight = sz[2];
	}

	public void clean() {
		mAttacher.cleanup();
	}

	// 初始化照片的帧数
	public void initImage(String foldname, int length) {
		this.length = length;

		// With the default numSence 5, scale is 10/6 ≈ 1.667 and timespan is 25; for width 1080
		// and 36 frames, space = 1080 / (36 / 1.667) = 50.
		float scale = 10 / (numSence + 1f);
		space = width / ((float) length / scale);
		int timespan = (numSence) * 5;
		String dir = FileUtils.isFolderExist("zhongcm");
		// 预加载图片路径
		for (int i = 0; i < length; i++) {
			String name = "";
			// The "image" figure reads frames numbered from 1 in the folder returned by
			// FileUtils.isFolderExist; other figures use the relative path
			// images/<foldname>/<name><i>.zcm, numbered from 0.
			if (figure.getName().equals("image")) {
				name = dir + File.separator + "22/image" + (i + 1) + ".jpg";
			} else {
				name = "images/" + foldname + "/" + figure.getName() + i + ".zcm";
			}
			nameList.add(name);
		}
		this.length = length;
		timeSpan = timespan;
	}

	/**
	 * 开始执行转动
	 */
	public void runPanorama() {
		if (mAttacher != null) {
			mAttacher.runPanorama();
		}
	}

	public void showPre(byte[] bit) {
		mAttacher = new MPhotoViewAttacher(this,(int) (width), (int) (heigh + statusBarHeight));
		mAttacher.setIsPanorama(true);
		// 设置id
		mAttacher.setId(figure.getFid());
		// 设置起始帧
		mAttacher.setStartFrame(figure.getStartFrame());
		if (mAttacher != null) {
			mAttacher.update();
		}  
		mAttacher.setScaleType(ScaleType.CENTER_CROP);
		// First fits the picture to the view height. For screen 1080x1800 and picture 1000x2000
		// this gives scale 0.9 and width 900, so minS = 1.2. Because that is above 1, it refits to
		// the width: scale 1.08, scaled height 2160, minS = 1800/2160 ≈ 0.833. That value becomes
		// the third argument; 0.99 is used only when both ratios exceed 1.
		float mscale = heigh / picHeigh;
		float mwidth = mscale * picWidth;
		float minS = width / mwidth;
		if (minS > 1) {
			mscale = width / picWidth;
			mwidth = mscale * picHeigh;
			minS = heigh / mwidth;
			if (minS > 1) {
				mAttacher.setAllScale(1.5f, 1, 0.99f);
			} else {
				mAttacher.setAllScale(1.5f, 1, minS);
			}
		} else {
			mAttacher.setAllScale(1.5f, 1, minS);
		}
		mAttacher.setSpace(space);
		mAttacher.setSpantime(timeSpan);
		mAttacher.setLength(length);
		mAttacher.setNameList(nameList);

		// 预加载数据
		if (bit != null) {
			try {
				setImageBitmap(getImageFromByte(bit));
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * 设置为ready状态
	 */
	public void start() {
		mAttacher.setBytesList(list);
		mAttacher.setisPanoramaready(true);
	}

	/**
	 * 从字节数组中建立位图,跳过前6个字节
	 */
	private Bitmap getImageFromByte(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 6, bytes.length - 6);
	}



}
