// Stand-in for the IronSource mediation SDK: not the real SDK; only the banner size the SDK asks for.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    /** 标准横幅, 320x50 dp */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
