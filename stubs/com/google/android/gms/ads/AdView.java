/*
 * Stand-in for the ad banner: no ad service can be reached here. A plain empty View that the
 * layouts inflate; loadAd makes no request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
