package com.galberia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the upload notification starts when the upload reaches 80 % and stops on cancel:
 * started and stopped, it binds to nothing.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
