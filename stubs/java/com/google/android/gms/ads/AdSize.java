// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the banner size (320 x 50 dp).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int m_WidthDp;
	final int m_HeightDp;

	private AdSize(int widthDp, int heightDp)
	{
		m_WidthDp = widthDp;
		m_HeightDp = heightDp;
	}
}
