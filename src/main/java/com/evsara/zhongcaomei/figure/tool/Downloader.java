/*
 * Runs one figure's download. start() first registers or reloads the figure record, resolves the
 * real download URL through HttpHelp, streams a zip to path/name.zip with FinalHttp, then unzips
 * it on a shared three-thread pool. Progress and the outcome go to the DownloadListener, which
 * must be set before start(). The stored figure state is 0 while bytes arrive, 1 once all have
 * arrived and 2 after a successful unzip. isPause and isCancel make a URL lookup that is still
 * pending drop its result.
 */
package com.evsara.zhongcaomei.figure.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.model.Cabinet;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.exception.ZipException;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class Downloader {
	// 初始化
	static final int Flag_Init = 0;
	// 下载中
	static final int Flag_Down = 1;
	// 暂停
	static final int Flag_Pause = 2;
	// 下载完成
	static final int Flag_Done = 3;

	private static ExecutorService mUnzipThreadPool = null;
	private HttpHandler httpHandler;
	private FinalHttp finalHttp;
	private boolean isPause;
	private boolean isCancel;

	/**
	 * -1 means start() has not run; DownloadService only starts downloaders in this state.
	 */
	private int state = -1;
	private String downUrl;
	private ImageDownLoader mImageDownLoader;
	Context context;
	Figure figure;
	DownloadListener downloadListener;

	public Downloader(Context context, Figure figure) {
		this.context = context;
		this.figure = figure;
		mImageDownLoader = new ImageDownLoader(context);
	}

	public int getState() {
		return state;
	}

	/**
	 * Created lazily with three threads, shared by all Downloaders, and used only for unzipping.
	 */
	public ExecutorService getThreadPool() {
		if (mUnzipThreadPool == null) {
			// Double-checked creation, so concurrent first calls build only one pool.
			synchronized (ExecutorService.class) {
				if (mUnzipThreadPool == null) {
					mUnzipThreadPool = Executors.newFixedThreadPool(3);
				}
			}
		}
		return mUnzipThreadPool;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	private void init() {
		// When isFigureAbsent reports true for the fid, a new record is built. Otherwise the stored
		// figure replaces this one, with its saved path, name and state.
		if (isFirst(figure)) {

			state = Flag_Init;
			// The folder is per fid; the zip is later written into it as name + ".zip".
			String path = "zhongcm/figure/" + figure.getFid();
			String dir = FileUtils.isFolderExist(path);
			// The current time in milliseconds becomes the file name, so each new record gets its
			// own zip name.
			String filename = String.valueOf(System.currentTimeMillis());
			figure.setName(filename);
			figure.setPath(dir);
			figure.setState(0);
			// Cabinet and order are taken and the figure row is inserted before the thumbnail
			// loads, so the row exists whether or not the bitmap loads.
			int[] cidandorderid = getCidAndOrderId();
			figure.setCid(cidandorderid[0]);
			figure.setOrder(cidandorderid[1]);
			DatabaseManager.getInstance(context).insertFigure(figure);
			mImageDownLoader.getBitmapFormUrl(figure.getThumbnailPath(), new ImageDownLoader.onImageLoaderListener2() {

				@Override
				public void onImageLoader(Bitmap bitmap, String url, VolleyError error) {
					if (bitmap != null) {
						String savepath = FileUtils.saveFigureIndexBitmap(bitmap,
								String.valueOf(figure.getFid() + System.currentTimeMillis()));
						figure.setThumbnailPath(savepath);
						DatabaseManager.getInstance(context).updateFigure(figure);
					}
				}

			});

		} else {

			// The stored record replaces the passed figure, so its path and name point at the
			// earlier zip; start() overwrites the restored state with Flag_Down right after init.
			figure = DatabaseManager.getInstance(context).getFigurebyFid(figure.getFid());
			FileUtils.isFolderExist(figure.getPath());
			state = figure.getState();

		}

	}

	/**
	 * 获取分配cid和orderid
	 * 
	 * @return
	 */
	private int[] getCidAndOrderId() {
		// Returns {cabinet id, slot index}. It takes the first listed cabinet with fewer than 12
		// figures, uses its current count as the slot, then increments and saves the count; for
		// cabinet 4 holding 7 figures it returns {4, 7} and stores 8. If every cabinet is full or
		// none exist, it inserts a new cabinet with orderid equal to the list size, so three full
		// cabinets give orderid 3 and the name suffix 4, and then calls itself again on the
		// updated list.
		int[] result = new int[2];
		Cabinet cabinet = null;
		List<Cabinet> list = DatabaseManager.getInstance(context).getAllCabinetList();
		if (list != null && list.size() > 0) {
			Iterator<Cabinet> it = list.iterator();
			while (it.hasNext()) {
				cabinet = it.next();
				if (cabinet.getFigureNum() < 12) {
					int cid = cabinet.getId();
					int orderid = cabinet.getFigureNum();
					result[0] = cid;
					result[1] = orderid;
					cabinet.setFigureNum(cabinet.getFigureNum() + 1);
					DatabaseManager.getInstance(context).updateCabinet(cabinet);
					return result;
				}
			}
			// 前有数据，但是已满，创建新的cabinet
			Cabinet newCabinet = new Cabinet();
			newCabinet.setOrderid(list.size());
			newCabinet.setFigureNum(0);
			newCabinet.setName("我的手办" + (newCabinet.getOrderid() + 1));
			DatabaseManager.getInstance(context).insertCabinet(newCabinet);
			result = getCidAndOrderId();

		} else {
			// 前面没有数据，创建新的cabinet
			Cabinet cabinet1 = new Cabinet();
			cabinet1.setOrderid(0);
			cabinet1.setFigureNum(0);
			cabinet1.setName("我的手办" + (cabinet1.getOrderid() + 1));
			DatabaseManager.getInstance(context).insertCabinet(cabinet1);
			result = getCidAndOrderId();

		}
		return result;
	}

	private boolean isFirst(Figure figure) {
		// The fid is passed as a string.
		return DatabaseManager.getInstance(context).isFigureAbsent(String.valueOf(figure.getFid()));
	}

	public void start() {
		// init runs on every start, including one made by resume, so a restarted download reloads
		// its stored record.
		init();
		finalHttp = new FinalHttp();
		state = Flag_Down;

		HttpHelp.getInstance().getFigureDownUrl(figure.getDownUrl(), new HttpHelp.OnGetFigureDownUrlListener() {

			@Override
			public void onGetDone(String downUrl, VolleyError error) {
				// A pause or cancel that happened while the URL lookup was pending drops the
				// result without notifying the listener.
				if (isPause || isCancel) {
					return;
				}

				if (downUrl != null) {
					httpHandler = finalHttp.download(downUrl, figure.getPath() + "/" + figure.getName() + ".zip", true,
							new AjaxCallBack<File>() {

								@Override
								public void onLoading(long count, long current) {
									// A total of 0 means the size is unknown, and nothing is
									// reported. Otherwise the percentage is computed in long, so
									// 512 of 2048 bytes gives 25.
									if (count != 0) {
										if (count != current) {
											figure.setState(0);
											downloadListener.onProgress((int) (current * 100 / count),
													figure.getFid(), 1);
											DatabaseManager.getInstance(context).updateFigure(figure);
										} else {
											figure.setState(1);
											DatabaseManager.getInstance(context).updateFigure(figure);
											unzip();
										}
									}
								}

								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									downloadListener.onFail(figure.getFid());
									t.printStackTrace();
								}

							});
				} else {
					downloadListener.onFail(figure.getFid());
				}
			}

		});

	}

	private void unzip() {
		getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {

					CompressUtil.unzip(context, figure, figure.getPath() + "/" + figure.getName() + ".zip",
							figure.getPath(), "111", new CompressUtil.UnZipCompleteListenser() {

								@Override
								public void onComplete(boolean complete) {

									// State 2 is saved before onSuccess, so the service's cleanup
									// runs after the record is final.
									if (complete) {
										figure.setState(2);
										DatabaseManager.getInstance(context).updateFigure(figure);
										FileUtils.deleteDir(figure.getPath());
										downloadListener.onSuccess(figure.getFid());
									} else {

										FileUtils.deleteDir(figure.getPath());
										downloadListener.onFail(figure.getFid());
									}

								}
							});
				} catch (ZipException e) {
					// A ZipException reports failure without deleting the folder.
					e.printStackTrace();
					downloadListener.onFail(figure.getFid());

				}
			}

		});

	}

	/**
	 * Sets the flags and state and stops the running transfer; resume() starts it again.
	 */
	public void pause() {
		isPause = true;
		state = Flag_Pause;
		// The handler is still null while the URL lookup is pending; in that case isPause alone
		// makes the lookup drop its result.
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}

	public void resume() {
		// Only a downloader paused through pause() is started again; otherwise only the flags and
		// state change. onResume is called in both cases.
		boolean paused = isPause;
		isPause = false;
		isCancel = false;
		state = Flag_Down;
		if (paused) {
			start();
		}
		downloadListener.onResume();

	}

	public void cancel() {
		// Setting isCancel drops a URL lookup that is still pending. The folder with the partial
		// zip is then deleted, and no listener callback is made here.
		isCancel = true;
		if (httpHandler != null) {
			httpHandler.stop();
		}
		FileUtils.deleteDir(figure.getPath());

	}

}
