// Stand-in for the ad service's banner loader: the real service is not rebuilt here. It puts one
// plain placeholder view into the ad slot, replacing any earlier one.
package com.mivorio.dev518376.app560809;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdBannerLoader
{
  public static void loadAd(Activity activity, LinearLayout layout, AdSettings.Position position)
  {
    TextView placeholder = new TextView(activity);
    placeholder.setText("Ad");
    placeholder.setGravity(Gravity.CENTER);
    placeholder.setTextColor(Color.BLACK);
    placeholder.setBackgroundColor(Color.LTGRAY);
    layout.removeAllViews();
    layout.addView(placeholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50 * (int) activity.getResources().getDisplayMetrics().density));
  }
}
