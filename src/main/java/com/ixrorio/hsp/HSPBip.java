package com.ixrorio.hsp;

import android.os.Build;

import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.nelo.NeloService;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.tlog.TLogService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * BIP 서비스 클래스
 */
public final class HSPBip {

	private static final String TAG = "HSPBip";

	private static final String LOGTYPE_NELO		= "nelo";
	private static final String LOGTYPE_TLOG		= "logncrash";

	private HSPBip() {
	}

	/**
	 * {@link HSPBip#reportConnectedInfo(HSPReportConnectedInfoCB)} 에서 사용되는 Callback 인터페이스
	 */
	public interface HSPReportConnectedInfoCB {
		/**
		 * 게임 서버 주소 전송 콜백 메서드
		 * 
		 * @param result		결과 코드
		 */
		public void onConnectedInfoReport(HSPResult result);
	}

	/**
	 * 게임 서버 주소 전송 API
	 * 
	 * @param callback		커넥션 정보를 전송하고 결과를 수신받을 콜백 객체
	 */
	public static void reportConnectedInfo(final HSPReportConnectedInfoCB callback) {
		Log.i(TAG, "reportConnectedInfo()");
		HSPBIPService.requestRTAInfo(new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object object, HSPResult result, int statusCode, Object entity) {
				// A null callback is allowed. Only the result is passed on; statusCode and entity
				// are dropped.
				if (callback != null) {
					callback.onConnectedInfoReport(result);
				}
					
			}
		});
	}


	/**
	 * {@link HSPBip#reportGameMetaInfo(String, Map, HSPReportGameMetaInfoCB)} 에서 사용되는 Callback 인터페이스
	 */

	public interface HSPReportGameMetaInfoCB {
		/**
		 * 게임 정보를 전송 후 결과를 받는 콜백 메서드
		 * 
		 * @param result		결과 코드
		 */
		public void onGameMetaInfoReport(HSPResult result);
	}

	/**
		 * 게임 메타 정보 전송 API
		 * 
		 * @param reportGameMetaInfoType			보고 정보 타입
		 * @param gamedata						전송할 게임 정보가 있는 해시맵 객체
		 * @param callback						게임 정보를 전송하고 결과를 수신받을 콜백 객체			
		 */
	public static void reportGameMetaInfo(final String reportGameMetaInfoType, final Map<String, String> gamedata, final HSPReportGameMetaInfoCB callback) {
		Log.i(TAG, "reportGameMetaInfo(type=" + reportGameMetaInfoType + ",data="+ gamedata +")");
		HSPBIPService.requestGameMetaInfo(reportGameMetaInfoType, gamedata, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object object, HSPResult result, int statusCode, Object entity) {
				// Same null handling as reportConnectedInfo; only the result reaches the callback.
				if (callback != null) {
					callback.onGameMetaInfoReport(result);
				}
					
			}
		});
	}

	/**
		 * {@link HSPBip#reportInflowStep(int, HSPReportInflowStepCB)} 에서 사용되는 Callback 인터페이스
	 */

	public interface HSPReportInflowStepCB {
		/**
		 * 유입 경로 정보를 전송 후 결과를 받는 콜백 메서드
		 * 
		 * @param result		결과 코드
			 */
		public void onInflowStepReport(HSPResult result);
	}

	/**
		 * 로그인 유입 경로 정보 전송 API
		 * 
		 * @param loginstep					유입 단계
		 * @param callback						유입 경로 정보를 전송하고 결과를 수신받을 콜백 객체			
		 */
	public static void reportInflowStep(final int loginstep, final HSPReportInflowStepCB callback) {
		Log.i(TAG, "reportInflowStep(step="+ loginstep +")");
		HSPBIPService.requestStabilityInfo(loginstep, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object object, HSPResult result, int statusCode, Object entity) {
				// Same null handling as reportConnectedInfo; only the result reaches the callback.
				if (callback != null) {
					callback.onInflowStepReport(result);
				}
			}
		});
	}

	/**
	 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API
	 * 
	 * @param loglevel	로그 레벨
	 *
	 * @param logmsg	보낼 로그 메세지
	 */
	public static void reportLog(final String loglevel, final String logmsg) {
		//로그 엔진 선택
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		// Only LOGTYPE_TLOG selects TLog; every other log type, LOGTYPE_NELO included, goes to
		// Nelo.
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (isSendLogFromLogLevel(loglevel, HSPCore.getInstance().getConfiguration().getTLogLevel())) {
				Log.d(TAG, "reportLogLevel : " + loglevel.toString() + ":" + logmsg);
				// TLog receives the level string exactly as given. Only the Nelo path converts it,
				// and there an unknown string becomes DEBUG.
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(loglevel, "", logmsg,"0", "");
			}
		} else {
			//nelo로 보냄
			if (isSendLogFromLogLevel(loglevel, HSPCore.getInstance().getConfiguration().getNeloLogLvl())
					|| HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				// Reached when the level meets the Nelo threshold or when sendNeloBi() allows it,
				// so that permission sends even levels below the threshold.
				Log.d(TAG, "reportLogLevel : " + loglevel.toString() + ":" + logmsg);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(convertLoglevel(loglevel), "", logmsg, "0", "");
			}
		}
	}

	/**
	 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API
	 * 
	 * @param loglevel	로그 레벨
	 *
	 * @param logmsg	보낼 로그 메세지
	 */
	@Deprecated
	public static void reportNeloLog(final HSPNeloLogLevel loglevel, final String logmsg) {
		//로그 엔진 선택
		String neloLevel = convertLoglevel(loglevel);
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		// In this TLog branch only isTLogHspLog() decides; the level is not compared with any
		// threshold.
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (HSPCore.getInstance().getConfiguration().isTLogHspLog()) {
				Log.d(TAG, "reportNeloLog : " + neloLevel.toString() + ":" + logmsg);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(neloLevel, "", logmsg,"0", "");
			}
		} else {
			//nelo로 보냄
			if (isSendLogFromLogLevel(neloLevel, HSPCore.getInstance().getConfiguration().getNeloLogLvl())
					|| HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				Log.d(TAG, "reportNeloLog : " + loglevel.toString() + ":" + logmsg);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(loglevel, "", logmsg, "0", "");
			}
		}
	}

	/**
	 * @deprecated
	 * 
	 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API 
	 *
	 * @param loglevel	로그 레벨
	 *
	 * @param category	해시 값 category
	 *
	 * @param logmsg	보낼 로그 메세지
	 *
	 * @param code		BI 고유 코드
	 *
	 * @param extra		추가데이터
	 */
	@Deprecated
	public static void reportNeloLog(final HSPNeloLogLevel loglevel, final String category, final String logmsg, final String code, final String extra) {
		// This overload never reads the log type, so when enabled it always reports to Nelo.
		if (HSPCore.getInstance().getConfiguration().isNeloHspLogUse() || HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
			Log.d(TAG, "reportNeloLog : " + loglevel.toString() + ":"  + category + ":" + logmsg + ":" + code + ":" + extra);
			NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(loglevel, category, logmsg, code, extra);
		}
	}

	/**
		 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API
		 * 
		 * @param loglevel	로그 레벨
		 *
		 * @param category	해시 값 category
		 *
		 * @param logmsg	보낼 로그 메세지
		 */
	@Deprecated
	public static void reportNeloStabilityIndex(final HSPNeloLogLevel loglevel, final String category, final String logmsg) {
		//로그 엔진 선택
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (HSPCore.getInstance().getConfiguration().isTLogHspLog()) {
				String neloLevel = convertLoglevel(loglevel);
				Log.d(TAG, "reportStabilityIndex : " + neloLevel.toString() + ":"  + category + ":" + logmsg);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(neloLevel, category, category, logmsg, "");
			}
		} else {
			//nelo로 보냄
			if (HSPCore.getInstance().getConfiguration().isNeloHspLogUse() || HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				Log.d(TAG, "reportNeloStabilityIndex : " + loglevel.toString() + ":"  + category + ":" + logmsg);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(loglevel, category, category, logmsg, "");
			}
		}
	}

	/**
		 * @deprecated
		 * 
		 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API 
		 *
		 * @param loglevel	로그 레벨
		 *
		 * @param category	해시 값 category
		 *
		 * @param logmsg	보낼 로그 메세지
		 *
		 * @param extra		추가데이터
		 */
	@Deprecated
	public static void reportNeloStabilityIndex(final HSPNeloLogLevel loglevel, final String category, final String logmsg, final String extra) {
		//로그 엔진 선택
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (HSPCore.getInstance().getConfiguration().isTLogHspLog()) {
				String neloLevel = convertLoglevel(loglevel);
				Log.d(TAG, "reportStabilityIndex : " + neloLevel.toString() + ":"  + category + ":" + logmsg);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(neloLevel, category, extra, logmsg, "");
			}
		} else {
			//nelo로 보냄
			if (HSPCore.getInstance().getConfiguration().isNeloHspLogUse() || HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				Log.d(TAG, "reportNeloStabilityIndex : " + loglevel.toString() + ":"  + category + ":" + logmsg + ":" + extra);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(loglevel, category, extra, logmsg, "");
			}
		}
	}


	/**
		 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API
		 * 
		 * @param logLvl	로그 레벨( DEBUG, INFO, WARN, ERROR, FATAL )
		 *
		 * @param category	해시 값 category
		 *
		 * @param logmsg	보낼 로그 메세지
		 */
	public static void reportStabilityIndex(final String logLvl, final String category, final String logmsg) {
		//로그 엔진 선택
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		// TLog is gated by isTLogHspLog() alone, and Nelo by isNeloHspLogUse() or sendNeloBi();
		// neither path compares the level with a threshold.
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (HSPCore.getInstance().getConfiguration().isTLogHspLog()) {
				Log.d(TAG, "reportStabilityIndex : " + logLvl.toString() + ":"  + category + ":" + logmsg);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(logLvl, category, category, logmsg, "");
			}
		} else {
			//nelo로 보냄
			if (HSPCore.getInstance().getConfiguration().isNeloHspLogUse() || HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				// Matched case-insensitively; an unrecognised logLvl is sent to Nelo as DEBUG.
				HSPNeloLogLevel nlvl = convertLoglevel(logLvl);
				Log.d(TAG, "reportStabilityIndex : " + nlvl.toString() + ":"  + category + ":" + logmsg);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(nlvl, category, category, logmsg, "");
			}
		}
	}
	

	/**
		 * BI 서비스를 사용하여 Nelo에 로그를 남기기 위한(지표 수집) API
		 * 
		 * @param logLvl	로그 레벨( DEBUG, INFO, WARN, ERROR, FATAL )
		 *
		 * @param category	해시 값 category
		 *
		 * @param logmsg	보낼 로그 메세지
		 *
		 * @param extra		추가데이터
		 */
	public static void reportStabilityIndex(final String logLvl, final String category, final String logmsg, final String extra) {
		//로그 엔진 선택
		String logType = HSPCore.getInstance().getConfiguration().getLogType();
		if (logType.equals(LOGTYPE_TLOG)) {
			//tlog로 보냄
			if (HSPCore.getInstance().getConfiguration().isTLogHspLog()) {
				Log.d(TAG, "reportStabilityIndex : " + logLvl.toString() + ":"  + category + ":" + logmsg);
				TLogService.getInstance(ResourceUtil.getContext()).reportTLog(logLvl, category, extra, logmsg, "");
			}
		} else {
			//nelo로 보냄
			if (HSPCore.getInstance().getConfiguration().isNeloHspLogUse() || HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi()) {
				HSPNeloLogLevel nlvl = convertLoglevel(logLvl);
				Log.d(TAG, "reportStabilityIndex : " + nlvl.toString() + ":"  + category + ":" + logmsg + ":" + extra);
				NeloService.getInstance(ResourceUtil.getContext()).reportNeloLog(nlvl, category, extra, logmsg, "");
			}
		}
	}


	/**
	 * Produces the level strings that isSendLogFromLogLevel ranks. A null argument throws at the
	 * switch. The default applies only to a constant not listed below.
	 */
	public static String convertLoglevel(final HSPNeloLogLevel nloglevel) {
		switch(nloglevel) {
		case HSP_NELOLOGLEVEL_INFO :
			return "INFO";
		case HSP_NELOLOGLEVEL_DEBUG :
			return "DEBUG";
		case HSP_NELOLOGLEVEL_ERROR :
			return "ERROR";
		case HSP_NELOLOGLEVEL_WARN :
			return "WARN";
		case HSP_NELOLOGLEVEL_FATAL :
			return "FATAL";
		default :
			return "DEBUG";
		}
	}

	/**
	 * The inverse of the enum overload, matched case-insensitively. Unknown strings map to DEBUG,
	 * and null throws.
	 */
	public static HSPNeloLogLevel convertLoglevel(final String nloglevel) {
		if (nloglevel.equalsIgnoreCase("DEBUG")) {
			return HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
		}
		else if (nloglevel.equalsIgnoreCase("INFO")) {
			return HSPNeloLogLevel.HSP_NELOLOGLEVEL_INFO;
		}
		else if (nloglevel.equalsIgnoreCase("WARN")) {
			return HSPNeloLogLevel.HSP_NELOLOGLEVEL_WARN;
		}
		else if (nloglevel.equalsIgnoreCase("ERROR")) {
			return HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR;
		}
		else if (nloglevel.equalsIgnoreCase("FATAL")) {
			return HSPNeloLogLevel.HSP_NELOLOGLEVEL_FATAL;
		}
		
		return HSPNeloLogLevel.HSP_NELOLOGLEVEL_DEBUG;
	}

	/**
	 * 로그 레벨이 기준 레벨 이상이면 true 를 반환한다. 기준 레벨이 NONE 이면 항상 false 이다.
	 */
	public static boolean isSendLogFromLogLevel(final String loglevel, final String thresholdLevel) {
		// Ranks DEBUG to FATAL as 1 to 5, case-insensitively; any other level stays 0. A null
		// loglevel throws here.
		int nloglevel = 0;
		if (loglevel.equalsIgnoreCase("DEBUG")) {
			nloglevel = 1;
		}
		else if (loglevel.equalsIgnoreCase("INFO")) {
			nloglevel = 2;
		}
		else if (loglevel.equalsIgnoreCase("WARN")) {
			nloglevel = 3;
		}
		else if (loglevel.equalsIgnoreCase("ERROR")) {
			nloglevel = 4;
		}
		else if (loglevel.equalsIgnoreCase("FATAL")) {
			nloglevel = 5;
		}

		// The threshold uses the same 1 to 5 ranks. NONE is 9, so no level passes. An unknown or
		// null thresholdLevel stays 0, so every level passes. For example, WARN (3) against INFO (2)
		// is sent, and DEBUG (1) against ERROR (4) is not.
		int nloglevelThreshold = 0;
		
		if ("DEBUG".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 1;
		}
		else if ("INFO".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 2;
		}
		else if ("WARN".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 3;
		}
		else if ("ERROR".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 4;
		}
		else if ("FATAL".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 5;
		}
		else if ("NONE".equalsIgnoreCase(thresholdLevel)) {
			nloglevelThreshold = 9;
		}

		
		
		// A level equal to the threshold is sent. An unrecognised loglevel (0) passes only when
		// the threshold is also unrecognised (0).
		if (nloglevel < nloglevelThreshold) {
			return false;
		}
		
		return true;
	}

	/**
	 * Empty means unset, so payment logs carry no sequence fields until setPaySeq stores a
	 * non-empty value.
	 */
	private static String mPaymentSeq = "";
	private static String mPaytrPaySeq = "";

	/**
	 * Must not be null, because a payment report calls equals on the stored value. The value
	 * applies to every later payment report; nothing here clears it.
	 */
	public static void setPaySeq(String spaySeq)
	{
		mPaymentSeq = spaySeq;
	}

	public static void setPaytrPaySeq(String spaytrPaySeq)
	{
		mPaytrPaySeq = spaytrPaySeq;
	}
	
    /** 
	 * 게임 로그 보고 API
	 * <p>
	 * 로그 타입이 payment 이고 결제번호가 설정되어 있으면 paySeq, paytrPaySeq 를 추가하고,
	 * 항상 osVer 에 "Android_" + OS 버전을 추가하여 전송한다.
     *
     * @param logType    로그 타입
     * @param logData    로그 데이터, map &lt;key, value&gt;
     */
	public static void reportGameLogData(String logType, Map<String, String> logData) {
		// The caller's map is changed in place, so it must accept put. logType must not be null.
		Log.i(TAG, "reportGameLogData(logType=" + logType + ", logData="+ logData +")");

		// The "payment" match is case-sensitive. paytrPaySeq is added alongside paySeq even if it
		// was never set, in which case it is empty.
		if(logType.equals("payment") && !mPaymentSeq.equals("")) {
			logData.put("paySeq", mPaymentSeq);
			logData.put("paytrPaySeq", mPaytrPaySeq);
		}

		// Replaces any osVer the caller supplied; release 13 gives Android_13.
		logData.put("osVer", new StringBuilder().append("Android_").append(Build.VERSION.RELEASE).toString());
		
		HSPBIPService.requestGameLogData(logType, logData);
	}

	public enum HSPNeloLogLevel {
		HSP_NELOLOGLEVEL_DEBUG,
		HSP_NELOLOGLEVEL_INFO,
		HSP_NELOLOGLEVEL_WARN,
		HSP_NELOLOGLEVEL_ERROR,
		HSP_NELOLOGLEVEL_FATAL
	}
}
