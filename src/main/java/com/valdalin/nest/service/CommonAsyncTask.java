/*
 * Same pattern with a Boolean result: subclasses supply background work, result handling and
 * cancellation.
 */
package com.valdalin.nest.service;

import android.os.AsyncTask;

public abstract class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> { 
	abstract protected Boolean doInBackground(Void... voids);
	
	@Override
	abstract protected void onPostExecute(Boolean result);
	
	@Override
	abstract protected void onCancelled();
}
