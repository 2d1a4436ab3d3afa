/*
 * Receives a status code, the last chunk length and the total downloaded bytes.
 */
package com.zalvono.finance.update.download;

public interface ISendDownloadMessage {
    void sendDownloadMessage(int what,int number,int total);
}
