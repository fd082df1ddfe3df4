package com.torvonor.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

//Converts the input stream to text
//Takes server response and turns into text
public class TextHelper {

	HttpEntity entity;
	String line;
	StringBuffer sb;
	long length;
	BufferedReader reader;
	
	public String getText(InputStream is) {
		// A length of 0 (an empty body, or no response read yet) takes the reader's default size.
		reader = new BufferedReader(new InputStreamReader(is), length > 0 ? (int) length : 8192);
		sb = new StringBuffer((int) length);
		line = null;
		String responseString = null;
		// Any read failure returns null and logs nothing.
		try {
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			reader.close();
			responseString = sb.toString();
		} catch (Exception e) {
			// Do nothing
		}
		return responseString;
	}

	public String getText(HttpResponse response) {
		String responseString = null;
		try {
			entity = response.getEntity();
			length = entity.getContentLength();
			// An unknown content length (-1) falls back to 50000, which is used only as the
			// initial buffer size.
			if (length == -1) {
				length = 50000;
			}
			responseString = getText(entity.getContent());
			entity.consumeContent();			
		} catch (Exception e) {
			Log.e("TextHelper", "Exception: " + e);
		}
		return responseString;
	}
}
