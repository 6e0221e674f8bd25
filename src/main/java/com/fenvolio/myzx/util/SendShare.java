package com.fenvolio.myzx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares through Android's share sheet: the title as subject, the text and the link as text, a
 * local picture file as the attached stream.
 */
public class SendShare {

	public static void send(Context context, String title, String text, String imageUrl, String linkUrl) {
		StringBuilder body = new StringBuilder();
		if (StringUtils.isNotEmpty(text)) {
			body.append(text);
		}
		if (StringUtils.isNotEmpty(linkUrl)) {
			body.append(body.length() > 0 ? " " : "").append(linkUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (StringUtils.isNotEmpty(imageUrl)) {
			File image = new File(imageUrl.startsWith("file://") ? Uri.parse(imageUrl).getPath() : imageUrl);
			if (image.isFile()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
			}
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
