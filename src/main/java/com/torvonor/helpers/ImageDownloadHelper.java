package com.torvonor.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helper class for downloading and saving images and avatars
 */

public class ImageDownloadHelper {	
	// A Queue so that the images are loaded one at a time
	private QueueRunner runner = new QueueRunner();
	/**
	 * A Thread can be started only once, so the runner leaves a new Thread on the same runner in
	 * its place when it finds the queue empty, and addToDownloadQueue starts that one. Both do so
	 * holding the Queue's lock, so an item added just as the runner ends is not left waiting.
	 */
	private Thread thread = new Thread(runner);
	
	private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
	
	private Bitmap avatarBitmapFromSDCard;
	private File imageFile;
	/**
	 * Static, so it is shared by every instance. It is keyed by filename plus ".png" without the
	 * folder, so the same filename in two folders shares one entry.
	 */
	static HashMap<String, SoftReference<Bitmap>> imagesCache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap getAvatar() {
		return null;
	}
	
	/**
	 * 		Returns either the decoded image from the cache, provides the decoded image from file and then caches it, or returns Null if the image does not exist on the SD Card
	 * 		returns null if the File doesn't exist
	 */
	public Bitmap getImage(String folder, String filename) {
		imageFile = new File(Environment.getExternalStorageDirectory() + "/FanClubs247/" + ".cache/" + filename + ".png");
		
		Bitmap bitmap;
		
		if (imageFile.exists()) {
			// Found the image on the SDCard OK
			if (imagesCache.containsKey(filename + ".png")) {
				// We already have a copy of this Bitmap in our cache, return it
				SoftReference<Bitmap> ref = imagesCache.get(filename + ".png");
				// SoftReference.get() returns null once the bitmap has been reclaimed; the file is
				// then decoded and cached again.
				bitmap = ref.get();
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imagesCache.put(filename + ".png", new SoftReference<Bitmap>(bitmap));
				}
			}
			else {
				// There is no cache, so add it to the cache and then return it
				avatarBitmapFromSDCard = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				imagesCache.put(filename + ".png", new SoftReference<Bitmap>(avatarBitmapFromSDCard));
				bitmap = avatarBitmapFromSDCard;
			}
		}
		
