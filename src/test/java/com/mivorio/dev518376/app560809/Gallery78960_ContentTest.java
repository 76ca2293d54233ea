/*
 * Robolectric tests of the photo screen opened at a given index. They cover paging, titles and
 * captions, the caption state across recreation, the options menu, Up, share and wallpaper. Pages
 * are reached through the fragment the pager adapter holds for the current item. Menu actions go
 * through clickMenuItem or a context menu built by hand.
 */
package com.mivorio.dev518376.app560809;

import static com.mivorio.dev518376.app560809.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Gallery78960_ContentTest
{
  private static ActivityController<Gallery78960_Content> open(int index)
  {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery78960_Content.class);
    // Passing -1 leaves the extra out, which tests the screen's default page.
    if (index != -1)
    {
      intent.putExtra("index_position", index);
    }
    return Robolectric.buildActivity(Gallery78960_Content.class, intent).setup();
  }

  private static View page(Gallery78960_Content activity)
  {
    // The page shown is the fragment the adapter holds for the current item; its view carries the
    // photo, title and caption.
    return activity.pagerAdapter.fragments.get(activity.pager.getCurrentItem()).get().getView();
  }

  @Test
  public void opensOnTheChosenPageWithItsPhotoTitleAndCaption()
  {
    Gallery78960_Content activity = open(2).get();
    assertEquals(2, activity.pager.getCurrentItem());
    View page = page(activity);
    assertPhoto(2, (ImageView) page.findViewById(R.id.photo));
    assertEquals(activity.getResources().getStringArray(R.array.Gallery78960_photo_titles)[2],
                 ((TextView) page.findViewById(R.id.title)).getText().toString());
    assertEquals(activity.getResources().getStringArray(R.array.Gallery78960_photo_captions)[2],
                 ((TextView) page.findViewById(R.id.caption)).getText().toString());

    // With no extra, the pager starts at page 0.
    assertEquals(0, open(-1).get().pager.getCurrentItem());
  }

  @Test
  public void captionStateSurvivesRecreationAndTheToggleShowsCaptions()
  {
    ActivityController<Gallery78960_Content> controller = open(1);
    // Captions start hidden on this screen.
    assertNotEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.captionArea).getVisibility());
    // Without CaptionState saved, a recreated screen would read captions as on.
    controller.recreate();
    Gallery78960_Content activity = controller.get();
    // Recreation keeps both the page and the hidden caption state.
    assertEquals(1, activity.pager.getCurrentItem());
    assertNotEquals(View.VISIBLE, page(activity).findViewById(R.id.captionArea).getVisibility());

    // clickMenuItem hands the id straight to the options handler, so the toggle runs even though
    // the default menu leaves that entry out.
    shadowOf(activity).clickMenuItem(R.id.captions);
    assertEquals(View.VISIBLE, page(activity).findViewById(R.id.captionArea).getVisibility());
  }

  @Test
  public void optionsMenuOffersWallpaperAndShareButNotCaptionsByDefault()
  {
    Gallery78960_Content activity = open(0).get();
    MenuBuilder menu = new MenuBuilder(activity);
    // The menu is inflated into a fresh MenuBuilder to check which entries exist.
    activity.onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(R.id.set_as_wallpaper));
    assertNotNull(menu.findItem(R.id.share));
    assertNull(menu.findItem(R.id.captions));
  }

  @Test
  public void upBringsBackTheIndex()
  {
    Gallery78960_Content activity = open(1).get();
    // The app's theme is the material one, so the Up arrow shows.
    assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    // Up goes through MivorioActivity, which starts the first parent name that is not this screen.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Gallery78960.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void shareCopiesThePageAndOffersItThroughFileProvider() throws Exception
  {
    Gallery78960_Content activity = open(1).get();
    // Share acts on the current page, index 1, whose photo is midnight.jpg.
    shadowOf(activity).clickMenuItem(R.id.share);
    Intent send = chosen(activity);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The read grant lets the receiving app open the FileProvider URI.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The authority is the package name plus ".provider".
    assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
    assertArrayEquals(readAll(activity.getAssets().open(PHOTOS + "midnight.jpg")),
                      readAll(activity.getContentResolver().openInputStream(stream)));
  }

  @Test
  public void wallpaperFromTheMenuAsksForStorageThenCopiesAndOffersThePhoto()
  {
    Gallery78960_Content activity = open(0).get();
    // The menu entry is the trigger; the helper runs it twice.
    checkWallpaperJob(activity, () -> shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
  }

  @Test
  public void wallpaperFromALongPressRationaleAndFallback()
  {
    Gallery78960_Content activity = open(0).get();
    checkRationaleAndFallback(activity, () -> {
      ContextMenuBuilder menu = new ContextMenuBuilder(activity);
      // PhotoViewerFragment registers the page's photo for the context menu; entry 0 is the
      // wallpaper item.
      page(activity).findViewById(R.id.photo).createContextMenu(menu);
      assertTrue(activity.onContextItemSelected(menu.getItem(0)));
    });
  }
}
