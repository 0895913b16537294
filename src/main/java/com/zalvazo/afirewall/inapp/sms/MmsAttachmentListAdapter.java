/*
 * Builds one row view for each MMS part of a message item, showing the part's file name and an
 * icon picked from its content type. Row views are reused through a ViewHolder stored as the
 * view's tag. The holder also keeps the resolved content type, so code that later reads the tag
 * gets the same type the icon was chosen from. The three icon bitmaps are decoded once in the
 * constructor and shared by all rows.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.google.android.mms.ContentType;
import com.zalvazo.afirewall.inapp.mms.MmsPart;
import com.zalvazo.afirewall.inapp.mms.PduPart;

class MmsAttachmentListAdapter extends BaseAdapter {

    /**
     * Per-row state kept in the row view's tag; contentType holds the MIME type after any
     * extension lookup.
     */
    static class ViewHolder {
        TextView filename;
        ImageView icon;
        String contentType;
    }

    private LayoutInflater mInflater;
    /**
     * Supplies the parts array; when it or the array is null, the list is empty.
     */
    MessageItem mMsgItem;
    private Bitmap mVideo;
    private Bitmap mAudio;
    private Bitmap mImage;

    /**
     * Decodes the icon bitmaps once here so getView only assigns them.
     */
    public MmsAttachmentListAdapter(Context context, MessageItem msgItem) {
        mInflater = LayoutInflater.from(context);
        mMsgItem = msgItem;
        mAudio = BitmapFactory.decodeResource(context.getResources(), R.drawable.attachment_audio);
        mImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.attachment_image);
        mVideo = BitmapFactory.decodeResource(context.getResources(), R.drawable.attachment_video);
    }

    public int getCount() {
        if (mMsgItem == null || mMsgItem.partsForThisMsgId == null) {
            return 0;
        }
        return mMsgItem.partsForThisMsgId.length;
    }

    /**
     * Returns the position itself, not the part; callers needing the PduPart index
     * partsForThisMsgId directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        
        // Inflates and looks up the child views only when no view is passed in; a reused view
        // brings its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mms_attachment_file_list_item_icon_text, null);
            holder = new ViewHolder();
            holder.filename = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An out-of-range position or a null part leaves the row's text and icon as inflated or as
        // last reused.
        if (mMsgItem != null && mMsgItem.partsForThisMsgId != null
                && position < mMsgItem.partsForThisMsgId.length) {  
                PduPart part = mMsgItem.partsForThisMsgId[position];
                if (part != null) {
                    holder.filename.setText(part.getDataFileName());
                    holder.contentType = MmsPart.toIsoString(part.getContentType());
                    // Replaces the generic binary type with one looked up from the file extension.
                    // For "clip.mp4" the substring after the last dot is "mp4". With no dot,
                    // lastIndexOf gives -1, so the substring starts at 0 and the whole name is
                    // used as the extension.
                    if ("application/octet-stream".equals(holder.contentType)) {
                        // Guess the real type from the file extension
                        String fileName = holder.filename.getText().toString();
                        holder.contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
                    } 
                    // Audio, image and video types get their own icon; any other type falls back
                    // to the image icon.
                    if (ContentType.isAudioType(holder.contentType)) {
                        holder.icon.setImageBitmap(mAudio);
                    } else if (ContentType.isImageType(holder.contentType)) {
                        holder.icon.setImageBitmap(mImage);
                    } else if (ContentType.isVideoType(holder.contentType)) {
                        holder.icon.setImageBitmap(mVideo);
                    } else {
                        holder.icon.setImageBitmap(mImage);
                    }
                }
        }
        return convertView;
    }
}
