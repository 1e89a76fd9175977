/*
 * Blends two ARGB colors channel by channel, moving each one the given fraction from the start
 * color toward the target after clamping that fraction into [0, 1].
 */
package unnamed;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * 计算两种颜色直接渐变颜色值
	 * 
	 * @param color
	 *            初始颜色
	 * @param toColor
	 *            目标颜色
	 * @param percentage
	 *            百分比[0f,1f] 比如：0.5表示百分之五十
	 */
	public static int blendColor(int color, int toColor, float percentage) {
		if (percentage < 0) {
			percentage = 0;
		}
		if (percentage > 1) {
			percentage = 1;
		}

		int aAlpha = Color.alpha(color);
		int aRed = Color.red(color);
		int aGreen = Color.green(color);
		int aBlue = Color.blue(color);

		int bAlpha = Color.alpha(toColor);
		int bRed = Color.red(toColor);
		int bGreen = Color.green(toColor);
		int bBlue = Color.blue(toColor);

		// Each channel is start plus fraction of the gap, then rounded; for example, alpha 0
		// toward 255 at 0.5 gives round(127.5) = 128.
		int alpha = Math.round(aAlpha + (bAlpha - aAlpha) * percentage);
		int red = Math.round(aRed + (bRed - aRed) * percentage);
		int green = Math.round(aGreen + (bGreen - aGreen) * percentage);
		int blue = Math.round(aBlue + (bBlue - aBlue) * percentage);
		return Color.argb(alpha, red, green, blue);
	}
}
