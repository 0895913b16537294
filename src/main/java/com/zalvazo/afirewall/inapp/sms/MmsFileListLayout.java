/*
 * Lays out one horizontal row of attachment views taken from the adapter. Clicking a row opens the
 * matching file in the aFirewall/.mms_parts folder on external storage with an ACTION_VIEW intent.
 * The click handler depends on each view's tag being the ViewHolder set by the adapter's getView.
 * It opens only files whose canonical path lies inside that folder.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.apicontroller.ApiController;
import com.google.android.mms.ContentType;

import java.io.File;
import java.io.IOException;

public class MmsFileListLayout extends LinearLayout {
	Context mContext;
	public MmsFileListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Rebuilds all children on every call, passing a null convertView so each row gets a fresh
	 * view and holder; it stops at the first null view.
	 */
	public void setAdapter(MmsAttachmentListAdapter adapter) {
		this.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, null);
			if (item == null) {
				break;
			}
			ApiController.setBackground(item, mContext.getResources().getDrawable(R.drawable.action_item_btn));
			item.setPadding(10, 5, 10, 5);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MmsAttachmentListAdapter.ViewHolder vh = (MmsAttachmentListAdapter.ViewHolder) v.getTag();
					Intent i = new Intent(Intent.ACTION_VIEW);
					String type = vh.contentType;
					// Audio, image and video types are replaced with one fixed MIME type per
					// family. Other types keep vh.contentType, and octet-stream is re-derived from
					// the extension as in the adapter.
					if (ContentType.isAudioType(vh.contentType)) {
						type = "audio/mp3";
					} else if (ContentType.isImageType(vh.contentType)) {
						Toast.makeText(mContext, "Gallery need to update, it is a little bit slow, please wait...", Toast.LENGTH_LONG).show();
						type = "image/png";
					} else if (ContentType.isVideoType(vh.contentType)) {
						type = "video/mp4";
					} else {
						if ("application/octet-stream".equals(vh.contentType)) {
							String fileName = vh.filename.getText().toString();
							type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
						} 
					}
					String PATH = Environment.getExternalStorageDirectory()
							+ "/aFirewall/.mms_parts/";
					// The file to open is found from the displayed text, so the row's text view
					// must hold the part's stored file name.
					String partName = vh.filename.getText().toString();
					// A name such as "../x" resolves outside the folder, so the click opens
					// nothing.
					if (!isInsideFolder(new File(PATH), new File(PATH, partName))) {
						return;
					}
					Uri uri = Uri.fromFile(new File(PATH, partName));
					i.setDataAndType(uri, type);
					// If no app handles the intent, a toast is shown instead of the exception
					// propagating.
					try {
						mContext.startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, "No app found to open this file", Toast.LENGTH_SHORT).show();
					}
				}
			});
			this.setOrientation(HORIZONTAL);
			this.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Adding the separator keeps a sibling folder whose name starts with the same text from
	 * passing the prefix test. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}
