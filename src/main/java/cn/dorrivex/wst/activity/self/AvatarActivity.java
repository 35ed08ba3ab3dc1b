/*
 * Lets the user take a photo or pick one from the gallery, position it by touch, and save the part
 * under a mask view as the account avatar. The chooser dialog opens on start; its item index
 * becomes the request code that onActivityResult switches on. Cancelling the dialog or getting any
 * result other than OK closes the screen. Saving crops the visible region, scales it with
 * zoomImage and writes a JPEG to avatar.jpg under BaseApplication.root. It then uploads that file,
 * stores the returned value through DBHelper.saveAvatar, and returns the file path to the caller
 * in the "Avatar" extra.
 */
package cn.dorrivex.wst.activity.self;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.BitmapHelper;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.other.ImageTouchListener;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class AvatarActivity extends BaseActivity {

	final String fileName = "avatar.jpg";
	/**
	 * The same file is the camera's output target and the destination of the saved crop, so saving
	 * overwrites the captured photo.
	 */
	final File fileData = new File(BaseApplication.root, fileName);

	@ViewInject(R.id.photograph)
	private ImageView photograph;
	@ViewInject(R.id.capture_crop_image)
	private ImageView capture_crop_image;

	private LoadingDialog dialog;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_photograph;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_header).showBackButton().showTextMenu(R.string.label_save, saveListener);

		dialog = LoadingDialog.getInstance(this);

		showPhotographDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Case 0 is the camera, which writes straight to fileData through EXTRA_OUTPUT, so
			// data is not read; case 1 is the gallery, which returns the picked image's Uri in
			// data.
			case 0:
				if (fileData != null && fileData.exists()) {
					setPicture(fileData.getAbsolutePath());
				}
				break;

			case 1:
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					setPictureByUri(selectedImage);
				}
				break;
			default:
				break;
			}

			// The touch listener pans and zooms through the image matrix, so the scale type must
			// be MATRIX.
			photograph.setScaleType(ImageView.ScaleType.MATRIX); // 设置了之后可通过Matrix控制缩放
			photograph.setOnTouchListener(new ImageTouchListener()); // 为图片设置监听函数
		} else {
			finish();
		}
	}

	/**
	 * 接口回调函数设置保存头像
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The result intent carries the file path, not the upload result, so the caller reads
			// the saved JPEG directly.
			final Intent intent = new Intent().putExtra("Avatar", fileData.getAbsolutePath());

			Bitmap bitmap = getImage(photograph, capture_crop_image);
			bitmap = BitmapHelper.zoomImage(bitmap, 320);
			BitmapHelper.saveBitmap(bitmap, fileData, Bitmap.CompressFormat.JPEG);
			// The file is written before recycle frees the bitmap, and the upload reads from that
			// file, not from the bitmap.
			bitmap.recycle();

			String userId = BaseApplication.account.UserId;
			dialog.show();
			HttpHelper.setAvatar(userId, fileName, fileData, new HttpHelper.CallBack<String>() {

				@Override
				public void onSuccess(String result, String message) {
					dialog.cancel();
					DBHelper.saveAvatar(result);
					// The result is set before the prompt so that it is in place when the OK
					// button finishes the activity.
					setResult(RESULT_OK, intent);

					DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					DialogHelper.showPrompt(AvatarActivity.this, R.string.dialog_avatar_success, positive);
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					dialog.cancel();
					// Error code 1003 opens the shared network-failure dialog; any other code
					// shows the server's message.
					if (errorNo == 1003) {
						showNetworkFailureDialog();
					} else {
						DialogHelper.showPrompt(AvatarActivity.this, strMsg, null);
					}
				}
			});
		}
	};

	private void setPictureByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		// A content Uri is resolved to a file path through the media DATA column. When the query
		// returns no cursor, the Uri's own path is tried as a file.
		if (cursor != null) // content://media...
		{
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);

			cursor.close();

			if (picturePath != null && !picturePath.equals("null")) {
				setPicture(picturePath);
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				setPicture(file.getAbsolutePath());
			}
		}
	}

	private void setPicture(String picturePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
		photograph.setImageBitmap(bitmap);
	}

	/**
	 * 抓取中间区域大图
	 */
	private Bitmap getImage(ImageView srcView, ImageView maskView) {
		// The output takes the mask view's size. Drawing the source's cache shifted by the mask's
		// left and top puts the part of the photo under the mask at (0,0). The white fill shows
		// wherever the photo does not cover.
		Bitmap bitmap = Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		srcView.setDrawingCacheEnabled(true);
		Bitmap srcBitmap = srcView.getDrawingCache();
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(srcBitmap, -maskView.getLeft(), -maskView.getTop(), null);
		srcView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * The Builder constructor that takes a theme needs API 11, which is why the method is
	 * annotated.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPhotographDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		builder.setTitle(R.string.dialog_title_photograph);
		String[] items = new String[] { "拍照上传", "本地上传" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();

				switch (which) {
				case 0:
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileData));
					break;
				case 1:
					// Below API 19 a generic image picker is used; from 19 on the pick goes
					// straight to the media store's external images.
					if (Build.VERSION.SDK_INT < 19) {
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent.setAction(Intent.ACTION_PICK);
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}

					break;

				default:
					break;
				}
				intent = Intent.createChooser(intent, null);
				// The tapped item's index is the request code, which ties 0 to the camera case and
				// 1 to the gallery case in onActivityResult.
				startActivityForResult(intent, which);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.create().show();
	}

}
