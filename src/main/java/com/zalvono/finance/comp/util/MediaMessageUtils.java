/*
 * Opens an MMS compose screen pre-filled with a subject, body text, recipient and a PNG attachment
 * given as a Uri string, falling back to a chooser.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MediaMessageUtils {
	/**
	 * First targets the stock MMS compose activity directly. If startActivity throws, for example
	 * when that activity does not exist, it builds the same intent and lets the user pick an app.
	 */
	public static void sendMMS(Context context,String subject,String content,String img,String number){
		  
	    try {  
	        Intent intent = new Intent(Intent.ACTION_SEND);  
	  
	        intent.setClassName("com.android.mms",  
	                "com.android.mms.ui.ComposeMessageActivity");  
	  
	        intent.putExtra("subject", subject);  
	        intent.putExtra("sms_body", content);  
	        intent.putExtra("address", number);  
	        // img is parsed as a Uri, so it must be a full Uri string such as a content or file
	        // Uri.
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(img));  
	        intent.setType("image/png");  
	  
	        context.startActivity(intent);  
	    } catch (Exception e) {  
	        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mms://"));  
	  
	        intent.putExtra("subject", subject);  
	        intent.putExtra("sms_body", content);  
	        intent.putExtra("address", number);  
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(img));  
	        intent.setType("image/png");  
	        Intent chooser = Intent.createChooser(intent, "MMS:");  
	        context.startActivity(chooser);  
	    }  
	}  
}
