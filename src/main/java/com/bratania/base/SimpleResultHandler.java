/*
 * Result handler base that adds an optional follow-up action and two abstract hooks.
 */
package com.bratania.base;

public abstract class SimpleResultHandler extends ActivityResultHandler {

	/**
	 * 附加的运行操作
	 */
	protected Runnable postAction = null;

	public abstract void execute();

	public abstract String getLabel(int iType);
}
