/*
 * Runs one payment on a worker thread. It waits on payer.lock until PayServiceConnection provides
 * the service, then registers the callback and calls Pay, which blocks. After that it clears
 * payRunning, unregisters, unbinds, and posts the result string to the caller's handler under
 * messageWhat.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.os.Handler;
import android.os.Message;

/**
 * 执行支付的runnable
 */
class PayTask implements Runnable {

	final MobileSecurePayer payer;
	
	private final Handler handler;
	private final String payInfo;
	private final int messageWhat;

	PayTask(MobileSecurePayer securePayer, String info,int what, Handler resultHandler) {
		this.payer = securePayer;
		this.payInfo = info;
		this.messageWhat = what;
		this.handler = resultHandler;
	}

	@Override
	public void run() {
		try{
			synchronized(this.payer.lock) {
				if (this.payer.service == null) {
					// onServiceConnected is delivered on the main thread, so this wait must run on
					// a worker thread to be released by its notify.
					this.payer.lock.wait();
				}
			}
			
			this.payer.service.registerCallback(this.payer.callback);
			
			String result = this.payer.service.Pay(this.payInfo);
			
			this.payer.payRunning = false;
			
			this.payer.service.unregisterCallback(this.payer.callback);
			
			this.payer.context.unbindService(this.payer.connection);

			Message message = new Message();
			message.what = this.messageWhat;
			message.obj = result;
			this.handler.sendMessage(message);
		} catch(Exception e) {
			// On failure payRunning is still cleared and the service unbound, and the exception
			// text is posted under the same what as a normal result.
			this.payer.payRunning = false;
			this.payer.context.unbindService(this.payer.connection);
			Message errorMessage = new Message();
			errorMessage.what = this.messageWhat;
			errorMessage.obj = e.toString();
			this.handler.sendMessage(errorMessage);
		}
	}

}
