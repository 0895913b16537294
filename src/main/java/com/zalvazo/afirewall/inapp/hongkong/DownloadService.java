/*
 * Downloads a zipped number list through the system DownloadManager, unpacks it to an XML file on
 * external storage and imports that file into the local list database. onStartCommand registers a
 * completion receiver and enqueues the request. The receiver matches the finished download id,
 * checks its status, unzips the file and starts a thread that runs addHkjunkcallList, which parses
 * the XML and reloads the in-memory caches. The static mIsImportOngoing flag is set when a
 * download starts and cleared when the receiver or the import thread finishes with that download,
 * so a start request that arrives in between only shows a wait message.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DownloadService extends Service {
	
	public static final String HKJUNKCALL_DOWNLOAD_ID = "hkjunkcall_download_id";
	
	/**
	 * Id returned by enqueue. The receiver compares each completion broadcast against it so that
	 * only this download is handled.
	 */
	private long mDownloadId;
	/**
	 * Static, so it outlives any one service instance. Only onStartCommand sets it; the receiver
	 * and the import thread clear it.
	 */
	private static boolean mIsImportOngoing = false;
	
	DownloadManager mDownloadManager;

	/**
	 * Handles the completion broadcast for the enqueued download: it queries the download's
	 * status, then unpacks and imports the file or gives up, clearing the import flag on each
	 * early exit.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			//check if the broadcast message is for our enqueued download
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads are ignored and leave the receiver registered.
			if (mDownloadId == downloadId) {
				// Unregistered before anything else, so each download relies on the fresh
				// registration made in onStartCommand.
				unregisterReceiver(this);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(mDownloadId);
				Cursor c = mDownloadManager.query(query);
				// No row for the id means there is nothing to import, so the flag is cleared here.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = c.getInt(columnIndex);
					switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						try {
							// AutoCloseInputStream closes the descriptor when the stream closes,
							// which unpackZip does by closing the ZipInputStream that wraps it.
							ParcelFileDescriptor file = mDownloadManager.openDownloadedFile(mDownloadId);
							FileInputStream fileStream = new ParcelFileDescriptor.AutoCloseInputStream(file);
							// Unpacks into the same directory the zip was downloaded to, under the
							// name addHkjunkcallList later reads. If unpacking fails, the switch
							// is left with the flag cleared and no import.
							if (!unpackZip(fileStream, Environment.getExternalStorageDirectory() + "/aFirewall/hkjunkcall/", "HKG.xml")) {
								mIsImportOngoing = false;
								break;
							}
		
							// onReceive runs on the main thread, so parsing and database writes go
							// to a new thread. The flag is cleared only after the import returns.
							new Thread(new Runnable() {
						        @Override
								public void run() {
						        	addHkjunkcallList();
						        	
						        	mIsImportOngoing = false;
						        }
						    }).start();
						} catch (Exception e) {
							// Any failure while opening or unpacking ends the import without a
							// retry.
							mIsImportOngoing = false;
						}
						break;
					default:
						// Failed, paused or pending statuses are not imported.
						mIsImportOngoing = false;
						break;
					}
				} else {
					mIsImportOngoing = false;
				}
				c.close();
			}
		}

	};

	@SuppressLint("InlinedApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// FROYO is API level 8 and DownloadManager arrived in API level 9, so older devices return
		// without downloading anything.
		int api_level = Build.VERSION.SDK_INT;
		if (api_level <= Build.VERSION_CODES.FROYO) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			// While an import is running, a second request shows a wait message and returns
			// without enqueuing another download.
			if (mIsImportOngoing) {
				Toast.makeText(this, R.string.please_wait, Toast.LENGTH_LONG).show();
				return super.onStartCommand(intent, flags, startId);
			}
			mIsImportOngoing = true;
			//register download receiver
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// The receiver is registered before enqueue, so a download that finishes quickly is
			// not missed.
			registerReceiver(downloadReceiver, intentFilter);

			//set up download request
			mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			String url = "http://hkjunkcall.com/dl.asp?rf=HKG.zip&key=YOUR_API_KEY";
			Uri Download_Uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
			// Both Wi-Fi and mobile data are allowed, but not roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(getString(R.string.group_black_list));
			request.setDescription("http://hkjunkcall.com");

			//set up download location
			File hkjunkcallDirectory = new File(Environment.getExternalStorageDirectory() + "/aFirewall/hkjunkcall/");
			// mkdirs creates aFirewall and hkjunkcall together if neither exists.
			if (!hkjunkcallDirectory.exists()) {
				hkjunkcallDirectory.mkdirs();
			}
			//clear zipped hkjunkcall file firstly if it exists.
			File hkjunkcallFile = new File(Environment.getExternalStorageDirectory() + "/aFirewall/hkjunkcall/HKG.zip");
			// A previous zip at the fixed destination path is removed before the new download is
			// written there.
			if (hkjunkcallFile.exists()) {
				hkjunkcallFile.delete();
			}
			request.setDestinationUri(Uri.fromFile(hkjunkcallFile));

			//start download
			mDownloadId = mDownloadManager.enqueue(request);

			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Only started with startService; binding returns no interface.
		return null;
	}
	
	// Every entry of the archive is written to the same target file.
	private boolean unpackZip(FileInputStream zipFileStream, String targetLocation, String unzippedFileName) {
		// Returns true once every entry has been copied to targetLocation + unzippedFileName, and
		// false on any IOException. The target file is reopened for each entry.
		InputStream is;
		ZipInputStream zis = null;
        try {
            is = new BufferedInputStream(zipFileStream);          
            zis = new ZipInputStream(is);
         
            // getNextEntry returns null after the last entry, so an empty archive writes nothing
            // and still returns true.
            while (zis.getNextEntry() != null) {   
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	byte[] buffer = new byte[1024];
	            
				File hkjunkcallDirectory = new File(Environment.getExternalStorageDirectory() + "/aFirewall/hkjunkcall/");
				if (!hkjunkcallDirectory.exists()) {
					hkjunkcallDirectory.mkdirs();
				}
                // Opening a FileOutputStream truncates the target, so each entry starts from an
                // empty file.
                FileOutputStream fout = new FileOutputStream(targetLocation + unzippedFileName);           
                try {
                int count;
                // Reads in chunks of up to 1024 bytes and writes exactly count bytes per pass,
                // because baos is reset after each write. For example, a 2500-byte entry is
                // written as 1024, 1024 and 452 bytes.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);        
                    byte[] bytes = baos.toByteArray();             
                    fout.write(bytes);            
                    baos.reset(); 
                }
                } finally {
                // Closed in finally so a read error does not leave the target file open.
                fout.close();  
                }
                zis.closeEntry();
            }
         
            // zis is closed again in the finally block. A second close on a ZipInputStream has no
            // effect.
            zis.close();  
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
 
        return true;
	}
	
	/**
	 * Returns 0 after a successful parse and cache reload, or -1 if creating the parser or parsing
	 * throws. Constructing the handler already clears the stored list before any XML is read.
	 */
	private int addHkjunkcallList() {
	    SAXParserFactory spf = SAXParserFactory.newInstance();  
	    int result = -1;
	    
	    try {
	    	SAXParser sp = spf.newSAXParser();  
	    	HKJunkCallSaxParserHandler mSaxParserHandler = new HKJunkCallSaxParserHandler();
	    	// Reads the file name that unpackZip wrote in DownloadService's receiver.
	    	sp.parse(new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/aFirewall/hkjunkcall/HKG.xml")), mSaxParserHandler);
	    	// Saves the static count that the handler built up during this parse.
	    	ParameterHelper.setValue(HKJunkCallSaxParserHandler.IMPORTTED_NUMBER, String.valueOf(HKJunkCallSaxParserHandler.mImportedNumber));
	    } catch (Exception e) {
	    	return result;
	    }
		//init number list cache
		NumberListCache.init();
		// Both caches are rebuilt only after a successful parse, so they load the newly written
		// rows. This cache reloads on its own background thread.
		HKJunkcallListCache.init();
	    
	    return 0;
	}

}
