/*
 * Robolectric tests of the photo index screen. Each test starts the screen from the manifest's
 * launcher intent and keeps its grid. To reach thumbnails, the grid is laid out by hand. The tests
 * check what taps, long presses, Up and teardown start or change. Long-press tests build the
 * thumbnail's context menu and pick an entry by index. The wallpaper flows run through
 * JobTestSupport with that long press as the trigger.
 */
package com.mivorio.dev518376.app560809;

import static com.mivorio.dev518376.app560809.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class Gallery78960Test
{
  private ActivityController<Gallery78960> controller;
  private Gallery78960 activity;
  private RecyclerView recycler;

  @Before
  public void launch()
  {
    Application app = RuntimeEnvironment.getApplication();
    // The launcher entry of the manifest names the index screen.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(Gallery78960.class.getName(), launch.getComponent().getClassName());
    // setup drives the screen through create, start, resume and visible, so its grid and ad slot
    // exist when each test begins.
    controller = Robolectric.buildActivity(Gallery78960.class, launch).setup();
    activity = controller.get();
    recycler = (RecyclerView) activity.findViewById(R.id.recycler);
  }

  private View thumbnail(int position)
  {
    // An explicit measure and layout at 1080 by 1920 binds the view holders;
    // findViewHolderForAdapterPosition gives null for a position that is not laid out.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    recycler.layout(0, 0, 1080, 1920);
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Long press on a thumbnail, then the menu entry at the given index. */
  private boolean longPress(int position, int entry)
  {
    // Building the view's context menu calls the onCreateContextMenu registered for it, which
    // fills this builder. Entry 0 is the wallpaper item and entry 1 is share, as the tests below
    // use them.
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    thumbnail(position).createContextMenu(menu);
    return activity.onContextItemSelected(menu.getItem(entry));
  }

  @Test
  public void indexShowsTitleOneThumbnailPerPhotoAndTheAd()
  {
    assertEquals(activity.getString(R.string.Gallery78960_activity_title), activity.getSupportActionBar().getTitle());
    assertTrue(recycler instanceof DetachingRecyclerView);
    assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
    String[] files = activity.getResources().getStringArray(R.array.Gallery78960_photo_index_files);
    // There is one item per file name in the index array.
    assertEquals(files.length, recycler.getAdapter().getItemCount());
    for (int i = 0; i < files.length; i++)
    {
      ImageView view = (ImageView) thumbnail(i).findViewById(R.id.thumbnail);
      // Cells are square: their width and height parameters are equal.
      assertEquals(view.getLayoutParams().width, view.getLayoutParams().height);
      assertPhoto(i, view);
      // GlideConfiguration, the manifest's Glide module, asks for ARGB_8888 (Glide 3 alone: RGB_565).
      assertEquals(Bitmap.Config.ARGB_8888, waitForPhoto(view).getBitmap().getConfig());
    }
    LinearLayout ad = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
    // The ad slot holds exactly one view.
    assertEquals(1, ad.getChildCount());
  }

  @Test
  public void delayedAdLoadFillsTheSlotAgainAfterStart()
  {
    // The screen is only created, not started, so the first ad child is taken before the posted
    // onDelayedAdLoad runs.
    Gallery78960 created = Robolectric.buildActivity(Gallery78960.class).create().get();
    LinearLayout ad = (LinearLayout) created.findViewById(R.id.contentAdLayout);
    View first = ad.getChildAt(0);
    // Idling runs the Runnable that MivorioActivity posted. It puts a new view in place of the
    // first, so the slot still has one child but not the same object.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.getChildCount());
    assertNotSame(first, ad.getChildAt(0));
  }

  @Test
  public void tapOpensThePhotoAtThatPosition()
  {
    thumbnail(2).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Gallery78960_Content.class.getName(), started.getComponent().getClassName());
    // The position travels as the index_position extra; -1 is only the default for a missing
    // extra.
    assertEquals(2, started.getIntExtra("index_position", -1));
    // CLEAR_TOP is required on the intent that opens the photo.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void recyclerDropsItsAdapterWhenTheIndexGoes()
  {
    assertNotNull(recycler.getAdapter());
    // Driving the screen through destroy must leave the list without an adapter.
    controller.pause().stop().destroy();
    assertNull(recycler.getAdapter());
  }

  @Test
  public void upOnTheIndexFinishesItSinceItIsItsOwnParent()
  {
    // The index's parent array names only the index itself or nothing, so MivorioActivity's Up
    // loop starts nothing and calls finish.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void shareOffersTheAssetThroughFileAssetProvider() throws Exception
  {
    assertTrue(longPress(0, 1));
    Intent send = chosen(activity);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The URI is the provider's authority followed by the asset path.
    assertEquals("content://com.mivorio.dev518376.app560809.provider.FileAssetProvider/" + PHOTOS + "fireworks.jpg",
                 stream.toString());
    byte[] asset = readAll(activity.getAssets().open(PHOTOS + "fireworks.jpg"));
    // Both the plain open and the typed open must yield the asset's exact bytes.
    assertArrayEquals(asset, readAll(activity.getContentResolver().openInputStream(stream)));
    assertArrayEquals(asset, readAll(activity.getContentResolver()
        .openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));

    // A query with no projection answers with the display name, the size in bytes and the MIME
    // type.
    Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null);
    assertTrue(cursor.moveToFirst());
    assertEquals("fireworks.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));

    Uri missing = Uri.parse("content://com.mivorio.dev518376.app560809.provider.FileAssetProvider/" + PHOTOS + "none.jpg");
    try
    {
      activity.getContentResolver().openInputStream(missing);
      // Reaching this line means the provider opened an asset that does not exist.
      fail("no asset, no stream");
    }
    catch (FileNotFoundException e)
    {
      // The message is the unable_to_open_file string, formatted with the URI.
      assertEquals(activity.getString(R.string.unable_to_open_file, missing), e.getMessage());
    }
    // With no size known, the SIZE column is left out.
    assertEquals(-1, activity.getContentResolver().query(missing, null, null, null, null).getColumnIndex(OpenableColumns.SIZE));
  }

  @Test
  public void wallpaperAsksForStorageThenCopiesAndOffersThePhoto()
  {
    // Entry 0 of the second thumbnail's menu is the wallpaper item; the helper runs this trigger
    // twice.
    checkWallpaperJob(activity, () -> assertTrue(longPress(1, 0)));
  }

  @Test
  public void wallpaperRationaleAndFallback()
  {
    // The same long press drives the rationale dialog and the picker fallback.
    checkRationaleAndFallback(activity, () -> assertTrue(longPress(1, 0)));
  }
}
