package tts.smartvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * System events related to this service, particularly media mounting and locale changes.
 * 
 */
public class SystemEventsHandler extends BroadcastReceiver {
	private final TtsService ttsService;

	/**
	 * Builds a new <strong>SystemEventsHandler</strong>.
	 * 
	 * @param service
	 *            host service
	 */
	public SystemEventsHandler(TtsService service) {
		ttsService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are compared case-insensitively. Media mount resets the service, locale change
		// notifies it, and any other action is ignored.
		if (Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(intent.getAction()))
			ttsService.reset();
		else if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(intent.getAction()))
			ttsService.notifyLocaleChanged();
	}
}
