package android.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An image view that shows a picture from a URL. The picture is kept in a file in the app's cache
 * folder: shown from there when it is there, else downloaded on a background thread first.
 */
public class WebCachedImageView extends ImageView {
	public WebCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		final File file = new File(getContext().getCacheDir(), "web-" + Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				File part = new File(file.getPath() + ".part");
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				} catch (IOException e) {
					part.delete();
					return;
				}
				part.renameTo(file);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
					}
				});
			}
		}).start();
	}
}
