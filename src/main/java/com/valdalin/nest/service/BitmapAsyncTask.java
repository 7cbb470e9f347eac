/*
 * Base for background tasks that yield a Bitmap; subclasses must supply the work, result and
 * cancel steps.
 */
package com.valdalin.nest.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class BitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	abstract protected Bitmap doInBackground(Void... voids);
	
	@Override
	abstract protected void onPostExecute(Bitmap result);
	
	@Override
	abstract protected void onCancelled();
}
