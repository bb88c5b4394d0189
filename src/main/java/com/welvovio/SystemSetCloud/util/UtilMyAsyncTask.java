/*
 * Starts the task on its own executor on Honeycomb and later, and through the platform's default
 * execute otherwise.
 */
package com.welvovio.SystemSetCloud.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UtilMyAsyncTask<T,V,Q> extends AsyncTask<T,V,Q> 
{
	@SuppressLint("NewApi")
	public void executeContent(T... params)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// A new cached pool is made on each call, so each launch gets threads apart from other
			// tasks.
			ExecutorService s = Executors.newCachedThreadPool();
			this.executeOnExecutor(s,params);
		}
		else
		{
			execute(params);
		}		
	}
}
