/*
 * Fetches the owner's url with an HTTP GET on its own thread. It reads the response body line by
 * line, adding the platform line separator after each line, and stores the text in owner.result.
 * It then posts owner.callback through owner.handler. If the URI, protocol or I/O fails, the stack
 * trace is printed, result keeps its earlier value and the callback is still posted.
 */
package com.soldanex.soldanex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class FetchThread extends Thread {
	final UrlFetcher owner;

	FetchThread(UrlFetcher parent) {
		owner = parent;
	}

	@Override
	public void run() {
		BufferedReader buf = null;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.useragent", "android");
			HttpGet get = new HttpGet();
			get.setHeader("Content-Type", "text/plain; charset=utf-8");
			URI uri = new URI(this.owner.url);
			get.setURI(uri);

			HttpResponse response = client.execute(get);
			buf = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String s = "";  
			StringBuffer body = new StringBuffer("");
			String NL = System.getProperty("line.separator");  
			while ((s = buf.readLine()) != null) {  
				body.append(s + NL);  
				System.out.print(body);  
			} 
			buf.close();
			// Set only after the whole body is read, so a failure partway through leaves result
			// unchanged.
			this.owner.result = body.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(buf != null) {
				try {
					buf.close();
				} catch (IOException e) {

				}
			}
		}
		// Runs whether or not the fetch succeeded, so the callback must check result itself.
		if(this.owner.callback != null && this.owner.handler!=null) {
			this.owner.handler.post(this.owner.callback);			
		}
	}
}
