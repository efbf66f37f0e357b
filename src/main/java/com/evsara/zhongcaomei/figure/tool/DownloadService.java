/*
 * A started Android service that queues figure downloads by fid and runs at most maxNumTask of
 * them at once. Each start command carries a "flag" extra and a serialized Figure; the service
 * records the figure in figureQueue, figureHashMap and downloaders, all keyed by fid, then starts,
 * pauses, resumes or stops that fid's Downloader. Every Downloader reports through the one shared
 * downListener, which broadcasts progress, success and failure intents. On success or failure it
 * drops the fid from all three collections, decrements numTask and calls startDownload to fill the
 * freed slot.
 */
package com.evsara.zhongcaomei.figure.tool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evsara.zhongcaomei.model.Figure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadService extends Service {
	/**
	 * Set in onCreate, so it is null until the system has created the service.
	 */
	private static DownloadService instance;
	private HashMap<Integer, Downloader> downloaders = new HashMap<Integer, Downloader>();
	private HashMap<Integer, Figure> figureHashMap = new HashMap<Integer, Figure>();
	private List<Figure> figureQueue = new ArrayList<Figure>();
	/**
	 * Last percentage reported by any downloader; it is shared across tasks, so it holds whichever
	 * task reported last.
	 */
	private int progress = 0;
	/**
	 * Counts downloaders started and not yet finished, failed or stopped; startDownload never
	 * starts one while this is at maxNumTask.
	 */
	private int numTask = 0;
	private int maxNumTask = 3;

	public int getProgress() {
		return progress;
	}

	public static DownloadService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int getNumTask() {
		return numTask;
	}

	public void setNumTask(int numTask) {
		this.numTask = numTask;
	}

	@Override
	public void onCreate() {
		instance = this;

		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			// The intent must carry extras with a "flag" string, because getExtras() and the
			// string are used without a null check.
			String flag = intent.getExtras().getString("flag");

			if(flag.equals("startall")){
				//暂时不执行
			}else{
				Figure figure = (Figure) intent.getSerializableExtra("figure");
				if (figure != null) {
					int fid = figure.getFid();
					// 同一个fid只加入队列一次
					boolean listed = false;
					for (Figure item : figureQueue) {
						if (item.getFid() == fid) {
							listed = true;
							break;
						}
					}
					if (!listed) {
						figureQueue.add(figure);
					}
					// downloaders holds the downloader for each fid. An existing entry is reused, so
					// pause, resume and stop reach the running downloader.
					Downloader downloader;
					if (downloaders.containsKey(fid)) {
						downloader = downloaders.get(fid);
						if (downloader == null) {
							downloader = new Downloader(this, figure);
						}
					} else {
						downloader = new Downloader(this, figure);
						downloaders.put(fid, downloader);
					}
					// The first Figure seen for an fid is kept; later commands with the same fid
					// do not replace it.
					if (!figureHashMap.containsKey(fid)) {
						figureHashMap.put(fid, figure);
					}

					downloader.setDownloadListener(downListener);
					if (flag.equals("start")) {
						// "start" does not start this downloader directly: startDownload walks the
						// whole queue, so with three already running a newly added figure waits
						// for a slot.
						startDownload();

					} else if (flag.equals("pause")) {
						downloader.pause();
					} else if (flag.equals("resume")) {
						downloader.resume();
					} else if (flag.equals("stop")) {
						// A state of -1 means start() was never called; only a started downloader
						// took a slot, so only then is numTask decremented below.
						boolean started = downloader.getState() != -1;
						downloader.cancel();
						int i = 0;
						int len = figureQueue.size();
						// Only the first queue entry with this fid is removed, together with its
						// map entries.
						while (i < len) {
							if (figureQueue.get(i).getFid() == fid) {
								figureQueue.remove(i);
								downloaders.remove(fid);
								figureHashMap.remove(fid);
								if (started) {
									--numTask;
								}
								break;
							}
							i++;
						}
						// After a stop, the remaining queue refills free slots; an empty queue
						// stops the service.
						if (figureQueue.size() > 0) {
							startDownload();
						} else {
							stopSelf();
						}
					}
				} else {
					Log.i("TAG", "-->service figure null");
				}
			
			}
			
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Walks the queue in insertion order and starts each downloader whose state is still -1 while
	 * numTask is below maxNumTask; running or paused ones are skipped. For example, with [A
	 * running, B, C, D] and numTask 1, B and C start, numTask becomes 3 and D waits. The size is
	 * rechecked on each step in case the queue shrinks during the loop.
	 */
	private void startDownload() {
		int len = figureQueue.size();
		for (int i = 0; i < len; i++) {
			if (i < figureQueue.size()) {
				Downloader downloaderNew = downloaders.get(figureQueue.get(i).getFid());
				if (downloaderNew != null) {
					if (downloaderNew.getState() == -1) {
						if (numTask < maxNumTask) {
							downloaderNew.start();
							++numTask;
						}

					}
				}
			}
		}
	}

	private DownloadListener downListener = new DownloadListener() {
		// One Intent is reused for every broadcast, so extras accumulate: a "title" put by an
		// earlier success or failure is still present in later progress broadcasts.
		Intent intent = new Intent();

		@Override
		public void onSuccess(int fid) {
			int i = 0;
			int len = 0;
			// The figure is looked up before the cleanup below removes it, so its title can go
			// into the broadcast.
			Figure figure = figureHashMap.get(fid);

			if (figure != null) {
				intent.setAction("my_download_success");
				intent.putExtra("progress", 100);
				intent.putExtra("fid", fid);
				intent.putExtra("what", 1);
				intent.putExtra("title", figure.getTitle());
				sendBroadcast(intent);
			} else {
				intent.setAction("my_download_success");
				intent.putExtra("progress", 100);
				intent.putExtra("fid", fid);
				intent.putExtra("what", 1);
				sendBroadcast(intent);
			}

			len = figureQueue.size();
			while (i < len) {
				if (figureQueue.get(i).getFid() == fid) {
					figureQueue.remove(i);
					downloaders.remove(fid);
					figureHashMap.remove(fid);
					// A success implies the downloader was started, so its slot is released
					// unconditionally.
					--numTask;
					break;
				}
				i++;
			}

			if (figureQueue.size() > 0) {
				startDownload();
			}

		}

		@Override
		public void onStart(int progress) {

		}

		@Override
		public void onResume() {
		}

		@Override
		public void onProgress(int progress, int fid, int what) {

			DownloadService.this.progress = progress;
			intent.setAction("my_download_progress");
			intent.putExtra("progress", DownloadService.this.progress);
			intent.putExtra("fid", fid);
			intent.putExtra("what", what);
			sendBroadcast(intent);
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onFail(int fid) {
			// The failure broadcast is sent only while the figure is still in the map; the queue
			// cleanup runs either way.
			Figure figure = figureHashMap.get(fid);
			if (figure != null) {
				intent.setAction("my_download_fail");
				intent.putExtra("progress", DownloadService.this.progress);
				intent.putExtra("fid", fid);
				intent.putExtra("what", 2);
				intent.putExtra("title", figure.getTitle());
				sendBroadcast(intent);
			}

			int i = 0;
			int len = figureQueue.size();
			while (i < len) {
				if (figureQueue.get(i).getFid() == fid) {
					figureQueue.remove(i);
					downloaders.remove(fid);
					figureHashMap.remove(fid);
					--numTask;
					break;
				}
				i++;
			}
			if (figureQueue.size() > 0) {

				startDownload();
			}

		}

		@Override
		public void onCancel(int fid) {
			// Resets the shared progress value.
			progress = 0;

		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
}
