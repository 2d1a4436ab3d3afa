/*
 * Callbacks HttpJsonAgent invokes on its worker thread: start, then parsed text, an error or a
 * cancel, then completion unless cancelled.
 */
package com.zalvono.finance.comp.net;

import java.io.IOException;
import java.io.InputStream;

public interface HttpListener {
	public void parser(final InputStream is, int id) throws IOException;
	public void parser(final String json) throws IOException;
	public void onHttpStart(int requestid);
	public void onHttpComplete(int requestid);
	public void onHttpError(int requestid, String msg);
	public void onHttpCancel(int requestid);
}
