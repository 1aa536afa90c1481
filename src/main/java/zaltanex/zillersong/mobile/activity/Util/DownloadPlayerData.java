/*
 * Downloads one file over HTTP on a background thread and reports the result to a Handler as a
 * message whose bundle holds an int under "state". The caller sets a request type, a target
 * directory, a file name and either a direct URL or a pro/gubun pair before starting the thread.
 * With only the pair, run() first asks the server for a signed URL. The response body is streamed
 * into the file, then the request type is mapped to a completion code, or to a failure code on an
 * exception or an empty response. Types other than the two request codes produce no message at
 * all.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import zaltanex.zillersong.mobile.activity.Config.ConfigApp;

public class DownloadPlayerData extends Thread {

	private static final String DOMAIN=ConfigApp.host("http://media.example");
	
	/**
	 * Request codes passed to setType; each maps to a completion code (4001, 4002) and a failure
	 * code (6001, 6002) sent to the handler.
	 */
	static final int DOWNLOAD_SONG_REQUEST=2001;
	static final int DOWNLOAD_USERPROFILEIMG_REQUEST=2002;
	
	static final int DOWNLOAD_SONG_COMPLETE=4001;
	static final int DOWNLOAD_USERPROFILEIMG_COMPLETE=4002;
	
	static final int DOWNLOAD_SONG_FAIL = 6001;
	static final int DOWNLOAD_USERPROFILEIMG_FAIL = 6002;
	
	int mType;
	String mFileName;

	String mUrl;
	/**
	 * Sent as the gubun query parameter of the signed-URL request; kept at its default unless
	 * setGubun is called.
	 */
	String mGubun = "B";
	/**
	 * A non-null value makes run() fetch a signed URL, but only while mUrl is still null.
	 */
	String mPro = null;
	String newPath;
	Handler mHandler;
	
	public DownloadPlayerData (Handler handler) 
	{
		mHandler = handler;
	}
	
	public void setType(int type)
	{
		mType = type;
	}
	
	public void setPro(String prop)
	{
		mPro = prop;
	}
	public void setGubun(String gubn)
	{
		mGubun = gubn;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	public void setFilePath(String path)
	{
		newPath = path;
	}
	
	public void setFileName(String filename)
	{
		mFileName = filename;
	}
	
	/**
	 * The code travels in the message's data bundle under "state", not in what or arg1, so
	 * receivers must read it from there.
	 */
	public void sendMessage(int type)
	{
		Bundle data = new Bundle();
		data.putInt("state", type);

		Message msg = mHandler.obtainMessage();
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	@Override  
	public void run() {
		int type = mType;
		int readSize = 0;
		InputStream is;
		File downFile;

		String path = newPath;
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		HttpEntity downEntity = null;
		
		// Resolve a signed download URL when no direct URL was given
		if ( mUrl == null && mPro != null ) {
			try {
				mUrl = getSignedDownloadUrl(mPro, mGubun);
			} catch ( Exception e ) {
				// A failed lookup ends the thread after one failure message, before any download
				// starts.
				sendFail(type);
				return;
			}
		}
		HttpGet get = new HttpGet(mUrl);
		LOG("httpget mUrl = " + mUrl);
		try 
		{
			response = client.execute(get);
			LOG("execute");
			
			downEntity = response.getEntity();
		    if (downEntity != null) 
		    {
		    	LOG("downEntity not null");
		    	byte[] tempByte = new byte[10240]; 
		        is = downEntity.getContent();
		        
		        BufferedInputStream bis = null;
		        FileOutputStream fos = null;
		        BufferedOutputStream bos = null;
		        bis = new BufferedInputStream(is, 10240);
		        LOG("save path : "+path + File.separator + mFileName);
		        // For example, path "/sdcard/music" and name "a.mp3" give "/sdcard/music/a.mp3".
		        downFile = new File(path + File.separator + mFileName);
		        
		        // Returns false if the file already exists; the stream below opens with append
		        // false, so any old content is replaced either way.
		        downFile.createNewFile();

		        fos = new FileOutputStream(downFile, false);
		        bos = new BufferedOutputStream(fos, 10240);
		        try
		        {
		        while (true) 
		        {
		            // Each read fills at most the 10240-byte buffer and returns -1 at end of
		            // stream; only the first readSize bytes are written.
		            readSize = bis.read(tempByte);
		            if(readSize == -1)
		            {
		            	break;
		            }
		            LOG("readSize : "+String.valueOf(readSize));
		            bos.write(tempByte, 0, readSize);
		         }
		        bos.flush();
		        }
		        finally
		        {
		        	// The input is closed first; the inner finally still closes the output streams
		        	// if that close throws.
		        	try
		        	{
		        		bis.close();
		        	}
		        	finally
		        	{
		        		fos.close();
		        		bos.close();
		        	}
		        }
		        switch(type)
		        {
		        	case DOWNLOAD_SONG_REQUEST:
		        		LOG("complete download");
		        		sendMessage(DOWNLOAD_SONG_COMPLETE);
		        		break;
		        	case DOWNLOAD_USERPROFILEIMG_REQUEST:
		        		LOG("DOWNLOAD_USERPROFILEIMG_COMPLETE");
		        		sendMessage(DOWNLOAD_USERPROFILEIMG_COMPLETE);
		        		break;
		        }
		        
		    }
		    else
		    {
		    	switch(type)
			    {
		    		case DOWNLOAD_SONG_REQUEST:	
		    			LOG("complete download");
		    			sendMessage(DOWNLOAD_SONG_FAIL);
		    			break;
		    		case DOWNLOAD_USERPROFILEIMG_REQUEST:
		    			LOG("DOWNLOAD_USERPROFILEIMG_FAIL");
		    			sendMessage(DOWNLOAD_USERPROFILEIMG_FAIL);
		    			break;
			    }
		    }
		} 
		catch (Exception e) 
		{
			// Aborting releases the connection before the failure message is sent.
			get.abort();
			sendFail(type);
		}
	}
	/**
	 * Sends a GET with 5-second connect and read timeouts, joins the UTF-8 body lines with no
	 * separators, and parses it as JSON.
	 */
	private String getSignedDownloadUrl(String pro, String gubun) throws Exception {
		String requestUrl = DOMAIN + "/getSignedUrl.asp"+"?pro="+pro+"&gubun="+gubun;
		HttpURLConnection conn = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String url;

		conn = (HttpURLConnection) (new URL(requestUrl)).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);

		try {
		int httpStatus = conn.getResponseCode();
		// A non-200 status is thrown, and run() turns it into a failure message.
		if ( httpStatus != 200 ) {
			throw new RuntimeException("SignedUrl HTTP Error : " + httpStatus);
		}

		br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		} finally {
			if ( br != null ) br.close();
			conn.disconnect();
		}

		JSONObject obj = new JSONObject(sb.toString());
		// A body without a "url" key makes getString throw, which also ends in a failure message.
		url = obj.getString("url");

		// The returned value is treated as a path under DOMAIN, so "/f/x.mp3" becomes DOMAIN +
		// "/f/x.mp3".
		return DOMAIN + url;
	}
	private void LOG ( String msg ) {
		Log.i("DownloadPlayerData" , msg);
	}
	/**
	 * Types other than the two request codes send nothing.
	 */
	private void sendFail ( int type ) {
		switch(type) {
			case DOWNLOAD_SONG_REQUEST:
				sendMessage(DOWNLOAD_SONG_FAIL);
				break;
			case DOWNLOAD_USERPROFILEIMG_REQUEST:
				sendMessage(DOWNLOAD_USERPROFILEIMG_FAIL);
				break;
		}
	}
	
}
