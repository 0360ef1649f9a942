// Stand-in for the ad network's banner sizes: only the size the app asks for.
package jp.ads.banner;

public enum BannerSize {
	BANNER
}
