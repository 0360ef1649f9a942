// Stand-in for the ad network's banner view, which can't be had here: an empty view that loads
// no ad and shows nothing.
package jp.ads.banner;

import android.content.Context;
import android.view.View;

public class BannerView extends View {
	public BannerView(Context context, BannerSize size, String adUnitId) {
		super(context);
	}

	public void loadAd(BannerRequest request) {
	}

	public void destroy() {
	}
}
