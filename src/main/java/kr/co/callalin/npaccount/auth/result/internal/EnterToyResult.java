package kr.co.callalin.npaccount.auth.result.internal;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyEve;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyMaintenance;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.result.model.NXToyValidateToken;

public class EnterToyResult extends NXToyResult {

	/**
	 * Holds every payload field of the EnterToy response as public fields, which the response
	 * parser fills directly.
	 */
	public static class ResultSet extends NXClassInfo {

		/**
		 * The JSON key "nsrrs" is read into this field; the other fields use their own names as
		 * keys.
		 */
		@SerializedName("nsrrs")
		public NsrrsPenaltyInfo nsrrsPenaltyInfo;

		/**
		 * Starts at -1 rather than the int default of 0, so a value that was never set can be told
		 * apart from 0.
		 */
		public int isPrivacyConsigned = -1;

		public NXPToyInSign insign;

		public NXToyService service;

		public ToyMaintenanceInfo maintenanceInfo;

		public NXToyBanner endBanner;

		public List<NXToyMaintenance> maintenance;

		public NXToyValidateToken validateToken;

		/**
		 * Both logging flags stay false unless the response sets them.
		 */
		public boolean enablePlexLogging = false;

		public boolean enableForcePingLogging = false;

		public int userArenaRegion;

		public String country;

		public List<NXToyTerm> termsAgree;

		public List<NXToyBasePlate> basePlate;

		/**
		 * 신규 EVE광고 정보
		 */
		public NXPToyEve eve;
	}

	/**
	 * Every constructor assigns a new ResultSet here, so this field is non-null even on an error
	 * result. Callers can therefore read its fields without a null check.
	 */
	public ResultSet result;

	/**
	 * 에러 발생시 생성자
	 * 
	 * @param code
	 *            에러 코드
	 * @param message
	 *            에러 메시지
	 */
	public EnterToyResult(int code, String message) {
		// Delegates with an empty reply code; for example, (500, "fail") becomes (500, "fail",
		// "").
		this(code, message, "");
	}

	/**
	 * 에러 발생시 생성자
	 * 
	 * @param code
	 *            에러 코드
	 * @param message
	 *            에러 메시지
	 * @param replyCode
	 *            서버 리플 코드
	 */
	public EnterToyResult(int code, String message, String replyCode) {
		// Every instance is tagged with the EnterToy request tag, whichever constructor is used.
		super(code, message, replyCode, NXToyRequestTag.EnterToy.getValue());
		result = new ResultSet();
	}

	/**
	 * 기본 생성자
	 */
	public EnterToyResult() {
		// The default result has code 0 and empty message and reply code strings.
		this(0, "", "");
	}
}
