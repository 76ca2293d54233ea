/*
 * One pager page that shows a photo from the shared BitmapCache with its title and caption.
 * newInstance puts all page data into the arguments. onCreateView reads them back and either shows
 * a cached drawable at once or tags the view and lets ImageTarget draw it when Glide finishes.
 * setCaptionsVisible writes the flag back into the arguments before it touches the view, so the
 * flag outlives the view.
 */
package com.mivorio.dev518376.app560809;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo with its title and caption. Its photo, texts and caption
 * flag live in its arguments, so a recreated page shows the same.
 */
public class PhotoViewerFragment extends Fragment
{
  private BitmapCache bitmapCache;

  private View captionArea;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                boolean captionsVisible, BitmapCache bitmapCache)
  {
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    Bundle args = new Bundle();
    args.putString("assetPath", assetPath);
    args.putString("title", title);
    args.putString("caption", caption);
    args.putBoolean("captionsVisible", captionsVisible);
    fragment.setArguments(args);
    // The cache is a plain field, not an argument, so a fragment that the system recreates comes
    // back without it.
    fragment.bitmapCache = bitmapCache;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Bundle args = getArguments();
    View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
    // It falls back to the singleton, which is the same object BitmapCache.getInstance always
    // returns.
    if (bitmapCache == null)
    {
      bitmapCache = BitmapCache.getInstance(getActivity());
    }

    String assetPath = args.getString("assetPath");
    ImageView photo = (ImageView) view.findViewById(R.id.photo);
    // The tag marks the view as waiting for this path; ImageTarget draws only while the tag still
    // matches.
    photo.setTag(assetPath);
    BitmapDrawable drawable = bitmapCache.loadDrawable(assetPath, new ImageTarget(photo, assetPath));
    if (drawable != null)
    {
      photo.setImageDrawable(drawable);
      // A hit starts no load, so the tag is cleared and no target can later match this view.
      photo.setTag(null);
    }
    // Long press offers the screen's context menu.
    registerForContextMenu(photo);

    ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
    ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
    captionArea = view.findViewById(R.id.captionArea);
    // INVISIBLE keeps the caption area's space, so the photo does not shift when captions toggle.
    captionArea.setVisibility(args.getBoolean("captionsVisible") ? View.VISIBLE : View.INVISIBLE);
    return view;
  }

  public void setCaptionsVisible(boolean visible, boolean animate)
  {
    // The flag is written to the arguments first, so a page whose view is built later or rebuilt
    // reads the new state in onCreateView. This requires arguments, which newInstance always sets.
    getArguments().putBoolean("captionsVisible", visible);
    // The view is null until onCreateView has run; until then only the arguments change.
    if (captionArea != null)
    {
      if (animate)
      {
        AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        // The fade lasts 300 ms in either direction.
        fade.setDuration(300);
        captionArea.startAnimation(fade);
      }
      // Visibility is set right after the fade starts; a parent still draws a child while its view
      // animation runs, so the fade-out plays before the area disappears.
      captionArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
