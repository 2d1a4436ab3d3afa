/*
 * Declares status codes for the download, uncompress and save stages, plus a callback that
 * receives a code with a current number and a total, and setMax for the progress maximum.
 */
package com.zalvono.finance.update.download;

/**
 * 传递progress解压进度的各个状态信息
 * 
 */
public interface IDownloadProgressMessage {
    static public final int ZERO = 0;
    static public final int DOWNLOADING = 1;
    static public final int UNCOMPRESSING = 2;
    static public final int UNCOMPRESSING_FINISHED = 3;
    static public final int STARTDOWNLOAD = 4;
    static public final int PAUSEDOWNLOAD = 5;
    static public final int STARTUNCOMPRESSION = 6;
    
    static public final int SAVE_FINISHED = 10;
    static public final int SAVE_FAIL = 11;
    
    static public final int DOWNLOAD_FINISHED = 12;
    
    void sendProgressMessage(int what,int number,int total);
    void setMax(int max);
}
