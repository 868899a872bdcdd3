/*
 * Shows one web image full screen and lets the user save it to the shared Pictures folder.
 * onCreate takes the URL from the "image" extra and passes it to loadImageFromUrl, whose download
 * callback stores the bitmap in mBitmap and puts it on the zoomable view. The save button reads
 * both mBitmap and that URL, so saving does nothing until a download has succeeded.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.news.ImageDownloadRequest;
import com.raldevan.caijie.utils.MD5;
import com.raldevan.caijie.view.ZoomableImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@ContentView(R.layout.activity_show_webimage)
public class ShowWebImageActivity extends BaseActivity{
	@ViewInject(R.id.ziv_image)
	private ZoomableImageView imageView;
	@ViewInject(R.id.ib_back)
	private ImageButton mIbBack;
	@ViewInject(R.id.ib_save)
	private ImageButton mIbSave;
	
	private String imagePath = null;
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePath = getIntent().getStringExtra("image");
		loadImageFromUrl(imagePath);
	}
	
	@OnClick({R.id.ib_back, R.id.ib_save}) 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Passing 0, 0 drops the exit animation, so the screen closes at once.
			overridePendingTransition(0, 0);
			break;
		case R.id.ib_save:
			try {
				// The file name comes from MD5.getMD5Str of the URL, so saving the same URL again
				// takes the exists branch below instead of writing a second file.
				File file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getPath()
						+ "/" + MD5.getMD5Str(imagePath) + ".jpg");
				if (!file.exists()) {
					// With no bitmap yet, the tap does nothing and shows no message.
					if (mBitmap != null) {
						Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
						OutputStream stream = new FileOutputStream(file.getPath());
						mBitmap.compress(format, 100, stream);
						stream.close();
						Toast.makeText(ShowWebImageActivity.this,String.format(getString(R.string.image_is_save), file.getPath()), Toast.LENGTH_LONG).show();
						
						// Asks the media scanner to index the new file so gallery apps can list
						// it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(file));
						sendBroadcast(intent);
						
					}
				}else {
					Toast.makeText(ShowWebImageActivity.this,R.string.image_is_saved, Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 通过网络获取图片
	 * @param url 图片的网络地址url
	 */
	public void loadImageFromUrl(String url) { 
		ImageDownloadRequest r = new ImageDownloadRequest(new ImageDownloadRequest.OnImageDownloadListener() {
			
			// Download errors are ignored, so the view stays empty and mBitmap stays null.
			@Override
			public void onRequestError(RequestBase r) {
			}
			
			@Override
			public void onImageDownloaded(ImageDownloadRequest request) {
				mBitmap = request.imageBitmap;
				imageView.setImageBitmap(request.imageBitmap);
			}
		});
		r.imageUrl = url;
		sendRequest(r);
	} 
}
