/*
 * Robolectric tests of picking pictures: the album list in PhotoAlbumActivity, a folder's grid in
 * PhotoActivity, and the chosen paths handed back through the album screen to its caller. Before
 * each test a fake media provider is registered and seeded with three pictures in DCIM and one in
 * Download, so the album list always has two folders. Results are passed from PhotoActivity to the
 * album screen by hand with receiveResult, since the two activities are built separately.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.yz.activity.PhotoActivity;
import com.bm.yz.activity.PhotoAlbumActivity;
import com.bm.yz.bean.PhotoAibum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoAlbumTest extends AppHarness {

	/** The device's media provider: its images table. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * An in-memory database created in onCreate; it lasts as long as this provider instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only _id has a type; SQLite accepts untyped columns. Because _id is the integer
			// primary key, it is the rowid that insert returns.
			db.execSQL("create table images (" + Media._ID + " integer primary key, " + Media.DISPLAY_NAME + ", " + Media.DATA + ", " + Media.LONGITUDE + ", "
					+ Media.BUCKET_ID + ", " + Media.BUCKET_DISPLAY_NAME + ", " + Media.DATE_ADDED + ")");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The URI is ignored, and projection, selection and order go straight to the one
			// table, so the app's queries work as long as they use these columns.
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the given URI, so the first insert yields a URI ending in
			// /1. A failed insert returns -1, which ends up in the URI.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Deleting and updating change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void picture(String folder, String name, long added) {
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, name);
		values.put(Media.DATA, "/sdcard/" + folder + "/" + name);
		// The bucket id is the folder name's hashCode, so all pictures of one folder share a
		// bucket and form one album.
		values.put(Media.BUCKET_ID, folder.hashCode());
		values.put(Media.BUCKET_DISPLAY_NAME, folder);
		// The added time sets the pictures' order; the seed below uses 1 to 4.
		values.put(Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	@Before
	public void pictures() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		picture("DCIM", "a.jpg", 1);
		picture("DCIM", "b.jpg", 2);
		picture("DCIM", "c.jpg", 3);
		picture("Download", "d.jpg", 4);
	}

	/** Opens the album named folder from the list; returns PhotoActivity's intent. */
	private static Intent openAlbum(PhotoAlbumActivity albums, String folder) {
		ListView list = (ListView) albums.findViewById(R.id.album_gridview);
		// DCIM and Download give exactly two albums.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PhotoAibum) list.getAdapter().getItem(i)).getName().equals(folder)) {
				// The item is clicked with no view, using position i as both position and id.
				list.performItemClick(null, i, i);
			}
		}
		return shadowOf(albums).getNextStartedActivity();
	}

	@Test
	public void picturesPickedInAnAlbumGoBackToTheCaller() {
		// The request code 1002 is passed as comefrom, and count allows two pictures.
		Intent caller = intent(PhotoAlbumActivity.class).putExtra("comefrom", 1002).putExtra("count", 2);
		PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, caller).setup().get();
		Intent open = openAlbum(albums, "DCIM");
		assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
		// The album handed on reports its three pictures as a string count.
		assertEquals("3", ((PhotoAibum) open.getSerializableExtra("aibum")).getCount());

		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The grid lists pictures newest first (added 3, 2, 1), so positions 0 and 2 are c.jpg and
		// a.jpg.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		photos.findViewById(R.id.tv_right).performClick();
		assertTrue(photos.isFinishing());
		// The photo screen returns comefrom, 1002, as its result code.
		assertEquals(1002, shadowOf(photos).getResultCode());

		shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(1002, shadowOf(albums).getResultCode());
		// The album screen passes the paths on in the order they were picked, as a serializable
		// ArrayList.
		assertEquals(new ArrayList<String>(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg")),
				shadowOf(albums).getResultIntent().getSerializableExtra("paths"));
	}

	@Test
	public void moreThanCountIsRefused() {
		// Without extras only one picture may be chosen.
		PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		Intent open = openAlbum(albums, "DCIM");
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		// Position 1 (b.jpg) is kept, and the second pick is refused with this toast.
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		photos.findViewById(R.id.tv_right).performClick();
		assertEquals(20, shadowOf(photos).getResultCode());

		shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		// The album screen turns the photo screen's result code 20 into 100 and passes on only
		// b.jpg.
		assertEquals(100, shadowOf(albums).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), shadowOf(albums).getResultIntent().getSerializableExtra("paths"));
	}
}
