package com.zalvono.finance.update.download;

/**
 * 通过实现这个接口来控制暂停、停止某个方法
 * 
 */
public interface IDownloadSwitch{
    /**
     * 启动和暂停某个方法
     */
    void switchTo();
    
    /**
     * 结束某个方法
     */
    void quit();
}
