package com.ea.nimble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The Synergy environment: here, the EA device id. The id is a random UUID made on first use and
 * kept in the app's preferences, so it stays the same across launches.
 */
public class SynergyEnvironment {

	private static final SynergyEnvironment s_instance = new SynergyEnvironment();

	private static final String PREFERENCES = "nimble_synergy_environment";
	private static final String KEY_EA_DEVICE_ID = "eaDeviceId";

	private String m_eaDeviceId = null;

	private SynergyEnvironment() {
	}

	public static SynergyEnvironment getComponent() {
		return s_instance;
	}

	/**
	 * Before the first activity exists there are no preferences to keep it in: the id then lasts
	 * as long as the process.
	 */
	public synchronized String getEADeviceId() {
		if (m_eaDeviceId != null) {
			return m_eaDeviceId;
		}
		Context context = ApplicationEnvironment.getComponent().getApplicationContext();
		SharedPreferences preferences = context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		m_eaDeviceId = preferences == null ? null : preferences.getString(KEY_EA_DEVICE_ID, null);
		if (m_eaDeviceId == null) {
			m_eaDeviceId = UUID.randomUUID().toString();
			if (preferences != null) {
				preferences.edit().putString(KEY_EA_DEVICE_ID, m_eaDeviceId).apply();
			}
		}
		return m_eaDeviceId;
	}
}
