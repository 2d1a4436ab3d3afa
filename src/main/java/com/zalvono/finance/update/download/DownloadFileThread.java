/*
 * Downloads one section of a remote file into a shared local file with an HTTP Range request,
 * resuming from the section's saved downloadedSize and reporting CONNECTING, DOWNLOADING, FINISHED
 * or ERROR to listeners. Progress, pause and completion are written back into the shared
 * FileSection so they can be saved and resumed later. Other threads steer the read loop through
 * switchTo and quit, which only flip flags the loop polls. A failure reruns download recursively,
 * up to 20 times, before ERROR is sent.
 */
package com.zalvono.finance.update.download;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包的    <b>线程</b></BR>
 * 
 *
 */
public class DownloadFileThread extends Thread implements IDownloadSwitch {
	public ISendDownloadMessage listeners;
	CutIntoFileSections sections;
	/**
	 * Chosen by location from the sections list; its startPoint, endPoint and size bound this
	 * thread's byte range.
	 */
	CutIntoFileSections.FileSection section;
	int id = 0;// id 代表第几个线程

	String urlString;
	File file;
	public static final int CONNECTING = 0;    // 准备连接状态
	public static final int DOWNLOADING = 1;   // 正在下载状态
	public static final int START = 2;  // 开始下载状态
	public static final int PAUSE = 3;  // 可继续下载状态
	public static final int FINISHED = 4;     // 下载结束状态
	public static final int ERROR = 5;        // 下载出错状态

	// 已下载的文件大小
	int downloadedSize;
	/**
	 * Bytes from the latest read, sent as the number argument of DOWNLOADING messages.
	 */
	int downloadingSize;
	private boolean quit;
	/**
	 * Counts recursive retries after an exception; once it reaches 20 the next failure sends ERROR
	 * instead.
	 */
	int restart = 0;

	private boolean pause;

	/**
	 * 
	 * 构造方法 
	 * @param listeners 监听
	 * @param sections 文件工具类
	 * @param location 第几个线程
	 */
	public DownloadFileThread(ISendDownloadMessage listeners, CutIntoFileSections sections, int location) {
		this.listeners = listeners;
		this.sections = sections;
		this.section = sections.getFileSectionsList().get(location);
		this.id = location;

		pause = false;
		urlString = sections.getUrlString();
		file = sections.getFile();
		downloadedSize = section.getDownloadedSize();
		downloadingSize = 0;
	}

	@Override
	public void run() {

		// If switchTo paused the thread before it started, run returns without downloading.
		if (!pause) {
			Log.d("", "download---");
			download();
		}
	}

	private void download() {

		InputStream is = null;
		RandomAccessFile randomOut = null;
		HttpURLConnection conn = null;

		try {
			URL url = null;
			boolean connected = false;
			listeners.sendDownloadMessage(CONNECTING, 0, 0);
			// 反复尝试打开连接，直到成功
			while (!connected) {
				try {
					//获取url
					url = new URL(urlString);
					// 打开远程连接

					conn = (HttpURLConnection) url.openConnection();
					connected = true;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("UpdateMainActivity", "temp=" + e.toString());
				}
			}

			//链接成功标志
			if (connected) {

				// 设置连接超时时间
				conn.setConnectTimeout(5 * 1000);
				// 获得已下载的文件大小
				downloadedSize = section.getDownloadedSize();

				int startPoint = section.getStartPoint();
				// Example: startPoint 1000 with 200 bytes saved gives startPos 1200 and the header
				// bytes=1200-endPoint; a start past endPoint means nothing is left to fetch.
				int startPos = startPoint + downloadedSize;
				if (startPos <= section.getEndPoint()) {
					/**"Range"断点续传参数，规定下载/输出文件开始以及结束位置**/
					conn.setRequestProperty("Range", "bytes=" + startPos + "-" + section.getEndPoint());

					conn.setDoOutput(false);
					// 连接
					conn.connect();

					randomOut = new RandomAccessFile(file, "rw");

					//获取文件输入流
					is = conn.getInputStream();
					byte[] buf = new byte[1024];
					int length = buf.length;
					// Each thread opens its own handle and seeks to its own offset, so every
					// section lands in place within the one file.
					randomOut.seek(startPos);

					//检测是否下载完毕
					while (downloadedSize < section.getSize()) {

						if (quit) {
							break;
						}

						if (!pause) {	//是否暂停状态
							// 将网络流写入输出流
							if (section.getPause()) {
								section.setPause(false);
							}
							length = is.read(buf);
							randomOut.write(buf, 0, length);
							downloadingSize = length;
							downloadedSize = downloadedSize + length;
							section.setDownloadedSize(downloadedSize);

							// 传送downloadedSize进度,传送length表示传进来的状态，如果是正在下载的状态，则传递长度length
							listeners.sendDownloadMessage(DOWNLOADING, downloadingSize, downloadedSize);
							// With 1024-byte reads this caps each thread near 1024 / 0.05 s =
							// 20480 bytes per second.
							SystemClock.sleep(50);
						} else {
							// Records the pause in the section and polls every 100 ms until
							// resumed or quit.
							section.setPause(true);
							SystemClock.sleep(100);
						}
					}
				}

				// 如果下载数据量等于分片大小
				if (downloadedSize == section.getSize()) {
					section.setDownloaded(true);
					section.setPause(false);
					/**
					 * 传递维护 downloadedSize 变量， 使得下载进度条能跟进下载进度。
					 */
					listeners.sendDownloadMessage(FINISHED, 0, downloadedSize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("UpdateMainActivity", "download=" + e.toString());
			if (restart < 20) {
				restart++;
				download();
			} else {
				listeners.sendDownloadMessage(ERROR, 0, 0);
			}
		} finally {    //释放随机访问文件的资源
			try {
				if (randomOut != null)
					randomOut.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void switchTo() {
		pause = !pause;
		// A finished section is held unpaused regardless of the toggle.
		if (downloadedSize == section.getSize()) {
			pause = false;
		}

	}

	/**
	 * 
	 * 有关状态
	 *  
	 * @return  是否暂停状态
	 */
	public boolean isPause() {
		return pause;
	}

	@Override
	public void quit() {
		quit = true;
	}

}
