/*
 * Exercises the post-writing flow end to end. WriteActivity builds a post from a library image,
 * the user's own photo, a GIF of several photos, or an image found at a web address, and sends it
 * to the inherited test server. The tests then follow the share link back to the server's page to
 * check the overlay, the image address or the GIF frames. Media answers the gallery's photo query
 * from a static list, and setUpWrite resets that list, Const.isUpdate and storage access before
 * each test. Static Const fields carry the gallery's pick back to the write screen, which reads it
 * on resume.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.gallery_new.GalleryActivity;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.CDialog;
import com.rarepebble.colorpicker.ColorPickerView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WriteActivityTest extends AppTestSupport {

	/** The phone's photos as MediaStore answers GalleryActivity's query, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so a test fills the list before the gallery queries it; setUpWrite clears it
		 * before each test.
		 */
		static List<String> photos = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row holds two values, an id counting from 1 and the path, so the caller's
			// projection must name exactly two columns in that order. Selection and sort order are
			// ignored, so the gallery shows the list in its own order.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < photos.size(); i++) c.addRow(new Object[] { String.valueOf(i + 1), photos.get(i) });
			return c;
		}

		/**
		 * Only query is used; the other operations do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUpWrite() {
		// isUpdate marks a pending gallery pick; clearing it keeps a previous test's pick from
		// being applied on resume.
		Const.isUpdate = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Media.photos.clear();
		// Registers Media under the authority media, which is the authority MediaStore queries go
		// to.
		Robolectric.buildContentProvider(Media.class).create("media");
		grantStorage();
	}

	/**
	 * Builds WriteActivity with a type (img, myimg, mygif or url here), an imgseq for a library
	 * image and linkurltext for a web address. It returns the controller so a test can pause and
	 * resume the screen after another screen finishes.
	 */
	private ActivityController<WriteActivity> write(String type, String imgseq, String linkurltext) {
		Intent i = new Intent(app, WriteActivity.class).putExtra("imgseq", imgseq).putExtra("type", type)
				.putExtra("linkurltext", linkurltext).putExtra("linkurlimg", "");
		ActivityController<WriteActivity> c = Robolectric.buildActivity(WriteActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen settles after opening
		return c;
	}

	/**
	 * Writes a real JPEG of the given size to DCIM on emulated storage and returns its path, so
	 * the size and bytes can be checked after upload.
	 */
	private static String photo(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String page(String url) throws Exception {
		return new String(fetch(url), "UTF-8");
	}

	/** Waits for the share sheet and returns the link it shares. */
	private String sharedLink() throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
		// array for the checks below.
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		// The chooser wraps the send intent, and the link is that intent's text.
		return started[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The address of the post's image, read from its short-link page. */
	private static String imageOf(String page) {
		// Captures the content of the first og:image tag; if there is none, the assertion message
		// prints the whole page.
		Matcher m = Pattern.compile("og:image\" content=\"([^\"]+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void postOnLibraryImageWithOverlay() throws Exception {
		WriteActivity a = write("img", "1", "").get();
		WebView web = a.findViewById(R.id.webview_img);
		// For imgseq 1, the WebView loads HTML that refers to files/1.png on the server.
		waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains(server.url() + "files/1.png"));

		type(a, R.id.edit_title, "Hello");
		type(a, R.id.edit_desc, "Nice day");
		click(a, R.id.id_overlay_check);
		type(a, R.id.edit_overlay, "Big words");
		click(a, R.id.id_overtext_check_2);
		click(a, R.id.id_overtext_color);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((ColorPickerView) shadowOf(picker).getView()).setColor(0x80FF0000);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(a, R.id.lay_btn_ok);

		// Sending ends with the link in the share sheet and on the clipboard, and the write screen
		// finishing.
		String link = sharedLink();
		assertTrue(link, link.startsWith(server.url() + "s/"));
		assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(a.isFinishing());
		String page = page(link);
		// The overlay div sits 40% from the top on a grey background at 0.4 opacity; this is how
		// the page renders the overlay choices made above.
		assertTrue(page, page.contains("top:40%;padding:8px;background:rgba(221, 221, 221, 0.4);color:rgba(255, 0, 0,0.5)\">Big words</div>"));
		assertEquals(server.url() + "files/1.png", imageOf(page));
	}

	@Test
	public void postOnOwnPhoto() throws Exception {
		// A unique user name, so this user has no earlier posts.
		logIn("key", "u" + System.nanoTime());
		String own = photo("own.jpg", 640, 480);
		Media.photos.add(own);
		ActivityController<WriteActivity> c = write("myimg", "", "");
		WriteActivity a = c.get();
		click(a, R.id.img_selectphoto_btn);
		GalleryActivity g = (GalleryActivity) openStarted();
		// The write screen opens the gallery in profile mode.
		assertEquals("profile", g.getIntent().getStringExtra("type"));
		GridView grid = g.findViewById(R.id.gallery_RecyclerView);
		// The grid has one cell ahead of the photos, so two children means the single photo sits
		// at position 1.
		waitUntil(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.recyclerView_item_Layout).performClick();
		assertTrue(g.isFinishing());
		// Pausing and resuming the write screen is what makes it read the pick; isUpdate going
		// back to false shows that it has.
		c.pause().resume();
		waitUntil(() -> !Const.isUpdate);

		type(a, R.id.edit_desc, "My photo");
		type(a, R.id.edit_overlay, "not shown"); // overlay box left unchecked
		online(false);
		click(a, R.id.lay_btn_ok);
		// The offline attempt shows the NETWORK_ERROR toast and leaves no loading dialog open.
		waitUntil(() -> ShadowToast.showedToast("NETWORK_ERROR"));
		assertFalse(CDialog.isShowing());
		online(true);
		click(a, R.id.lay_btn_ok);
		String page = page(sharedLink());
		// The overlay text never reaches the page while its checkbox is off.
		assertFalse(page, page.contains("not shown"));
		// The uploaded image is byte-for-byte the file on the device.
		assertArrayEquals(Files.readAllBytes(new File(own).toPath()), fetch(imageOf(page)));
	}

	@Test
	public void postGifOfSeveralPhotos() throws Exception {
		Media.photos.add(photo("g1.jpg", 320, 240));
		Media.photos.add(photo("g2.jpg", 400, 300));
		Media.photos.add(photo("g3.jpg", 200, 150));
		ActivityController<WriteActivity> c = write("mygif", "", "");
		WriteActivity a = c.get();
		// backing out of the gallery with nothing picked leaves the screen as it was
		click(a, R.id.img_selectphoto_btn);
		click(openStarted(), R.id.btn_back);
		c.pause().resume();
		// One second of idling lets the resumed screen finish anything it schedules before the
		// image strip is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.lv_image).getVisibility());

		click(a, R.id.img_selectphoto_btn);
		GalleryActivity g = (GalleryActivity) openStarted();
		GridView grid = g.findViewById(R.id.gallery_RecyclerView);
		// Four children: the extra leading cell plus the three photos at positions 1 to 3.
		waitUntil(() -> grid.getChildCount() == 4);
		for (int pos : new int[] { 1, 2, 3, 1, 1 }) { // g1 picked, dropped and picked again last
			grid.getChildAt(pos).findViewById(R.id.recyclerView_item_Layout).performClick();
		}
		// Badges show pick order. Clicks on 1, 2 and 3 give g1=1, g2=2 and g3=3. The next click on
		// 1 drops g1 and renumbers g2=1 and g3=2, and the last click adds g1 back as 3.
		waitUntil(() -> "3".equals(badge(grid, 1)) && "1".equals(badge(grid, 2)) && "2".equals(badge(grid, 3)));
		assertEquals("3", ((TextView) g.findViewById(R.id.tv_selected_cnt)).getText().toString());
		click(g, R.id.btn_save);
		assertTrue(g.isFinishing());
		c.pause().resume();

		// The strip is the first child of lv_image and holds the picks in badge order, g2, g3, g1,
		// then the add slot.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lv_image)).getChildAt(0);
		waitUntil(() -> strip.getChildCount() == 4); // three thumbnails and the "add" slot
		strip.getChildAt(0).findViewById(R.id.btn_attach_del).performClick(); // drops g2
		assertEquals(3, strip.getChildCount());
		// lay_gif_btn_2 picks the speed that sets the frame delay checked below.
		click(a, R.id.lay_gif_btn_2);
		type(a, R.id.edit_desc, "Moving");
		click(a, R.id.lay_btn_ok);

		String gif = imageOf(page(sharedLink()));
		assertTrue(gif, gif.endsWith(".gif"));
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(fetch(gif)))) {
			r.setInput(in);
			// Two frames remain, g3 (200 px wide) and then g1. GIF delayTime is counted in
			// hundredths of a second, so 30 means 0.3 s per frame.
			assertEquals(2, r.getNumImages(true));
			assertEquals(200, r.getWidth(0)); // the first frame is now g3
			IIOMetadataNode root = (IIOMetadataNode) r.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
			assertEquals("30", ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
		}
	}

	private static String badge(GridView grid, int pos) {
		TextView t = grid.getChildAt(pos).findViewById(R.id.recycleView_item_textView);
		return t.getText().toString();
	}

	@Test
	public void postOnWebAddressWithSeveralImages() throws Exception {
		// The page shows two server images; the select screen numbers them, and the second one,
		// #2, is picked.
		byte[] html = ("<html><body><img src=\"" + server.url() + "files/2.png\"><img src=\"" + server.url() + "files/3.png\"></body></html>").getBytes("UTF-8");
		// Port 0 lets the system choose a free port, which is read back to build the address.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			ex.sendResponseHeaders(200, html.length);
			ex.getResponseBody().write(html);
			ex.close();
		});
		site.start();
		try {
			String address = "http://127.0.0.1:" + site.getAddress().getPort() + "/page.html";
			// The address follows other words in the shared text; the screen pulls out just the
			// address for the url field.
			ActivityController<WriteActivity> c = write("url", "", "보세요 " + address);
			WriteActivity a = c.get();
			assertEquals(address, ((EditText) a.findViewById(R.id.edit_url)).getText().toString());
			Thread.sleep(1000); // the lookup waits for a second of quiet, timed by the real clock
			// peek leaves the intent in the queue so that openStarted can take it.
			waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			WriteUrlSelectActivity select = (WriteUrlSelectActivity) openStarted();
			RecyclerView list = select.findViewById(R.id.recycler_view);
			waitUntil(() -> list.getChildCount() == 2);
			assertEquals("#2", ((TextView) list.getChildAt(1).findViewById(R.id.txt_write_url)).getText().toString());
			list.getChildAt(1).performClick();
			assertTrue(select.isFinishing());
			c.pause().resume();
			// After resume, the WebView shows the picked image, files/3.png.
			assertTrue(shadowOf((WebView) a.findViewById(R.id.webview_img)).getLastLoadData().data.contains("src=\"" + server.url() + "files/3.png\""));

			type(a, R.id.edit_desc, "Found it");
			click(a, R.id.lay_btn_ok);
			assertEquals(server.url() + "files/3.png", imageOf(page(sharedLink())));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			site.stop(0);
		}
	}

	@Test
	public void previewSharesThePost() throws Exception {
		// Creates a post directly through EMO_0030 and takes its short link and sequence number
		// from the reply.
		JSONObject data = post("EMO_0030", "{\"imgseq\":\"2\",\"title\":\"Seen\",\"contents\":\"Before\"}", null).getJSONObject("data");
		String surl = data.getString("surl");
		// With linktype priview, the share button first asks the str_his_copy question and shares
		// the link only after a yes.
		Intent i = new Intent(app, WriteActivityPreView.class).putExtra("linkurl", surl).putExtra("linktype", "priview")
				.putExtra("emoseq", data.getString("emoseq")).putExtra("message", surl);
		WriteActivityPreView p = Robolectric.buildActivity(WriteActivityPreView.class, i).setup().get();
		assertEquals(surl, shadowOf((WebView) p.findViewById(R.id.webview_img)).getLastLoadedUrl());

		click(p, R.id.btn_share);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.str_his_copy), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(surl, sharedLink());

		// opened on a page that is no post of the user's, it shares that page's address
		i = new Intent(app, WriteActivityPreView.class).putExtra("linkurl", surl).putExtra("linktype", "link");
		click(Robolectric.buildActivity(WriteActivityPreView.class, i).setup().get(), R.id.btn_share);
		assertEquals(surl, sharedLink());
	}

	@Test
	public void composeAsksForMissingFields() throws Exception {
		WriteActivity a = write("myimg", "", "").get();
		click(a, R.id.lay_btn_ok);
		// For myimg the description is checked first: an empty form gives str_write_7, and once
		// there is text the missing photo gives str_write_5.
		assertDialog(a, R.string.str_write_7);
		type(a, R.id.edit_desc, "text");
		click(a, R.id.lay_btn_ok);
		assertDialog(a, R.string.str_write_5);

		WriteActivity u = write("url", "", "").get();
		type(u, R.id.edit_desc, "text");
		click(u, R.id.lay_btn_ok);
		// For url, a missing address gives str_write_3, abc.de is rejected with str_write_4, and
		// no screen is ever started.
		assertDialog(u, R.string.str_write_3);
		type(u, R.id.edit_url, "abc.de");
		click(u, R.id.lay_btn_ok);
		assertDialog(u, R.string.str_write_4);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Checks that the latest dialog is showing with the message plus a newline, then dismisses it
	 * so the next click's dialog is the one checked.
	 */
	private static void assertDialog(WriteActivity a, int message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(message) + "\n", shadowOf(d).getMessage().toString());
		d.dismiss();
	}

	@Test
	public void refusedUploadIsShown() throws Exception {
		// A file with a .jpg name but text contents, so it cannot be decoded as an image.
		File notImage = new File(Environment.getExternalStorageDirectory(), "DCIM/notes.jpg");
		notImage.getParentFile().mkdirs();
		Files.write(notImage.toPath(), "not a picture".getBytes("UTF-8"));
		ActivityController<WriteActivity> c = write("myimg", "", "");
		Const.strSelectPath = notImage.getPath(); // as the gallery leaves its pick
		// Setting strSelectPath and isUpdate and then resuming repeats what a gallery pick does.
		Const.isUpdate = true;
		c.pause().resume();
		waitUntil(() -> !Const.isUpdate);
		type(c.get(), R.id.edit_desc, "text");
		click(c.get(), R.id.lay_btn_ok);
		// The refused image is reported in a toast; nothing is shared and the screen stays open.
		waitUntil(() -> "이미지 파일을 읽을 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void galleryPicksAtMostTwenty() throws Exception {
		// Twenty-one paths that need not exist; with the extra leading cell the adapter holds 22
		// entries.
		for (int n = 1; n <= 21; n++) Media.photos.add("/sdcard/DCIM/p" + n + ".jpg");
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("type", "image")).setup().get();
		GridView grid = g.findViewById(R.id.gallery_RecyclerView);
		waitUntil(() -> grid.getAdapter().getCount() == 22);
		// With nothing picked, save does not close the gallery.
		click(g, R.id.btn_save);
		assertFalse(g.isFinishing()); // nothing picked yet
		for (int n = 1; n <= 21; n++) {
			// getView builds each cell directly, so clicks work even on cells the grid has not
			// laid out; position n holds photo n.
			grid.getAdapter().getView(n, null, grid).findViewById(R.id.recyclerView_item_Layout).performClick();
		}
		// The twenty-first click is refused: twenty paths are kept, p21 is left out, and the
		// str_gallery_10 toast explains why.
		assertEquals(20, Const.arrSelectPath.size());
		assertFalse(Const.arrSelectPath.contains("/sdcard/DCIM/p21.jpg"));
		assertEquals(g.getString(R.string.str_gallery_10), ShadowToast.getTextOfLatestToast());
		assertEquals("20", ((TextView) g.findViewById(R.id.tv_selected_cnt)).getText().toString());
	}
}
