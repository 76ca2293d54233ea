/*
 * Shows a swipeable pager of gallery photos whose file names, titles and captions come from
 * parallel string-array resources, and lets the user share the current photo or set it as
 * wallpaper. Sharing copies the asset into internal storage and exposes it through a file
 * provider. Setting a wallpaper first checks the storage permission. It then either streams the
 * asset straight to WallpaperManager, or saves it to public Pictures, indexes it in MediaStore and
 * offers an ATTACH_DATA chooser. One caption-visibility flag covers all pages; it is kept in saved
 * state and pushed into live fragments as pages scroll or the menu toggles it. The wallpaper
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and a pending flag
 * links a direct wallpaper write to the success toast.
 */
package com.mivorio.dev518376.app560809;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery78960_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
  /**
   *  The selected item position zero-indexed, negative if none.
  */
  int selectedPosition = -1;

  /**
   *  Whether we should pick up the index of the item selected in the parent activity
   */
  private boolean useIntentIndex = true;

  /**
   * Whether wallpaper setting is currently enabled.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

  /**
   * Whether sharing is currently enabled
   */
  private boolean shareEnabled = true;

  /**
   * Whether captions are enabled by default.
   */
  private boolean captionsEnabledByDefault = false;

  /**
   * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
   */
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

  /**
   * Set just before a direct WallpaperManager write and cleared on failure or when the change
   * broadcast arrives, so a broadcast arriving while it is true shows the success toast once.
   */
  private boolean wallpaperPending = false;

  /**
   * Only a starting value: onCreate overwrites it from saved state or captionsEnabledByDefault,
   * and getItem reads it when it builds new page fragments.
   */
  private boolean captionsVisible = captionsEnabledByDefault;

  /**
   * Shared bitmap cache handed to each page fragment; it stays null until onCreate fills it.
   */
  private BitmapCache bitmapCache = null;

  final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Only changes that arrive while a direct write is pending produce the toast, and the flag
      // is cleared so at most one toast follows each write.
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdBannerLoader.loadAd(this,
                          (LinearLayout) findViewById(R.id.contentAdLayout),
                          AdSettings.Position.CONTENT);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults)
  {
    switch (requestCode)
    {
      // Code 2 matches both branches of ensureStoragePermission, so a granted result resumes the
      // wallpaper flow on the page shown now, not the one shown when the permission was asked for.
      case 2:
        // An empty result array means the request was interrupted; in that case, or on denial,
        // nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setAsWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private int permissionRequestCode;

  /**
   * Gate for both wallpaper menu entries. With the permission already granted it calls
   * setAsWallpaper at once. Otherwise it asks the system, showing a rationale dialog first when
   * the platform says one is warranted, and the answer comes back through
   * onRequestPermissionsResult.
   */
  private void ensureStoragePermission()
  {
    permissionRequestCode = 2;
    int status = ContextCompat.checkSelfPermission(Gallery78960_Content.this,
                                                   Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (status != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showPermissionRationale(getString(R.string.file_save_permission_request),
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public final void onClick(DialogInterface dialog, int which){
                                    // The same listener serves both buttons; only the positive one
                                    // requests the permission, so Cancel ends the flow silently.
                                    switch (which){
                                      case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery78960_Content.this,
                                                                          new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                          permissionRequestCode);
                                        break;
                                    }
                                  }
                                });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    }
    else
    {
      setAsWallpaper(pager.getCurrentItem());
    }
  }

  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
  {
    // One listener handles both OK and Cancel, so the caller must tell the buttons apart by their
    // which value.
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener);

    builder.create().show();
  }

  /**
   * Returns null when sharing is off, the position has no asset or copying fails. Otherwise the
   * asset is first copied to a real file in getFilesDir so the file provider can expose it with a
   * read grant.
   */
  private Intent buildShareIntent(int position)
  {
    if (shareEnabled)
    {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");

      String filename = getPhotoAssetPath(position);

      if (filename != "")
      {
        // Keeps only the extension, dot included, and prefixes the current time in milliseconds,
        // so "Gallery78960/gallery_0/b.png" becomes a name like "12345.png". Each share writes a
        // new file, and earlier copies are not removed here.
        String name = filename.substring(filename.lastIndexOf("."));
        name = System.currentTimeMillis() + name;

        final File outputFile = new File(getFilesDir(), name);
        try
        {
          InputStream is = getAssets().open(filename);
          byte[] buffer = new byte[1024];
          int count;
          FileOutputStream fos = new FileOutputStream(outputFile);
          // Copies in 1024-byte chunks until the stream reports its end.
          while ((count = is.read(buffer, 0, 1024)) > 0)
          {
            fos.write(buffer, 0, count);
          }
          fos.close();
          is.close();

          // The authority is the package name followed by ".provider". Any failure while copying
          // or here ends in the catch and a null result, which callers treat as nothing to share.
          Uri outputUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, outputUri);
          return intent;
        }
        catch (Exception e)
        {
          return null;
        }
      }
    }
    return null;
  }

  private Intent createShareChooser(int position)
  {
    if (shareEnabled)
    {
      Intent intent = buildShareIntent(position);

      if (intent != null)
      {
        // Wraps the send intent in a system chooser titled with share_using; a null from
        // buildShareIntent makes this return null too, and callers then start nothing.
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }

  private String getPhotoAssetPath(int position)
  {
    // Maps a pager position to an asset path: position 1 of {"a.jpg", "b.png"} gives
    // "Gallery78960/gallery_0/b.png". Out-of-range positions such as -1, and blank entries, give
    // the empty string, which each caller checks before opening assets.
    String filename = "";
    Resources res = getResources();
    String[] filenames = res.getStringArray(R.array.Gallery78960_photo_files);

    if ((position >= 0) && (position < filenames.length))
    {
      if (!"".equals(filenames[position]))
      {
        filename = "Gallery78960/gallery_0" + "/" + filenames[position];
      }
    }
    return filename;
  }

  private void setAsWallpaper(int position)
  {
    // On GINGERBREAD and later, or when WallpaperSupport prefers a chooser, this hands off to
    // setAsPicture; only older devices without that preference stream the asset straight into
    // WallpaperManager.
    if (wallpaperEnabled)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser())
      {
        setAsPicture(position);
        return;
      }

      String filename = getPhotoAssetPath(position);

      if (filename != "")
      {
        try
        {
          // Raised before the write because the wallpaper-changed broadcast can follow setStream;
          // it is lowered again on failure so a later unrelated change shows no success toast.
          wallpaperPending = true;
          InputStream is = getResources().getAssets().open(filename);
          try
          {
            WallpaperManager.getInstance(this).setStream(is);
          }
          finally
          {
            // Closed in finally so the asset stream is released even when setStream throws.
            is.close();
          }

          Analytics.logEvent("Photo", "Set as wallpaper", filename);
          Analytics.logEvent("Photo", "Set as wallpaper");
        }
        catch(IOException ex)
        {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  private void setAsPicture(int position)
  {
    // Saves the photo to public storage, resolves it to a MediaStore content Uri and opens an
    // ATTACH_DATA chooser, so the user picks the app that applies it, for example as wallpaper. If
    // no activity can handle the chooser, WallpaperSupport's fallback is shown when it has one,
    // otherwise the asset is written to WallpaperManager directly.
    if (wallpaperEnabled)
    {
      String filename = getPhotoAssetPath(position);

      if (filename != "")
      {
        Uri uri = saveImageFile(position, wallpaperEnabled);

        uri = Gallery78960_Content.findOrInsertMediaUri(this,new File(uri.getPath()));
        if (uri != null)
        {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

          intent.setDataAndType(uri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Read and write grants let the receiving app open the image through the content Uri.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          Analytics.logEvent("Photo", "Set picture as", filename);
          Analytics.logEvent("Photo", "Set picture as");

          try
          {
            startActivity(intent);
          }
          catch(ActivityNotFoundException ex)
          {
            if (WallpaperSupport.hasFallback())
            {
              WallpaperSupport.showFallback(this);
            }
            else
            {
              // Repeats the direct WallpaperManager path of setAsWallpaper, including the pending
              // flag that arms the success toast; a NullPointerException raised inside is
              // swallowed.
              try
              {
                if (filename != "")
                {
                  try
                  {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(filename);
                    try
                    {
                      WallpaperManager.getInstance(this).setStream(is);
                    }
                    finally
                    {
                      is.close();
                    }

                    Analytics.logEvent("Photo", "Set as wallpaper", filename);
                    Analytics.logEvent("Photo", "Set as wallpaper");
                  }
                  catch(IOException ioex)
                  {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }
              catch(NullPointerException npe)
              {
                // Ignored
              }
            }
          }
        }
      }
    }
  }

  /**
   * Static and shared by all instances of this activity; used here only to test whether the
   * material theme is in use.
   */
  static private MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery78960_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    // The parent screen is reachable only when the activity uses the material theme.
    return themeHelper.usesTheme(this, "material");
  }

  @Override
  protected int getDetailOverridesResId()
  {
    // Detail screens force the pinned variant of the base class's style: each unpinned style, with
    // or without a background image, is swapped for its pinned counterpart, and any other style
    // passes through unchanged.
    int result = super.getDetailOverridesResId();

    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (result == R.style.DetailOverrides_UnpinnedNoImage)
    {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    final Resources resources = this.getResources();
    // Class names of the activities that can act as this screen's parent.
    return resources.getStringArray(R.array.activity_000_classes);
  }
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery78960_activity_title);
    // Saved state wins: on recreation a missing key reads as true, while a fresh start uses
    // captionsEnabledByDefault, which is false here.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;
    // Set before the adapter is attached, since getItem hands this cache to each new fragment.
    bitmapCache = BitmapCache.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangedReceiver, intentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);

    // Converts a 16 dp gap between pages into pixels for this screen, e.g. 32 px at a density
    // factor of 2.0.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // Opens at the page chosen in the parent list, passed as index_position. A missing extra or -1
    // leaves the pager on page 0, and jumping without smooth scroll avoids animating through the
    // pages in between.
    if (useIntentIndex)
    {
      int index = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
        index = extras.getInt("index_position", -1);
      }
      if (index != -1)
      {
        pager.setCurrentItem(index, false);
      }
    }

    AdBannerLoader.loadAd(this,
                          (LinearLayout) findViewById(R.id.contentAdLayout),
                          AdSettings.Position.CONTENT);
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Supplies one PhotoViewerFragment per photo-files entry. The base class destroys off-screen
   * fragments and keeps only their state, so live ones are also tracked by position in fragments,
   * letting the captions toggle reach them without recreating them.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public final Fragment getItem(int position)
    {
      Resources res = getResources();

      if (res != null)
      {
        // Reads the same index from three parallel arrays, so the title and caption arrays need at
        // least as many entries as the file array or indexing throws. Null is returned only when
        // the resources or an array are null.
        String[] photos_filenames = res.getStringArray(R.array.Gallery78960_photo_files);
        String[] photo_titles = res.getStringArray(R.array.Gallery78960_photo_titles);
        String[] photo_captions= res.getStringArray(R.array.Gallery78960_photo_captions);

        if (photos_filenames != null && photo_titles != null && photo_captions!= null)
        {
          return PhotoViewerFragment.newInstance("Gallery78960/gallery_0" + "/" + photos_filenames[position],
                                                 photo_titles[position],
                                                 photo_captions[position],
                                                 captionsVisible,
                                                 bitmapCache);
        }
      }
      return null;
    }

    @Override
    public final int getCount()
    {
      // The page count is the length of the photo-files array, read again on each call.
      Resources res = getResources();
      String[] photos_filenames = res.getStringArray(R.array.Gallery78960_photo_files);
      return photos_filenames.length;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      // Clears the weak reference of a destroyed page but keeps its map entry, so later lookups
      // for that position get a holder whose get returns null.
      super.destroyItem(container, position, object);
      WeakReference<Fragment> holder = fragments.get(position);
      if (holder != null)
      {
        holder.clear();
      }
    }

    // Reference to the fragments
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The base class returns the fragment already attached for this position, or a new one from
      // getItem; it replaces any older holder for the position. The cast assumes every page is a
      // PhotoViewerFragment.
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null)
      {
        PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;

        WeakReference<Fragment> oldHolder = fragments.get(position);
        if (oldHolder != null)
        {
          oldHolder.clear();
        }

        WeakReference<Fragment> newHolder = new WeakReference<Fragment>(pvf);
        fragments.put(position, newHolder);
      }
      return fragment;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Since captionsEnabledByDefault is false, the captions item is removed; the wallpaper item
    // goes when wallpaper is disabled, and a Share action always shown in the toolbar is added
    // when sharing is enabled.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!captionsEnabledByDefault)
      {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled)
    {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null)
      {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();

        return true;
      case R.id.share:
        Intent shareIntent = createShareChooser(pager.getCurrentItem());
        if (shareIntent != null)
        {
          startActivity(shareIntent);
        }

        return true;
      case R.id.captions:
        // Flips the shared flag first so fragments built later by getItem get the new value. The
        // current page animates the change, while the other live fragments, found through the
        // adapter's weak references, update without animation; any already collected are skipped.
        captionsVisible = !captionsVisible;
        int index = pager.getCurrentItem();
        setFragmentCaptions(index, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
          Fragment held = null;
          WeakReference<Fragment> holder = pagerAdapter.fragments.get(i);
          if (holder != null)
          {
            held = holder.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) held;
          if (i != index)
          {
            if (fragment != null)
            {
              fragment.setCaptionsVisible(captionsVisible, false);
            }
          }
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View target, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, target, menuInfo);

    // Group ids carry the action: 1 for wallpaper and 3 for share, the only groups added here, and
    // onContextItemSelected switches on the same ids.
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled)
    {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled)
    {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // Acts on the page currently shown. Group 2 is added nowhere here, so its case only consumes
    // the event.
    int id = pager.getCurrentItem();
    if (id != -1)
    {
      switch (item.getGroupId())
      {
        case 1:
          if (wallpaperEnabled)
          {
            ensureStoragePermission();
          }
          break;
        case 2:
          break;
        case 3:
          if (shareEnabled)
          {
            Intent intent = createShareChooser(id);
            if (intent != null)
            {
              startActivity(intent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    }
    else
    {
      return super.onContextItemSelected(item);
    }
  }

  private void setFragmentCaptions(int index, boolean visible, boolean animate)
  {
    // Bounds check turns calls with -1 or past-the-end positions into no-ops. instantiateItem
    // returns the attached fragment for the position, or builds one if none exists.
    if (index >= 0 && index < pagerAdapter.getCount())
    {
      final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
      if (fragment != null)
      {
        fragment.setCaptionsVisible(visible, animate);
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int i)
  {

  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // During a swipe the page and the one after it are both on screen, so both are synced; on the
    // last page position + 1 fails the bounds check and is skipped.
    setFragmentCaptions(position, captionsVisible, false);
    setFragmentCaptions(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Clears the pager's pendingPage as soon as a page is selected, before syncing that page's
    // captions.
    pager.pendingPage = null;
    setFragmentCaptions(position, captionsVisible, false);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Same key and default as onCreate; this runs after onStart, so its value replaces the one
      // set in onCreate before the base class restores views.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle b)
  {
    super.onSaveInstanceState(b);
    if (b != null)
    {
      // Stored under CaptionState so onCreate and onRestoreInstanceState bring the toggle back
      // after recreation.
      b.putBoolean("CaptionState", captionsVisible);
    }
  }

  /**
   * Copy the contents of an asset file descriptor to the given file.
   *
   * @param srcFd The asset descriptor to read from.
   * @param dst   The file to write output to.
   */
  private static void copyAssetToFile(AssetFileDescriptor srcFd, File dst) throws IOException
  {
    InputStream is = null;
    OutputStream os = null;
    try
    {
      // Streams in 8 KB blocks through buffered wrappers until read returns -1. The finally closes
      // both streams whether or not copying succeeded, and each IOException is logged and then
      // rethrown to the caller.
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(srcFd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dst));
      int size;
      while ((size = is.read(buffer)) != -1)
      {
        os.write(buffer, 0, size);
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      throw ex;
    }
    finally
    {
      try
      {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * Save the image at the specified index in the gallery to storage
   * @param index the index of the image to be saved in the photos directory
   * @return the Uri of the saved file
   */
  private Uri saveImageFile(int index, boolean wallpaper)
  {
    Uri uri = null;
    String filename = getPhotoAssetPath(index);
    if (filename != "")
    {
      Uri asset = Uri.parse(filename);

      if (asset != null)
      {
        String name = asset.getLastPathSegment();
        // The asset name must contain a dot: lastIndexOf returns -1 otherwise and substring
        // throws. Example with wallpaper true: for ".../b.png" ext becomes ".png" and name becomes
        // "wallpaper", giving wallpaper.png, or wallpaper1.png if that exists.
        String ext = name.substring(name.lastIndexOf("."));
        String baseName = "image";

        if (wallpaper)
        {
          baseName = "wallpaper";
          if (name == null || name.equals(""))
          {
            name = baseName;
            ext = ".jpg";
          }
          else
          {
            ext = name.substring(name.lastIndexOf("."));
            name = baseName;
          }
        }
        else
        {
          if (name == null || name.equals(""))
          {
            name = baseName;
            ext = ".jpg";
          }
        }

        File picturesFolder;
        // FROYO and later use the public Pictures directory API; older versions build the same
        // Pictures path under external storage by hand. Both add a fixed subfolder, created on
        // first use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Happy New Year 2021");
        }
        else
        {
          picturesFolder = (new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Happy New Year 2021"));
        }
        if (!picturesFolder.exists())
        {
          picturesFolder.mkdirs();
        }

        File file = null;
        String outputPath = picturesFolder.getAbsolutePath();
        if (outputPath != null)
        {
          outputPath = buildUniqueFileName(outputPath, name, ext);
        }

        if (outputPath != null)
        {
          uri = Uri.parse(outputPath);
          if (uri != null)
          {
            file = new File(uri.getPath());
          }
        }
        else
        {
          uri = null;
        }

        if (file != null)
        {
          try
          {
            AssetFileDescriptor srcFd = getResources().getAssets().openFd(filename);

            copyAssetToFile(srcFd, file);
            // Asks the media scanner to index the new file; findOrInsertMediaUri also inserts a
            // row itself if the file is not yet indexed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A partial file is removed, so findOrInsertMediaUri finds nothing to offer.
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return uri;
  }

  /**
   * Find the media store Uri associated with a file, inserting the file if it is not yet indexed.
   * @param context The {@link Context}
   * @param imageFile Image file to be searched for.
   * @return the content Uri of the image, or null if none was found and the file does not exist
   */
  private static Uri findOrInsertMediaUri(Context context, File imageFile)
  {
    Uri mediaUri = null;
    // Matches on the absolute path in the DATA column. A matching row yields EXTERNAL_CONTENT_URI
    // with its id appended, e.g. ".../images/media/42" for id 42. Otherwise an existing file gets
    // a new row holding only its path, and a missing file yields null.
    final String where = MediaStore.Images.Media.DATA + "=? ";
    final String[] selection = new String[] { imageFile.getAbsolutePath() };
    final String[] projection = new String[] { MediaStore.Images.Media._ID };
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
                                                       selection, null);

    if (cursor != null && cursor.moveToFirst())
    {
      final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
    }
    else if (imageFile.exists())
    {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
      mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    // The cursor is closed on both paths, including when no row matched.
    if (cursor != null)
    {
      cursor.close();
    }

    return mediaUri;
  }

  private static String buildUniqueFileName(String path, String filename, String ext)
  {
    String outputName = filename + ext;
    File outputFile = new File(path, outputName);

    int index = 0;
    while (outputFile.exists())
    {
      ++index;
      outputName = filename + index + ext;
      outputFile = new File(path, outputName);
    }
    return ("file://" + path + File.separator + outputName);
  }
}
