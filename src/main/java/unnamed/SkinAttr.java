/*
 * Holds one view attribute's name with the resource id, name and type it refers to; subclasses
 * define how apply sets it on a View, and toString prints each field on its own line.
 */
package unnamed;

import android.view.View;

/**
 * 皮肤属性
 *
 */
public abstract class SkinAttr {
	public String attrName;//属性名称
	public int attrValueRefId;//资源id
	public String attrValueRefName;//资源名称
	public String attrValueTypeName;//资源类型

	/**
	 * 应用皮肤属性
	 * @param view
	 */
	public abstract void apply(View view);
	@Override
	public String toString() {
		return "SkinAttr \n[\n" +
				"attrName=" + attrName +
				", \nattrValueRefId=" + attrValueRefId +
				", \nattrValueRefName=" + attrValueRefName +
				", \nattrValueTypeName=" + attrValueTypeName +
				"\n]";
	}
}
