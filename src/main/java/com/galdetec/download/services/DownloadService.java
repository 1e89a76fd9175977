package com.galdetec.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.db.DownloadSongsHelper;

import unnamed.Constants;
import unnamed.DownloadTaskManager;
import unnamed.IDownloadService;

/**
 * Holds the task manager created in onCreate. A type 8 command releases it and puts a new, empty
 * one in its place, so later commands and bound clients still reach a manager.
 */
public class DownloadService extends Service {
	public DownloadTaskManager downloader;
	public DownloadSongsHelper songsHelper;

	public static DownloadTaskManager getDownloader(
			DownloadService downloadService) {
		return downloadService.downloader;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new DownloadTaskManager(this);
		songsHelper = new DownloadSongsHelper("");
	}

	@Override
	public void onDestroy() {
		Log.debug(Constants.LOG_TAG, "doing ..... .... .... ");
		if (downloader != null) {
			downloader.release();
		}
		downloader = null;
		stopSelf(Service.START_STICKY);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.galdetec.download.services.IDownloadService")) {
				// A missing "type" extra reads as -1, which matches no case, so the intent is
				// ignored.
				int type = intent.getIntExtra("type", -1);
				switch (type) {
				// If the manager is not running, its tasks are started; otherwise they are
				// resumed.
				case 3:
					if (!downloader.isRunning()) {
						downloader.startTasks();
						System.out.println("!running");
						break;
					}
					downloader.resumeTasks();
					System.out.println("running");
					break;
				case 4:
					String stopUrl = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(stopUrl)) {
						downloader.stopTask(stopUrl);
					}
					break;
				case 5:
					String startUrl = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(startUrl)) {
						downloader.startTask(startUrl);
					}
					break;
				case 6:
					try {
						String toggleUrl = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(toggleUrl)) {
							// Acts as a toggle: a URL that is downloading is paused, any other URL
							// is re-queued from the stored song record. Any failure, including the
							// lookup, is only logged.
							if (downloader.isDownloading(toggleUrl)) {
								downloader.pauseTask(toggleUrl);

							} else {
								downloader.addTask(songsHelper.getSongByURL(toggleUrl));
							}
						}
					}catch (Throwable e){
						Log.debug(Constants.LOG_TAG,e.getMessage());
					}
					break;
				case 7:
					DownloadData downloadEntity = intent.getParcelableExtra("download_data");
					// Skips an empty URL and a URL already queued, so the same file is never added
					// twice.
					if (!TextUtils.isEmpty(downloadEntity.FileURL) && !downloader.hasTask(downloadEntity.FileURL)) {
						downloader.addTask(downloadEntity);
					}
					break;
				case 8:
					downloader.release();
					downloader = new DownloadTaskManager(this);
					break;
				case 9:
					downloader.refreshTasks();
					break;
				case 11:
					downloader.resumeTasks();
					break;

				}
			}
		}
		// START_STICKY lets the system recreate the service after it is killed. The restart can
		// deliver a null intent, which the first check ignores.
		return START_STICKY;
	}

	/**
	 * Bound clients share the manager that the intent commands drive.
	 */
	public class DownloadBinder extends IDownloadService.Stub {

		@Override
		public void pauseTask(String url) throws RemoteException {
		}

		@Override
		public void deleteTask(String url) throws RemoteException {

		}

		@Override
		public void continueTask(String url) throws RemoteException {

		}

		@Override
		public void startManage() throws RemoteException {

			downloader.startTasks();
		}

		@Override
		public void addTask(DownloadData datainfo) throws RemoteException {

			downloader.addTask(datainfo);
		}
	}
}
