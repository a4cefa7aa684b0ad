package com.telvevo.puzzle2048eng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WebCachedImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * House ads. The list at its URL holds one ad a line, "<package name> <image url>"; the app's own
 * package is left out. Ad i shows in view i and opens the package's store page on a click.
 */
public class TelvevoAdViewer {
	private final Activity activity;
	private final List<String[]> ads = new ArrayList<String[]>();
	private View container;
	private List<WebCachedImageView> views;

	public TelvevoAdViewer(final Activity activity, final String listUrl, final String packageName,
			View container, List<WebCachedImageView> views) {
		this.activity = activity;
		UpdateViews(container, views);
		new Thread(new Runnable() {
			public void run() {
				final List<String[]> read = new ArrayList<String[]>();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(listUrl).openStream(), "UTF-8"))) {
					for (String line; (line = in.readLine()) != null; ) {
						String[] ad = line.trim().split("\\s+");
						if (ad.length == 2 && !ad[0].equals(packageName)) read.add(ad);
					}
				} catch (IOException e) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ads.addAll(read);
						UpdateViews(TelvevoAdViewer.this.container, TelvevoAdViewer.this.views);
					}
				});
			}
		}).start();
	}

	/** Binds the ads read so far to the views; the container shows when one is bound. */
	public void UpdateViews(View container, List<WebCachedImageView> views) {
		this.container = container;
		this.views = views;
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(i < ads.size() ? View.VISIBLE : View.GONE);
			if (i >= ads.size()) continue;
			final String packageName = ads.get(i)[0];
			views.get(i).setImageUrl(ads.get(i)[1]);
			views.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}
			});
		}
		container.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void Hide() {
		container.setVisibility(View.GONE);
	}
}
