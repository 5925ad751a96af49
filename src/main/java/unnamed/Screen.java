/*
 * Contract for a screen: setup, teardown, per-frame logic and drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	/** 初始化 */
	public abstract void init();
	/** 释放资源 */
	public abstract void release();
	/** 逻辑更新 */
	public abstract void update();
	/** 绘制 */
	public abstract void paint(Graphics g);
}
