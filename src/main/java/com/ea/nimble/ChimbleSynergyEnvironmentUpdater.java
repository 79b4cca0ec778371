/*
 * Builds the Synergy startup environment from a JSON file bundled in the app's assets instead of
 * from a server response. startSynergyStartupSequence parses that file, adds a hardware ID string,
 * turns its "serverData" list into a server URL map, picks a device ID and an anonymous Synergy
 * ID, and then reports success. Every path ends in onStartUpSequenceFinished, which hands the
 * error, or null on success, to the callback saved at the start. All work runs synchronously on
 * the calling thread, and cancel reports through the same callback.
 */
package com.ea.nimble;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChimbleSynergyEnvironmentUpdater extends SynergyEnvironmentUpdater
{
    ChimbleSynergyEnvironmentUpdater(final BaseCore core)
    {
        super(core);
    }

    @Override
    public void startSynergyStartupSequence(final EnvironmentDataContainer environmentData, CompletionCallback callback)
    {
        Log.Helper.LOGPUBLICFUNC(this);
        
        // Saved first so that each early failure below can still reach the caller.
        m_completionCallback = callback;
        m_previousValidEnvironmentData = environmentData;
        // Stamped with the current time, as if a director response had just been received.
        m_environmentForSynergyStartUp.setMostRecentDirectorResponseTimestamp(System.currentTimeMillis());
        
        // get local startup data from assets
        try {
            InputStream stream = ApplicationEnvironment.getComponent().getApplicationContext().getAssets().open("chimble_local.json");
            String jsonString = Utility.readStringFromStream(stream);
            stream.close();
            Map<String, Object> jsonData = Utility.convertJSONObjectStringToMap(jsonString);
            // Added to the parsed map before it is stored, so the stored response dictionary
            // carries the hardware ID with the asset data.
            jsonData.put("hwId", getHwId());
            m_environmentForSynergyStartUp.setGetDirectionResponseDictionary(jsonData);
        }
        catch (Exception e) {
            // Any failure to open, read or parse the asset ends the sequence here with
            // NOT_AVAILABLE, and none of the steps below run.
            onStartUpSequenceFinished(new Error(Error.Code.NOT_AVAILABLE,
                    "No local environment data available."));
            return;
        }
        
        // get server URLs
        List<Map<String, String>> serverDataPairs = (List<Map<String, String>>)m_environmentForSynergyStartUp.getGetDirectionResponseDictionary().get("serverData");
        // Each entry is expected to be a map with "key" and "value". For example,
        // [{"key":"a","value":"b"}] gives {a=b}. On duplicate keys the later entry wins, and a
        // missing field is stored as null.
        m_environmentForSynergyStartUp.setServerUrls(new HashMap<String, String>());
        if (serverDataPairs != null)
        {
            for (Map<String, String> keyValuePair  : serverDataPairs)
            {
                m_environmentForSynergyStartUp.getServerUrls().put(keyValuePair.get("key"), keyValuePair.get("value"));
            }
        }
        
        // The map is empty both when "serverData" is absent and when it is an empty list, and both
        // cases fail.
        if (0 == m_environmentForSynergyStartUp.getServerUrls().size())
        {
            // No Synergy server URLs.
            onStartUpSequenceFinished(new Error(Error.Code.NOT_AVAILABLE,
                    "No Synergy server URLs available."));
            return;
        }
        
        // A previous ID is reused only when the earlier data exists and its ID passes
        // Utility.validString.
        if ((null != m_previousValidEnvironmentData) && Utility.validString(m_previousValidEnvironmentData.getEADeviceId()))
        {
            // Reuse the existing device ID.
            m_environmentForSynergyStartUp.setEADeviceId(m_previousValidEnvironmentData.getEADeviceId());
        }
        else
        {
            // No valid previous device ID, generate a new one.
            m_environmentForSynergyStartUp.setEADeviceId(UUID.randomUUID().toString());
        }
        
        String existingId = SynergyIdManager.getComponent().getAnonymousSynergyId();
        if (existingId != null)
        {
            // Use the ID we loaded from persistence.
            Log.Helper.LOGD(this, "Not getting anonymous ID from Synergy since it was loaded from persistence");
            m_environmentForSynergyStartUp.setSynergyAnonymousId(existingId);
            onStartUpSequenceFinished(null);
        }
        else
        {
            // With no persisted anonymous ID, the device ID also serves as the anonymous ID, so
            // this branch succeeds as well.
            m_environmentForSynergyStartUp.setSynergyAnonymousId(m_environmentForSynergyStartUp.getEADeviceId());
            onStartUpSequenceFinished(null);
        }

    }

    @Override
    public void cancel()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        // The callback fires on each call, with no check of whether the sequence has already
        // finished.
        Error error = new Error(Error.Code.NETWORK_OPERATION_CANCELLED, "Chimble Synergy startup sequence canceled.");
        onStartUpSequenceFinished(error);
    }

    private void onStartUpSequenceFinished(Exception error)
    {
        Log.Helper.LOGFUNC(this);
        
        // With no callback set, the result is only logged as a warning.
        if (null != m_completionCallback)
        {
            m_completionCallback.callback(error);
        }
        else
        {
            Log.Helper.LOGW(this, "Startup sequence finished, but no completion callback set.");
        }
        
    }
    
    /**
     * Joins "android" and six device properties with '|', giving seven fields such as
     * "android|s|c|m|mo|b|f". A null property is appended as the text "null".
     */
    private String getHwId()
    {
        String deviceString = ApplicationEnvironment.getComponent().getDeviceString();
        String deviceCodename = ApplicationEnvironment.getComponent().getDeviceCodename();
        String manufacturer = ApplicationEnvironment.getComponent().getDeviceManufacturer();
        String model = ApplicationEnvironment.getComponent().getDeviceModel();
        String brand = ApplicationEnvironment.getComponent().getDeviceBrand();
        String fingerprint = ApplicationEnvironment.getComponent().getDeviceFingerprint();
        
        StringBuilder hwBuilder = new StringBuilder(256);
        hwBuilder.append("android").append('|');
        hwBuilder.append(deviceString).append('|');
        hwBuilder.append(deviceCodename).append('|');
        hwBuilder.append(manufacturer).append('|');
        hwBuilder.append(model).append('|');
        hwBuilder.append(brand).append('|');
        hwBuilder.append(fingerprint);

        return hwBuilder.toString();
    }

}
