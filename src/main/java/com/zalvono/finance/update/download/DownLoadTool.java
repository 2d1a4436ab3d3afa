/*
 * Runs a resumable multi-threaded download of one file from a URL into the product directory and
 * reports progress to an IDownloadProgressMessage listener. startDownLoad checks the URL and
 * directory. checkDownLoad then restores any saved section lists from an XML record, fetches the
 * new file's length and passes it to initProgressBar. initProgressBar, and the ProgressListener
 * handed to each DownloadFileThread, post START, PAUSE, DOWNLOADING, FINISHED or ERROR messages to
 * a Handler. handleMessage starts threads or calls switchTo on them, forwards progress, and on
 * completion either unzips the archive or reports the download finished. The constructor runs
 * init, which startDownLoad depends on.
 */
package com.zalvono.finance.update.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.single.common.Path;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.update.unzip.UnCompressZip;
import com.zalvono.finance.vview.VDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 *1.注意使用initProgressBar()方法初始化当前UI显示，这是首要条件
 *2.注意不要忘了这个方法startDownLoad();  程序的主入口在这儿
 *
 **/


public class DownLoadTool{

	/**
	 * Chooses what FINISHED does: unzip the downloaded archive, or only send DOWNLOAD_FINISHED.
	 */
	private boolean needZip = true;

	CheckPath checkPath=null;
	public int total;//文件总大小
	Context context;
	private String urlConStr;//URL地址

	String version;//升级版本
	String name;//升级名称
	String fileName;//升级根文件夹下的文件名
	public Dialog progress_finish_dialog;//升级完成对话框
	Activity mainActivity;
	XMLPullParser xmlPullParser;
	UnCompressZip unCompressZip;
	public int i = 0;
	private Close close = Close.OK;
	int downloadedSize = 0;
	int downloadPercent = 0;
	public IDownloadProgressMessage progressListener;
	List<Thread> downloadThreadsList;
	public CutIntoFileSections currentCutIntoFileSections;
	public List<CutIntoFileSections> fileSectionsList;
	private boolean pause = false;
	private boolean completed = false;//完成只处理一次
	int tag;
	/**
	 * Requested range count for a new download; CutIntoFileSections drops it to 1 when the file
	 * has fewer bytes than this.
	 */
	int threadNum = 5;

	public boolean needZip(){
		return needZip;
	}

	public void setNeedZip(boolean needZip){
		this.needZip = needZip;
	}

	//写入描述文件的过程
	FileOutputStream xmlfile = null;

	/**
	 * 初始化的主构造函数
	 * @param context  上下文
	 * @param urlString  远程连接地址
	 * @param main  当前Activity
	 * @param iMsg  下载进度消息监听
	 **/
	public DownLoadTool(Context context,String urlString,Activity main,IDownloadProgressMessage iMsg){
		super();
		progressListener = iMsg;
		mainActivity = main;
		this.context = context;
		this.urlConStr = urlString;
		init();
	};


	/**
	 *开始执行下载，程序主入口
	 **/
	public void startDownLoad(){
		// Both checks must pass. dirExists always returns true after creating the directory, so in
		// practice only a malformed URL stops the download here.
		if(checkPath.checkUrl(urlConStr) && checkPath.dirExists(Path.getProductPath())){
			checkDownLoad();
		}
	}

	/**
	 *能进行xml描述文件的读写
	 **/
	public void init(){
		checkPath = new CheckPath();
		unCompressZip = new UnCompressZip();

		xmlPullParser = new XMLPullParser();
	}

