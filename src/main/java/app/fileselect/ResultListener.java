/*
 * Forwards ok and cancel results of a tracked file-browse activity to the handler stored in the
 * parameters.
 */
package app.fileselect;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

/**
 * 将Activity结果转发给FileSelectParams中的监听器
 *
 */
class ResultListener extends ActivityResultHandler
{
	final FileSelectParams params;
	
	ResultListener(FileSelector fs, FileSelectParams p)
	{
		params = p;
	}
	
	//父类的方法
	@Override
	public void dispatchResult(int resultCode, Intent resultData)
	{
		super.dispatchResult(resultCode, resultData);
		// Runs after the base handling and puts the parameters back into the global cache.
		params.save();
	}
	
	@Override
	public void onCancelResult(Intent resultData)
	{
		params.resultListener.onCancelResult(resultData);
	}
	
	@Override
	public void onOkResult(Intent resultData)
	{
		params.resultListener.onOkResult(resultData);
	}
}
