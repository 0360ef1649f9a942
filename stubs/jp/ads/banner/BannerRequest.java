// Stand-in for the ad network's ad request: it carries nothing.
package jp.ads.banner;

public class BannerRequest {
}