	/**
	 * 将进度状态写入xml文档中，正常结束时应该保证，没有xml文档
	 **/
	private void downLoadRecordToXML(){
		try {
			// Serializes every tracked section list and overwrites the record file whose path
			// comes from the R.string.xml resource.
			String stateXml = xmlPullParser.writeCutIntoFileSectionsList(fileSectionsList);
			xmlfile = new FileOutputStream(context.getText(R.string.xml).toString());
			xmlfile.write(stateXml.getBytes());
			xmlfile.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				xmlfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 程序自动进入后，显示地址块的下载状态
	 **/
	public void showProgress(){
		//显示进度
		String paths = context.getText(R.string.xml).toString();
		if(paths != null){
			try {
				File f = new File(paths);
				if(f.exists()){
					FileInputStream inStream = new FileInputStream(f);
					fileSectionsList = xmlPullParser.readXML(inStream);
					if(fileSectionsList != null){
						for(CutIntoFileSections sectionss:fileSectionsList){
							// Pause is set before each restored entry so that initProgressBar
							// posts PAUSE instead of START for unfinished files. Each entry in
							// turn becomes currentCutIntoFileSections.
							setPauseState(true);
							initProgressBar(sectionss);
						}
					}
				}
			} catch (Exception e) {
				Log.e("", "显示进度异常："+e.toString());
			}
		}
	}

	public String getDownFilePath(){
		// Plain concatenation, unlike the File(parent, child) used in checkDownLoad, so the two
		// paths match only if the product path ends with its own separator.
		return Path.getProductPath()+fileName;
	}

	/**
	 * check 文件的合法性之后，判断是否需要断点续传，否则直接下载或者报错，至于外层程序将来如何使用所需空间大小
	 **/
	public void checkDownLoad(){

		fileName = getFileNameFromUrl(urlConStr);
		File file = new File(Path.getProductPath(), fileName);
		String path = file.getPath();
		// Saved progress is loaded first, so the new sections object added below is appended after
		// any restored entries and ends up as the current one.
		showProgress();

		// This constructor makes the HTTP length request on whatever thread called startDownLoad.
		CutIntoFileSections sections = new CutIntoFileSections(urlConStr,threadNum);
		// The error state is set when the length is non-positive or the request failed; in that
		// case nothing is tracked and only a toast is shown.
		if(!sections.getErrorState()){
			sections.setFileString(path);
			if(fileSectionsList == null){
				fileSectionsList = new ArrayList<CutIntoFileSections>();
			}
			fileSectionsList.add(sections);
			initProgressBar(sections);
		}else{
			ViewHelper.showFailureToast(context,"无法获取下载文件，请联系客服人员");
		}
	}

	/**
	 * 通过URL地址获取下载文件的名称
	 * @param address 下载地址URL
	 * @return  URL路径的最后一段，地址无法解析时返回null
	 */
	private String getFileNameFromUrl(String address){
		try {
			URL url = new URL(address);
			String temp = url.getPath();
			if(temp != null){
				// For example, a path of "/pkg/app.zip" splits into "", "pkg" and "app.zip", and
				// the last element is returned. A trailing slash is dropped by split, so "/dir/"
				// yields "dir".
				String[] temps = temp.split("/");
				int len = temps.length;
				if(len > 0){
					return temps[len-1];
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 恢复下载之后显示进度条刷新
	 **/
	public void initProgressBar(CutIntoFileSections sections){

		currentCutIntoFileSections = sections;

		//初始化下载进度值
		if(currentCutIntoFileSections != null){

			total = currentCutIntoFileSections.getFileLength();
			progressListener.setMax(total);
			int process = currentCutIntoFileSections.getTotalDownloadedSize();
			// The percentage is computed in long because a product above the int range would
			// overflow; for example, 30,000,000 bytes times 100 is 3,000,000,000.
			progressListener.sendProgressMessage(IDownloadProgressMessage.STARTDOWNLOAD, currentCutIntoFileSections.getTotalDownloadedSize(), (int)(process*100L/total));

			//判断当前文件块是否已下载完成
			if(currentCutIntoFileSections.getFileLength() == currentCutIntoFileSections.getTotalDownloadedSize()){
				tag = 1;
				Log.d("", "DownloadFileThread.FINISHED---1");
				new ProgressListener().sendDownloadMessage(DownloadFileThread.FINISHED, 0, 0);
			}else{

				// True only when showProgress restored this entry; new downloads post START and so
				// begin their threads.
				if(getPauseState()){
					progressListener.sendProgressMessage(IDownloadProgressMessage.PAUSEDOWNLOAD, process, (int)(process*100L/total));
					new ProgressListener().sendDownloadMessage(DownloadFileThread.PAUSE, 0, 0);
				}else{
					new ProgressListener().sendDownloadMessage(DownloadFileThread.START, 0, 0);
				}
			}
		}
	}

	/**
	 * 判断该文件是否正在被下载，判断的依据：是否属于当前下载文件的组件，否则没有处于正在下载的状态
	 * @param url
	 */
	private boolean downloading(String url){
		if(fileSectionsList != null){
			for(CutIntoFileSections section:fileSectionsList){
				// Matches on exact URL string equality; returns false when nothing is tracked.
				if(section.getUrlString().equals(url)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 标识下载停止
	 * @param state
	 */
	public void setPauseState(boolean state){
		pause = state;
	}

	/**
	 * 获得当前下载暂停的状态
	 */
	public boolean getPauseState(){
		return pause;
	}

	public List<Thread> getThreadList(){
		return downloadThreadsList;
	}

	/**
	 * 更新完成后弹出提示框，确认后关闭当前Activity
	 **/
	public void createUpdateFinsishDialog(){
		try {
			// The neutral "restart" button finishes mainActivity.
			VDialog progress_finish_dialog = new VDialog(context,"更新完成必须重启才能正常运行！",false,false,true);
			progress_finish_dialog.setNeutralStr("重启");
			progress_finish_dialog.setVDialogNeutralListener(new VDialog.VDialogNeutralListener() {
				@Override
				public void onNeutralListener() {
					mainActivity.finish();
				}
			});
			progress_finish_dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("UpdateMainActivity", "createUpdateFinsishDialog:"+e.toString());
		}
	}

	/*领用handle处理程序来更新界面状态
	 * */
	public class DownloadMessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
				case DownloadFileThread.DOWNLOADING:
					// Progress is recomputed from the section sizes rather than read from the
					// message arguments.
					downloadedSize = currentCutIntoFileSections.getTotalDownloadedSize();
					downloadPercent = (int)(downloadedSize*100L/total);
					// Reaching the total here only sends the STARTUNCOMPRESSION notice; the unzip
					// itself runs on FINISHED.
					if(downloadedSize == total){

						if(needZip){
							//解压出文件
							Log.i("UnCompressZip", "解压出文件,下载完成。:");
							progressListener.sendProgressMessage(IDownloadProgressMessage.STARTUNCOMPRESSION, 0, 0);
						}else{
							Log.i("DownloadTool", "下载完成。");
						}
					}else{
						progressListener.sendProgressMessage(IDownloadProgressMessage.DOWNLOADING, downloadedSize, downloadPercent);
					}
					break;
				case DownloadFileThread.START:
					setPauseState(false);
					// The first START creates the worker threads; after that, START calls switchTo
					// on each existing thread.
					if(downloadThreadsList == null ){
						beginDownload();
					}else{
						for(Thread t:downloadThreadsList){
							((DownloadFileThread)t).switchTo();
						}
					}
					break;
				case DownloadFileThread.PAUSE:
					// 暂停下载 

					if(currentCutIntoFileSections.getTotalDownloadedSize() != currentCutIntoFileSections.getFileLength()){
						// A file that is not complete and still has sections not marked downloaded
						// is re-posted as START, so a restored paused download resumes. Only when
						// every section is marked done but the byte total differs is pause set and
						// switchTo called.
						if(currentCutIntoFileSections.getDownloadedSection() != currentCutIntoFileSections.getThreadNum()){
							new ProgressListener().sendDownloadMessage(DownloadFileThread.START, 0, 0);
						}else{
							setPauseState(true);
							if(downloadThreadsList != null ){
								for(Thread t:downloadThreadsList){
									((DownloadFileThread)t).switchTo();
								}
							}
						}
					}
					break;
				case DownloadFileThread.FINISHED:
					//刷新暂停状态
					setPauseState(false);

					// 当前文件切片下载完成
					if(!completed && currentCutIntoFileSections.getDownloadedSection() == currentCutIntoFileSections.getThreadNum()){
						completed = true;
						if(needZip){
							//解压出文件
							Log.i("UnCompressZip", "解压出文件DOWNLOADING-FINISHED:");
							String archive = Path.getProductPath()+"/"+fileName;
							unCompressZip.readByZipInputStream(archive, Path.getProductPath(), mainActivity, context, DownLoadTool.this,progressListener);
						}else{
							progressListener.sendProgressMessage(IDownloadProgressMessage.DOWNLOAD_FINISHED, 0, 0);
						}

					}
					break;
				case DownloadFileThread.ERROR:
					ViewHelper.showFailureToast(context,"下载出现错误，请联系客服");
					break;
			}
		};
	};

	/**
	 * Handler's no-argument constructor binds to the Looper of the thread that builds this object,
	 * so handleMessage runs there and not on the download threads.
	 */
	Handler handler = new DownloadMessageHandler();

	public class ProgressListener implements ISendDownloadMessage{
		@Override
		public void sendDownloadMessage(int what,int arg1,int arg2){
			// obtainMessage reuses a pooled Message carrying what, arg1 and arg2, and sendToTarget
			// queues it to handler.
			Message msg = handler.obtainMessage(what, arg1, arg2);
			msg.sendToTarget();
		}
	};

	public void beginDownload(){
		if(currentCutIntoFileSections != null){
			// Threads start only for a file that is not yet complete.
			if(currentCutIntoFileSections.getTotalDownloadedSize() != currentCutIntoFileSections.getFileLength()){

				// The worker threads are created from a separate thread, so downloadThreadsList is
				// filled asynchronously and stays null until the first one is added.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int num = currentCutIntoFileSections.getThreadNum();

						ProgressListener progressListener = new ProgressListener();
						for(int i=0;i<num;i++){
							// The index i picks which section of the current file the thread works
							// on.
							DownloadFileThread thread = new DownloadFileThread(progressListener,currentCutIntoFileSections,i);
							thread.start();
							if(downloadThreadsList == null){
								downloadThreadsList = new ArrayList<Thread>();
							}
							downloadThreadsList.add(thread);
						}
					}
				}).start();
			}
		}
	}

	//退出事件监听器
	private enum Close{
		OK,NO;
	}

	public String getName() {
		return name;
	}

	public void onDestroy(){
		// close is only ever Close.OK here, so this branch always runs.
		if(close != Close.NO){
			// If the record file exists it is deleted; if not, an empty one is created.
			File temp = new File(File.separator+context.getText(R.string.xml).toString());
			try {
				if(temp.exists()){
					temp.delete();
				}else{
					if(temp.createNewFile()){
						Log.d("UpdateMainActivity", "创建文件成功");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("UpdateMainActivity", "创建文件："+e.toString());
			}

			//当前文件块已经下载完毕
			if(currentCutIntoFileSections != null && currentCutIntoFileSections.getDownloadedSection() == currentCutIntoFileSections.getThreadNum()){
				//删除当前序列
				fileSectionsList.remove(currentCutIntoFileSections);

				if(temp.isFile()){
					if(temp.delete()){
						Log.d("UpdateMainActivity", "删除文件成功");
					}else{
						Log.d("UpdateMainActivity", "删除文件失败");
					}
				}
			}
		}
	}

	public void endAllThread(){
		// Queued messages are cleared first so that no pending START or FINISHED runs after the
		// threads are told to quit.
		handler.removeCallbacksAndMessages(null);
		if(fileSectionsList != null && fileSectionsList.size() > 0){
			List<Thread> tempThreadList = this.getThreadList();
			if(tempThreadList!=null){
				for(Thread t :tempThreadList){
					((DownloadFileThread)t).quit();
				}
			}
		}
	}

}