		else {
			// Image doesn't exist on the SDCard
			Log.e("ImageDownloadHelper","NO IMAGE EXISTS");
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public boolean removeFromCache(String filename) {
		// True only when an entry existed for this filename.
		return imagesCache.remove(filename + ".png") != null;
	}
	
	/**
	 * Returns the bitmap only when the file's MD5 hex equals avatarhash. A missing or mismatched
	 * file is queued for download and gives null.
	 */
	public Bitmap compareFile(String folder, String filename, String avatarhash) {
		File imageFile = new File(Environment.getExternalStorageDirectory() + "/FanClubs247/" + ".cache/" + filename + ".png");
		
		Bitmap bitmap = null;
		
		// if the File exists then lets get the MD5 hash for comparison with the hash of the Avatar returned by the server
		if (imageFile.exists()) {
			byte[] dataBytes = new byte[1024];
	 
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				FileInputStream fis = new FileInputStream(imageFile);
				// nread == number of bytes read from the InputStream
				for (int nread; (nread = fis.read(dataBytes)) != -1; ) {
					md.update(dataBytes, 0, nread);
				};
				fis.close();
				
				byte[] mdbytes = md.digest();
				
				// returnHex gives lowercase hex and equals is case sensitive, so avatarhash must
				// be lowercase to match.
				if (avatarhash.equals(returnHex(mdbytes))) {
					// We have the right avatar, so let's return it to be displayed - check it's in the cache
					if (imagesCache.containsKey(filename + ".png")) {
						// We already have a copy of this Bitmap in our cache, return it
						SoftReference<Bitmap> ref = imagesCache.get(filename + ".png");
						bitmap = ref.get();
						if (bitmap == null) {
							// Reclaimed: decode the file again
							bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						}
					}
					else {
						// Continue with converting the SD Card File to a Bitmap
						avatarBitmapFromSDCard = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						bitmap = avatarBitmapFromSDCard;
					}
				}
				else {
					// We have the wrong Avatar
					// Add to the Download Queue
					bitmap = null;
					addToDownloadQueue(folder, filename);
				}
			}
			catch (Exception e) {
			}
		}
		else {
			// Image doesn't exist on the SDCard, we can download it
			addToDownloadQueue(folder, filename);
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Returns the file's MD5 as 32 lowercase hex characters, or null when the file is missing or
	 * cannot be read.
	 */
	public String getHash(String folder, String filename) {
		File imageFile = new File(Environment.getExternalStorageDirectory() + "/FanClubs247/" + ".cache/" + filename + ".png");
		
		String hash = null;
		
		// if the File exists then lets get the MD5 hash for return to the calling method
		if (imageFile.exists()) {
			byte[] dataBytes = new byte[1024];
	 
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				FileInputStream fis = new FileInputStream(imageFile);
				// nread == number of bytes read from the InputStream
				for (int nread; (nread = fis.read(dataBytes)) != -1; ) {
					md.update(dataBytes, 0, nread);
				};
				fis.close();
		        
				byte[] mdbytes = md.digest();
		 
				return returnHex(mdbytes);
			}
			catch (Exception e) {
				Log.e("ImageHelper", "Compare issue: " + e);
				hash = null;
			}
		}
		else {
			hash = null;
		}
		
		return hash;
	}
	
	/**
	 * Same as getImage, but a missing file is also queued for download.
	 */
	public Bitmap checkImageStatus(String folder, String filename) {
		File imageFile = new File(Environment.getExternalStorageDirectory() + "/FanClubs247/" + ".cache/" + filename + ".png");
		
		Bitmap bitmap;
		
		if (imageFile.exists()) {
			// Found the image on the SDCard OK
			if (imagesCache.containsKey(filename + ".png")) {
				// We already have a copy of this Bitmap in our cache, return it
				SoftReference<Bitmap> ref = imagesCache.get(filename + ".png");
				bitmap = ref.get();
				if (bitmap == null) {
					// Reclaimed: decode the file and cache it again
					bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imagesCache.put(filename + ".png", new SoftReference<Bitmap>(bitmap));
				}
			}
			else {
				// There is no cache, so add it to the cache and then return it
				avatarBitmapFromSDCard = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				imagesCache.put(filename + ".png", new SoftReference<Bitmap>(avatarBitmapFromSDCard));
				bitmap = avatarBitmapFromSDCard;
			}
		}
		
		else {
			// Image doesn't exist on the SDCard, queue it for download
			addToDownloadQueue(folder, filename);
			bitmap = null;
		}
		
		return bitmap;
	}
		
	/**
	 * While the thread is still running, its loop re-checks the queue under the Queue's lock on
	 * each pass, so it picks up items added here.
	 */
	public void addToDownloadQueue(String folder, String filename) {
		// Add to the inner Queue class
		QueueItem qi = new QueueItem();
		qi.folderName = folder;
		qi.name = filename;
		synchronized (Queue) {
			Queue.add(qi);
			
			// Start the helper thread
			if (thread.getState() == Thread.State.NEW)
				thread.start();
			else {
				if (thread.getState() == Thread.State.TERMINATED){
					thread = new Thread(runner);
					thread.start();
				}
			}
		}
	}
		
	public void downloadImage(String folder, String filename) {
		try {
			// The folder becomes a path segment on the server, but saveImage stores the file under
			// the filename only.
			String url = System.getProperty("fanapp.server", "http://localhost:8080/") + "appImages/" + folder + "/" + filename + ".png";
			
			// Use the Timout params to set a get creation timout and the connection timeout.
			HttpParams httpParameters = new BasicHttpParams();
            // Timeouts are in milliseconds: 15 s to connect and 20 s between reads.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpGet request = null;
			
			try {
				request = new HttpGet(url);
			} catch (Exception e1) {
			}
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
						
			if (request != null) {
			
				// Execute GET request
				HttpResponse response;
				try {
					response = httpclient.execute(request);
					
					if (response != null) {
						HttpEntity entity = response.getEntity();
						try {
							// BufferedHttpEntity holds the whole body in memory before it is
							// written to disk.
							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
							InputStream instream = bufHttpEntity.getContent();
							
							byte[] imageData = IOUtils.toByteArray(instream);
							if ( imageData != null && response.getStatusLine().getStatusCode() == 200 )
							{
								// Save image to file; an error answer's body is no image
								saveImage(imageData, filename);
							}
							
							// Close stream
							bufHttpEntity.consumeContent();
							instream.close();
						} catch (Exception e) {
							Log.e("ImageDownloadHelper","Unable to find image");
						}
					}
					else
						Log.e("ImageDownloadHelper","Response is Null");
				
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			}

		} catch (Exception e) {
			Log.e("ImageDownloadHelper","Exception: " + e);
		}
	}
	
	public void clearCache() {
		imagesCache.clear();
		synchronized (Queue) {
			Queue.clear();
		}
	}
	
	private void saveImage(byte[] imageBytes, String imageFile) {
		try {
			File fileDirectory = new File( Environment.getExternalStorageDirectory() + "/FanClubs247/" + ".cache" );
			
			// Creates the cache folder and any missing parents; nothing happens if it exists
			fileDirectory.mkdirs();
	        
	        StringBuilder openFileOutputString = new StringBuilder(imageFile);
			openFileOutputString.append(".png");
	        
			// createNewFile does nothing if the file exists. FileOutputStream then truncates it,
			// so a new download replaces the old bytes.
			File f = new File(fileDirectory, openFileOutputString.toString());
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			
			fos.write(imageBytes);
			fos.flush();
			fos.close();		

		} catch (Exception e) {
			Log.e("ImageDownloadHelper","saveAvatar Exception: " + e);
		}
	}

	static String returnHex(byte[] inBytes) throws Exception {
	 
		String hexString = "";
		
		for (int i=0; i < inBytes.length; i++) {
			// Adding 0x100 keeps a leading zero. For 0x0a: 10 + 256 = 266 gives "10a", and
			// substring(1) gives "0a". For -1: 255 + 256 = 511 gives "1ff", which becomes "ff".
			// The 16 MD5 bytes give 32 characters.
			hexString += Integer.toString((inBytes[i] & 0xff) + 0x100,16).substring(1);
		}
		return hexString;
	}

	public synchronized void stopThread()
	{
		if ( runner != null )
		{
			runner = null;
			thread.interrupt();
		}
	}
	
	private class QueueRunner implements Runnable
	{
		public void run()
		{
			synchronized (this)
			{
				// The loop ends when the queue is empty and the thread terminates. A later
				// addToDownloadQueue starts the fresh thread left in its place.
				while (true)
				{
					try
					{
						QueueItem currentQueueItem;
						synchronized (Queue)
						{
							if (Queue.size() == 0)
							{
								thread = new Thread(runner);
								break;
							}
							currentQueueItem = Queue.remove(0);
						}
						downloadImage(currentQueueItem.folderName, currentQueueItem.name);
					} catch (Exception e)
					{
						Log.e("ImageDownloadHelper", "Queue error");
					}
				}
			}
		}
	}
	
	public final class QueueItem
	{
		public String folderName;
		public String name;
	}
}
