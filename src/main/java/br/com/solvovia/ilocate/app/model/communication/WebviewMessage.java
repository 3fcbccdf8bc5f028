/*
 * Dialog message whose content is a URL kept as a plain string.
 */
package br.com.solvovia.ilocate.app.model.communication;

import android.util.Log;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class WebviewMessage extends DialogMessage implements Serializable{
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Builds a URL from the stored string. A malformed value is logged and null comes back, so
	 * callers must check for null.
	 */
	public URL getParsedUrl(){
		URL pUrl = null;
		try {
            pUrl = new URL(url);			
        } catch (MalformedURLException e) {
            Log.e("WEBVIEW","Url mal formada ", e);        
        }		
		return pUrl;
	}
	
	public String getUrl(){
		return this.url;
	}
}
