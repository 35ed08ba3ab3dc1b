/*
 * Tests the avatar screen end to end. The first test goes from the self tab's head image to
 * AvatarActivity, picks a gallery photo, zooms and drags it under the crop mask and confirms. It
 * then checks the URL on the server row and in the local account, the pixels of the served image,
 * and the header bitmap. The second test takes the camera path and shows that cancelling the
 * chooser finishes the screen. The helpers build multi-pointer touch events, write a 400 by 400
 * photo split red and blue at x 200, and classify pixels with loose thresholds.
 */
package cn.dorrivex.wst.activity.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes Bitmap drawing, compression and decoding work on real pixels, which
 * the colour assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarActivityTest {

	private static final long USER = 100000001111L;
	private static JSONObject user;

	@BeforeClass
	public static void startServer() throws Exception {
		// The returned row is kept so the Avatar URL the upload writes can be read back later.
		user = Buyers.add(USER, "avatar", 0, 0);
	}

	/** Sends a touch with one finger at each x, y pair. */
	private static void touch(View view, int action, float... xy) {
		// Each pointer takes two values, so a trailing odd value is ignored.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids follow the index, so pointer 0 keeps the same id across the down, pointer-down
			// and move events of a gesture.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Writes a photo, the left half red and the right half blue, to the file. */
	private static File photo(File file) throws Exception {
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Canvas canvas = new Canvas(photo);
		// The clip limits drawColor to x 200 to 400, leaving the left half red.
		canvas.clipRect(200, 0, 400, 400);
		canvas.drawColor(Color.BLUE);
		// The camera test writes into a path the activity chose, whose directory may not exist
		// yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the split stays exact; the quality argument has no effect for
			// PNG.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static boolean isBlue(int color) {
		// The thresholds accept shades softened by scaling, while a blended pixel on the red-blue
		// edge matches neither test.
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	private static boolean isRed(int color) {
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	@Test
	public void aGalleryPhotoZoomedAndMovedUnderTheMaskIsCroppedUploadedServedAndShownInTheHeader() throws Exception {
		Buyers.signIn(USER, "avatar");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		main.findViewById(R.id.btn_self).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View self = TestServer.fragment(main.getSupportFragmentManager(), SelfFragment.class).getView();
		self.findViewById(R.id.layout_head_image).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		// Pausing here lets the resume at the end run as a return from the avatar screen.
		controller.pause();

		AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class, start).setup().visible().get();
		// Item 1 of the chooser is the gallery; the picker is wrapped in a chooser, so the
		// ACTION_PICK intent sits in EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(activity.getCacheDir(), "photo.png")))));

		// Two fingers spread to twice their distance about the mask's centre, then one finger
		// moves the photo 100 px to the left: the mask's centre then lies over photo x 210.
		ImageView photograph = (ImageView) activity.findViewById(R.id.photograph);
		View mask = activity.findViewById(R.id.capture_crop_image);
		// The mask's centre in its parent's coordinates, used as the pinch centre and drag start.
		float x = mask.getLeft() + mask.getWidth() / 2f, y = mask.getTop() + mask.getHeight() / 2f;
		touch(photograph, MotionEvent.ACTION_DOWN, x - 50, y);
		// The pointer index in the action bits marks the second finger as the one going down.
		touch(photograph, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y);
		// The fingers go from 100 px apart to 200 px apart, which is what gives the scale of 2
		// asserted below.
		touch(photograph, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
		touch(photograph, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, y, x + 100, y);
		touch(photograph, MotionEvent.ACTION_UP, x - 100, y);
		touch(photograph, MotionEvent.ACTION_DOWN, x, y);
		touch(photograph, MotionEvent.ACTION_MOVE, x - 100, y);
		touch(photograph, MotionEvent.ACTION_UP, x - 100, y);
		float[] matrix = new float[9];
		photograph.getImageMatrix().getValues(matrix);
		// Only the scale is asserted; the 100 px drag is checked through the cropped pixels
		// instead.
		assertEquals(2f, matrix[Matrix.MSCALE_X], 0.01f);

		activity.findViewById(R.id.text_menu).performClick();
		// The prompt text comes from the string resource, so the check follows any wording change.
		String success = activity.getString(R.string.dialog_avatar_success);
		Prompts.ok(success);
		assertTrue(activity.isFinishing());

		// The crop, zoomed to 320 px: photo x 200 (red to blue) lies at 320 * (2 * 200 - 260 - 40) / 240 = 133.
		String url = user.getString("Avatar");
		// The uploaded URL must reach both the server row and the stored account.
		assertEquals(url, DBHelper.getAccount().Avatar);
		Bitmap served;
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		assertEquals(320, served.getWidth());
		// x 100 and x 170 lie either side of the 133 px edge, on the middle row of the 320 px
		// crop.
		assertTrue(isRed(served.getPixel(100, 160)));
		assertTrue(isBlue(served.getPixel(170, 160)));

		// Robolectric does not route results between built activities, so the avatar screen's
		// result is delivered by hand with the original intent.
		shadowOf(main).receiveResult(start, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		controller.resume();
		CircleImageView head = (CircleImageView) self.findViewById(R.id.image_head);
		// Waiting for a 320 px wide bitmap skips any drawable the header shows before the new
		// avatar loads.
		TestServer.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 320);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		assertTrue(isRed(shown.getPixel(100, 160)) && isBlue(shown.getPixel(170, 160)));
	}

	@Test
	public void theCamerasPhotoIsShownAndCancellingCloses() throws Exception {
		Buyers.signIn(USER, "avatar");
		AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class).setup().visible().get();
		// Item 0 is the camera; the capture intent carries the file Uri it must write to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Intent capture = camera.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Writes the photo to the EXTRA_OUTPUT path, as a camera app would, so the result intent
		// can be null.
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo is shown at its full 400 px, without a crop.
		assertEquals(400, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photograph)).getDrawable()).getBitmap().getWidth());

		AvatarActivity cancelled = Robolectric.buildActivity(AvatarActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Runs the cancel callback that the dialog posted before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
	}
}
