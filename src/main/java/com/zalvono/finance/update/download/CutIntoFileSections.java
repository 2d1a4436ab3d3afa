/*
 * Splits a remote file into one contiguous byte range per download thread and keeps progress,
 * completion and pause flags for each range. The constructor runs init, which clamps the thread
 * count, fetches the length over HTTP when none is given, and then builds the range list. The
 * error flag records a failed length lookup or a missing local file. The aggregate getters sum or
 * count over the FileSection entries, which other code updates through their public setters.
 */
package com.zalvono.finance.update.download;

import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CutIntoFileSections {

	private String urlString;
	private int threadNum;
	/**
	 * Byte count as an int; a negative value passed at construction means it is fetched from the
	 * server in init.
	 */
	private int fileLength;
	private File file;
	private String fileString;
	private List<FileSection> fileSectionsList; 
	private boolean error; //文件的下载是否出错，false表示没有出错

	public CutIntoFileSections(String url,int threadNum,int fileLength){
		urlString = url;
		this.threadNum = threadNum;
		this.fileLength = fileLength;
		fileString = null;
		file = null;
		fileSectionsList = null;
		this.error = false;
		init();
	}

	public CutIntoFileSections(String url,int threadNum){
		urlString = url;
		this.threadNum = threadNum;
		this.fileLength = -1;
		file = null;
		fileString = null;
		fileSectionsList = null;
		this.error = false;
		init();
	}

	private void init(){
		//预防处理
		if(threadNum <= 0){
			threadNum = 1;
		}

		if(fileLength < 0){
			// Reset to 0 first so that a failed lookup leaves a length of 0 rather than -1.
			fileLength = 0;
			setFileLengthFromInternet();
		}

		//初始化该文件的分段信息列表
		try {
			fileSectionsList = new ArrayList<FileSection>();

			// Even split with the remainder given to the last range; for example, 10 bytes and 3
			// threads give length 3 and leave 1, so the ranges are 0-2, 3-5 and 6-9 with sizes 3,
			// 3 and 4.
			int length = fileLength / threadNum;
			int leave = fileLength % threadNum;
			for(int i=0;i<threadNum;i++){
				if(i < threadNum-1){
					// End points are inclusive, so each range covers end minus start plus one
					// bytes.
					fileSectionsList.add(new FileSection().init(i*length, (i+1)*length-1, length));
				}else{
					// With a length of 0 and one thread this yields a single range from 0 to -1
					// with size 0.
					fileSectionsList.add(new FileSection().init(i*length, (i+1)*length+leave-1, (length+leave)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFileLengthFromInternet(){
		//获得文件的大小
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			// Only the Content-Length header is needed: the connection is opened and then dropped
			// without reading the body.
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			fileLength = urlConnection.getContentLength();
			urlConnection.disconnect();
			// A non-positive content length, including the -1 reported when the header is absent,
			// marks the file as not downloadable.
			if(fileLength > 0){
				// Fewer bytes than threads would produce empty ranges; for example, 3 bytes over 5
				// threads gives a length of 0 per range, so a single thread is used. This runs
				// before init builds the list, so the list uses the new count.
				if(fileLength < threadNum){
					threadNum = 1;
				}
			}else{
				fileLength = 0;
				this.error = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("UpdateMainActivity", "异常："+e.toString());
			this.error = true;
		}
	}

	public String getFileString(){
		return fileString;
	}

	/**
	 * 设置文件的地址，并不设置其他
	 * @param path
	 */
	public void setFileString(String path){
		// Only the first non-null path is kept; later calls cannot replace it, and the File is
		// built once.
		if(fileString == null){
			fileString = path;
		}
		if(file == null){
			try {
				File temp = new File(fileString);
				// A path that does not exist yet still becomes the file, but the error flag is
				// set.
				if(!temp.exists()){
					error = true;
				}
				file = temp;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("UpdateMainActivity", "CutIntoFileSections-->setFileString异常："+e.toString());
				
			}
		}
	}

	public File getFile(){
		return file;
	}

	public void setFile(File file){
		this.file = file;
	}

	public String getUrlString(){
		return urlString;
	}

	public void setUrlString(String url){
		urlString = url;
	}

	public int getThreadNum(){
		return threadNum;
	}

	public void setThreadNum(int threadNum){
		this.threadNum = threadNum;
	}

	public int getFileLength(){
		return fileLength;
	}

	public void setFileLength(int filelength){
		fileLength = filelength;
	}

	public List<FileSection> getFileSectionsList(){
		return fileSectionsList;
	}

	public void setFileSectionsList(List<FileSection> list){
		fileSectionsList = list;
	}

	/**
	 * 得到文件是否错误的状态
	 */
	public boolean getErrorState(){
		return error;
	}

	/**
	 * 该文件下载是否出现错误
	 * @param error false 表示没有错误，true表示该文件不能下载
	 */
	public void setError(boolean error){
		this.error = error;
	}
	
	/**
	 * Sums the bytes recorded by each range; returns 0 when no list is set.
	 */
	public int getTotalDownloadedSize(){
		int tempSize = 0;
		if(fileSectionsList != null){
			for(FileSection section:fileSectionsList){
				tempSize+=section.getDownloadedSize();
			}
		}else{
			tempSize = 0;
		}
		return tempSize;
	}
	
	/**
	 * Counts the ranges marked complete; DownLoadTool compares this with getThreadNum to decide
	 * that the whole file is done.
	 */
	public int getDownloadedSection(){
		int temp = 0;
		if(fileSectionsList != null){
			for(FileSection section:fileSectionsList){
				if(section.getDownloaded()){
					temp++;
				}
			}
		}else{
			temp = 0;
		}
		return temp;
	}

	public int getTotalPausedThreadsNum(){
		int temp = 0;
		for(FileSection section:fileSectionsList){
			if(section.getPause()){
				temp++;
			}
		}
		return temp;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing CutIntoFileSections. Its private
	 * init is called only from the outer init, which chains it after construction.
	 */
	public class FileSection{
		private int startPoint;
		private int endPoint;
		private int size;
		/**
		 * Starts at 0 and, like pause, is not set by either constructor or init.
		 */
		private int downloadedSize;
		private boolean downloaded;
		private boolean pause;

		public FileSection(){
			startPoint = 0;
			endPoint = 0;
			size = 0;
			downloaded = false;
		}

		private FileSection init(int startP,int endP,int size){
			startPoint = startP;
			endPoint = endP;
			this.size = size;
			downloaded = false;
			return this;
		}

		public int getStartPoint(){
			return startPoint;
		}

		public void setStartPoint(int startP){
			startPoint = startP;
		}

		public int getEndPoint(){
			return endPoint;
		}

		public void setEndPoint(int endP){
			endPoint = endP;
		}

		public int getSize(){
			return size;
		}
		
		public void setSize(int size){
			this.size = size;
		}

		public int getDownloadedSize(){
			return downloadedSize;
		}

		public void setDownloadedSize(int downloadedSize){
			this.downloadedSize = downloadedSize;
		}
		
		public boolean getDownloaded(){
			return downloaded;
		}

		public void setDownloaded(boolean downloaded){
			this.downloaded = downloaded;
		}

		public boolean getPause(){
			return pause;
		}

		public void setPause(boolean pause){
			this.pause = pause;
		}
	}
}
