/*
 * Lazily reads and caches the display's pixel size, density and DPI from the context's
 * DisplayMetrics. Each getter calls loadMetrics when its field still holds the -1 sentinel, so one
 * load fills all the fields.
 */
package com.baidu.platform.comapi.util.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.vi.VIContext;

public class DisplayInfo {

	private int density = -1;
	private int height = -1;
	private float density2 = -1;
	private int xdpi = -1;
	private int ydpi = -1;
	private int densityDpi = -1;
	private double densityScale = -1;

	/**
	 * 获取屏幕的密度
	 *
	 * @return 密度
	 */
	public float getDensity() {
		if (this.density2 == -1) {
			this.loadMetrics(VIContext.getContext());
		}
		return density2;
	}

	public void loadMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The density field holds the width in pixels, and getWidth returns it.
		this.density = dm.widthPixels;
		this.height = dm.heightPixels;

		// 宽高无效时从默认 Display 重新获取
		if (this.density <= 0 || this.height <= 0) {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			dm = new DisplayMetrics();
			display.getMetrics(dm);
			this.density = dm.widthPixels;
			this.height = dm.heightPixels;
		}

		this.density2 = dm.density;
		// xdpi and ydpi are truncated to whole numbers by the int cast.
		this.xdpi = (int) dm.xdpi;
		this.ydpi = (int) dm.ydpi;
		this.densityDpi = dm.densityDpi;
		if (densityDpi < 240) {
			this.densityDpi = densityDpi;
		}
		// A reported densityDpi of 0 is replaced by 160 before the scale is computed.
		if (densityDpi == 0) {
			this.densityDpi = 160;
		}
		// densityScale is relative to 240 dpi: 480 gives 2.0 and 160 gives about 0.667.
		densityScale = (densityDpi) / 240.0;

	}
	/**
	 * 获取当前设备的DPI
	 *
	 * @return DPI
	 */
	public int getDensityDpi(){
		if (densityDpi == -1) {
			this.loadMetrics(VIContext.getContext());
		}
		return densityDpi;
	}
	/**
	 * 获取屏幕的高度
	 *
	 * @return 屏幕的高度
	 */
	public int getHeight() {
		if (this.height == -1) {
			this.loadMetrics(VIContext.getContext());
		}
		return height;
	}

	/**
	 * 获取屏幕的宽度
	 *
	 * @return 屏幕的宽度
	 */
	public int getWidth() {
		if (this.density == -1) {
			this.loadMetrics(VIContext.getContext());
		}
		return density;
	}
}
