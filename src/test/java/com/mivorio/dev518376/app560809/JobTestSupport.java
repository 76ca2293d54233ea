/*
 * Shared helpers for the screen tests. waitForPhoto and assertPhoto wait for Glide and check each
 * photo's colour, while readAll and chosen read streams and chooser intents. The two check methods
 * drive the wallpaper flow through a trigger the caller supplies. They then act on permissions,
 * dialogs, files and started activities in a fixed order, so each started activity is read off
 * before the next one is checked.
 */
package com.mivorio.dev518376.app560809;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Shared steps of the job tests: waiting for Glide, reading photos and streams. */
final class JobTestSupport
{
  /**
   * The asset folder of the photos, relative to the assets root.
   */
  static final String PHOTOS = "Gallery78960/gallery_0/";

  /** The solid colour of each placeholder photo, in the order of the photo arrays. */
  static final int[] PHOTO_COLOURS = { Color.rgb(200, 30, 30), Color.rgb(20, 30, 120), Color.rgb(230, 190, 40) };

  /** Glide decodes on its own threads and posts the result to the main looper. */
  static BitmapDrawable waitForPhoto(ImageView view)
  {
    // This waits up to 500 rounds of 20 ms, about 10 seconds; each round idles the main looper so
    // Glide's posted result can land.
    for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      // An interrupt stops the wait, and the assertion below then reports the failure.
      try { Thread.sleep(20); } catch (InterruptedException e) { break; }
    }
    Drawable drawable = view.getDrawable();
    assertTrue("photo drawn", drawable instanceof BitmapDrawable);
    return (BitmapDrawable) drawable;
  }

  static void assertPhoto(int index, ImageView view)
  {
    Bitmap bitmap = waitForPhoto(view).getBitmap();
    // The centre pixel is sampled, away from any edge.
    int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    int expected = PHOTO_COLOURS[index];
    // Each channel may differ by up to 7, since JPEG shifts solid colours slightly; for example, a
    // red of 200 passes from 193 to 207.
    assertTrue("photo " + index + " colour " + Integer.toHexString(pixel),
               Math.abs(Color.red(pixel) - Color.red(expected)) < 8
               && Math.abs(Color.green(pixel) - Color.green(expected)) < 8
               && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
  }

  static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reading stops at -1. Only n bytes of each read are kept, since a read may fill less than the
    // buffer.
    for (int n; (n = in.read(buffer)) != -1; )
    {
      out.write(buffer, 0, n);
    }
    // The stream is closed here, so callers hand it over.
    in.close();
    return out.toByteArray();
  }

  /** The intent a chooser offers, after checking that the chooser was the next activity started. */
  static Intent chosen(Activity activity)
  {
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // The chooser must be the next started activity; the offered intent is its EXTRA_INTENT.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  /**
   * Set as wallpaper, jobs 6 and 7, started by the screen's own menu entry: the permission is asked
   * for, and once granted the photo is copied under a free name and offered to ATTACH_DATA.
   */
  static void checkWallpaperJob(Activity activity, Runnable trigger)
  {
    trigger.run();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // WRITE_EXTERNAL_STORAGE is the only permission requested.
    assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
    // Robolectric records the permission request as a started activity, and it is taken off here
    // before the chooser is read.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // 0 is PERMISSION_GRANTED; the result is delivered by hand because no dialog runs.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0 });
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Happy New Year 2021");
    // The first copy takes the plain name.
    assertTrue(new File(folder, "wallpaper.jpg").exists());
    Intent attach = chosen(activity);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // The chooser's ATTACH_DATA intent points at a MediaStore images entry for the copy.
    assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

    // A second run, now granted, skips the request; since wallpaper.jpg is taken, this copy
    // becomes wallpaper1.jpg.
    trigger.run();
    assertTrue(new File(folder, "wallpaper1.jpg").exists());
  }

  /**
   * The rationale dialog asks only from its positive button; with no app for ATTACH_DATA the
   * system's wallpaper picker is started; a wallpaper change with no set pending shows no toast.
   */
  static void checkRationaleAndFallback(Activity activity, Runnable trigger)
  {
    // Forcing the rationale makes the trigger show the dialog instead of requesting at once.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    trigger.run();
    clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
    // The negative button leaves no permission request recorded.
    assertNull(shadowOf(activity).getLastRequestedPermission());
    trigger.run();
    clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // With activity checks on, starting an intent that no app resolves throws
    // ActivityNotFoundException. ATTACH_DATA therefore finds no app, and the screen turns to the
    // picker.
    shadowOf(activity.getApplication()).checkActivities(true);
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "wallpaper.picker";
    picker.activityInfo.name = "wallpaper.picker.Picker";
    // A registered picker makes hasFallback report one.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
    trigger.run();
    assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

    // Idling delivers the broadcast; with no set pending, no toast may appear.
    activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, ShadowToast.shownToastCount());
  }

  private static void clickLatestDialog(int which)
  {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    // AlertDialog buttons reach their listener through a posted message, so the looper is idled
    // for the click to take effect.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
