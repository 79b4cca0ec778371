/*
 * Builds a POST request to "/sdk/termsByGameToken.nx". The game token goes in the
 * "x-insign-game-token" header, and the OS and UUID from the common preference controller go in
 * the body. The response is parsed into NXPTermsListByGameTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyGWBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPTermsListByGameTokenResult;

public class NXPGetTermsListByGameTokenRequest extends NXToyGWBoltRequest {
	public NXPGetTermsListByGameTokenRequest(String gameToken) {
		super.addPathToHttpURL("/sdk/termsByGameToken.nx");

		Map<String, String> header = new HashMap<>();
		header.put("x-insign-game-token", gameToken);
		// The header map is built fresh for each request and holds only the token entry.
		super.putMessageHeader(header);

		Map<String, Object> message = new HashMap<>();
		message.put("os", NXToyCommonPreferenceController.getInstance().getOs());
		message.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
		super.setMessageBody(message);

		super.setMethod(NXToyRequestMethod.POST);
		super.setResultClass(NXPTermsListByGameTokenResult.class);
	}
}
