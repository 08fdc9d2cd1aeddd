package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * 게임에서 필요한 게임 정보를 가져오는 클래스
 */
public final class HSPServiceProperties {
	
	private static final String TAG = "HSPServiceProperties";
	
	/**
	 * 게임 정보를 얻어오는 클래스를 생성하는 생성자
	 */
	HSPServiceProperties() {
		
	}
	
	/**
	 * 게임에서 사용하는 도메인 이름 목록
	 * <p>
	 * 게임에서 사용하는 도메인 이름들은 플랫폼에서 제공하며 변경될 수 있다. 
	 */
	public enum HSPServerName {
		
		/**
		 * 운영/점검/공지 사항, 버전 정보 등을 제공한다.
		 * <p>
		 * 공지사항, 이벤트 정보 등에 대한 URL을 제공한다.
		 */
		HSP_SERVERNAME_NOTICE("NOTICE"),
		
		/**
		 * 게임 레벨/방/게임 도메인,게임 타입/게임 로그등 표준 게임 지표를 저장하고 전송
		 * 표준 게임 지표(예:게임 입장, 아이템 추가등) 게임로그 정보를 플랫폼에 전달한다.
		 */
		HSP_SERVERNAME_GAME_INDICATOR_BIP("GAME_INDICATOR_BIP"),
		
		/**
		 * File Server 에 대한 URL을 제공한다.
		 */
		HSP_SERVERNAME_MFS("MFS"),
		
		/**
		 * 고객 센터 서버에 대한 URL을 제공한다.
		 * <p>
		 * FAQ, 1:1 문의 등에 대한 URL을 제공한다.
		 */
	    HSP_SERVERNAME_CS("CS"),
	    
		/**
		 * 이미지 서버 대한 URL을 제공한다.
		 * <p>
		 * 유저의 프로파일 이미지를 다운로드 가능한 URL을 제공한다.
		 */
	    HSP_SERVERNAME_IMAGE("IMAGE"),
	    
		/**
		 * 이미지 서버 대한 URL을 제공한다.
		 * <p>
		 * 이미지 리사이징 가능한 URL을 제공한다.
		 */
	    HSP_SERVERNAME_IMAGE_RESIZE("IMAGE_RESIZE"),
	    
		/**
		 * 게임의 리소스 모듈에 대한 URL을 제공한다.
		 * <p>
		 * 게임 플러스 정보가 설정된 모듈의 URL를 반환한다. 
		 */
	    HSP_SERVERNAME_GAME_PLUS("GAME_PLUS"),
	    
		/**
		 * 게임 로그 정보를 플랫폼에 전달한다.
		 * <p>
		 * 게임 로비에서 사용하는 Stability BIP 도메인을 제공한다.
		 */
	    HSP_SERVERNAME_STABILITY_BIP("STABILITY_BIP"),
	    
		/**
		 * Silos Server에 대한 URL을 제공한다.
		 * <P>
		 * Silos Server 도메인을 제공한다. (예:silos bi server 주소)
		 */
	    HSP_SERVERNAME_SILOS("SILOS"),
	    
		/**
		 * Login Server에 대한 URL을 제공한다.
		 */
	    HSP_SERVERNAME_LOGIN("LOGIN"),
	    
		/**
		 * Game Server에 대한 URL을 제공한다.
		 * <P>
		 * Game Server 도메인을 제공한다. 
		 */
	    HSP_SERVERNAME_GAMESVR("GAMESVR"),
	    
		/**
		 * Nomad Server에 대한 URL을 제공한다.
		 */
	    HSP_SERVERNAME_NOMAD("NOMAD"),
	    
		/**
		 * 게임 서버 주소 정보를 요청한다.
		 * <P>
		 * 게임 서버 주소 정보를 요청해서 반환한다.
		 * 
		 */
	    HSP_SERVERNAME_RTA_BIP("RTA_BIP"),
	    
		/**
		 * 프로파일 이미지 정보를 제공한다.
		 * <P>
		 * 유저의 프로파일 이미지 사용을 위한 URL 주소를 제공한다.
		 */
	    HSP_SERVERNAME_PHOTO("PHOTO"),
	    
		/**
		 * 자동 매칭 및 실시간 게임에서 발생하는 로그 정보를 플랫폼에 전달한다.
		 * <P>
		 * 게임 로비에서 사용하는 Lobby BIP 도메인을 제공한다. (예:Lobby Server)
		 * 
		 */
	    HSP_SERVERNAME_LCS("LCS");
	    
		/**
		 * 도메인 이름을 반환한다.
		 * @return	도메인 이름
		 */
	    private String getName() {
	    	// Private to the enum but still read by the enclosing class. It is the key into the
	    	// server info map, for example LOGIN for HSP_SERVERNAME_LOGIN.
	    	return mName;
	    }
	    
	    private final String mName;
		HSPServerName(String name) {
	    	mName = name;
	    }
    }
	
	/**
	 * 게임에서 사용하는 웹 URL 목록
	 * <p>
	 * 웹 페이지를 로딩할 때 사용하는 리소스의 URL이다.
	 * 일부 리소스는 파라미터를 포함해야 로딩이 되기도 한다. </p>
	 * <p>
	 * 게임에서 사용하는 웹 URL들은 플랫폼에서 제공하며 변경될 수 있다. </p>
	 */
	public enum HSPWebName {
		/**
		 * 개인 정보 취급 방침
		 */
		HSP_WEBNAME_PRIVACY_URL("privacyUrl"),
		
		/**
		 * 이용 약관
		 */
		HSP_WEBNAME_TERMS_URL("termsUrl"),
		
		/**
		 * 스마트 폰 약관
		 */
		HSP_WEBNAME_SMART_TERMS_URL("smartTermsUrl"),
		
		/**
		 *  주민등록 번호의 취급을 위한 개인 정보 수집/이용 동안의 안내
		 */
		HSP_WEBNAME_PERSONALINFO_COLLECTION("personalInfoCollectionUrl"),
		
		/**
		 * 게임 다운로드 페이지
		 */
		HSP_WEBNAME_DOWNLOAD_URL("downloadUrl"),
		
		/**
		 * 본인 인증 관련 설명 페이지
		 */
		HSP_WEBNAME_SMS_CERT_HELP_URL("smsCertHelpUrl"),
		
		/**
		 * FAQ 페이지
		 */
		HSP_WEBNAME_FAQ_URL("faqUrl"),
		
		/**
		 * 블랙 아이디 리스트
		 */
		HSP_WEBNAME_PUNISH_INFO_URL("punishInfoUrl"),
		
		/**
		 * 로그인 로그아웃 배너 URL
		 */
		HSP_WEBNAME_MINI_BANNER_URL("miniBannerUrl"),
		
		/**
		 * 고객센터 URL
		 *<b>값 : </b> customerCenterUrl
		 */
		HSP_CUSTOMER_CENTER_URL("customerCenterUrl"),
		
		/**
		 * 웹 고객센터 URL
		 *<b>값 : </b> webCSUrl
		 */
		HSP_WEBNAME_WEB_CS_URL("webCSUrl"),
		
		/**
		 * 게임 리디렉션 페이지
		 */
		HSP_WEBNAME_GAME_REDIRECTION("gameRedirectionUrl"),

		/**
		 * general webUI navigation base URL
		 */
		HSP_WEBNAME_WEBUIBASE("webUiBase"),

		/**
		 * Maintenance information URL including query parameter
		 */
		HSP_WEBNAME_MAINTENANCE_INFO_URL("maintenanceInfoUrl"),

		/**
		 * Toast Event Page URL
		 */
		HSP_WEBNAME_TOAST_EVENT_URL("toastEventPageUrl");

		/*
		 * WebName 이름을 반환한다.
		 * @return	웹 URL 이름을 반환
		 */
	    private String getName() {
	    	// Key looked up in the launching info map by getWebURL.
	    	return mName;
	    }

		
	    private final String mName;
		HSPWebName(String name) { mName = name; }
	}
	
	/**
	 * 게임에서 사용하는 launching 상태 목록.
	 * <br>
	 * 각 상태는 launching 상태 코드와 결과 코드를 가진다.
	 */
	public static enum HSPLaunchingState {
		/**
		 * 사용가능 (Launching 성공)
		 */
		HSP_LAUNCHINGSTATE_OK(0x0, 0),
		
		/**
		 * GameInfo load 실패
		 */
		HSP_LAUNCHINGSTATE_GAME_INFO_FAIL(0x1, 8193),
		
		/**
		 * 클라이언트 버전 부족
		 */
		HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL(0x2, 8194),
		
		/**
		 * 클라이언트 최신 버전 존재
		 */
		HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST(0x3, 8195),
		
		/**
		 * 한게임 점검
		 */
		HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION(0x4, 8196),
		
		/**
		 * 게임 점검
		 */
		HSP_LAUNCHINGSTATE_GAME_INSPECTION(0x8, 8197),
		
		/**
		 * 별도 인증 플랫폼 점검
		 */
		HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION(0xa, 8198),
		
		/**
		 * 리소스 갱신 실패
		 */
		HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL(0x14, 8201),
		
		/**
		 * 차단된 단말
		 */
		HSP_LAUNCHINGSTATE_BLOCKED_DEVICE(0x5b, 8199),
		
		/**
		 * 이용이 불가능한 단말 (좀비폰)
		 */
		HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE(0x5c, 8200),
		
		/**
		 * 서비스 종료
		 */
		HSP_LAUNCHINGSTATE_SERVICE_CLOSED(0x62, 8204),
		
		/**
		 * 내부 에러
		 */
		HSP_LAUNCHINGSTATE_INTERNAL_ERROR(0x63, 61441),
		
		/**
		 * 접속 제한
		 */
		HSP_LAUNCHINGSTATE_ACCESS_DENIED(0xff, 1);
		/**
		 * launching 상태 코드를 반환한다.
		 * @return	launching 상태 코드
		 */
		public final int getCode() {
			return mCode;
		}
		
		/**
		 * 결과 코드
		 * @return mResultCode
		 */
		public int getResultCode() {
			return mResultCode;
		}
		
		/**
		 * 상태 코드를 두 자리 문자열로 반환한다.
		 */
		@Override
		public String toString() {
			// Formats the code in decimal with at least two digits, so 0x1 gives 01, 0x5b gives 91
			// and 0xff gives 255. This is neither the hex code nor the constant name.
			return String.format("%02d", mCode);
		}
		
		private final int mCode;
		private final int mResultCode;
		/**
		 * code is the launching state code compared in getLaunchingState; resultcode is a separate
		 * value returned by getResultCode. The codes are not contiguous (0x4, 0x8, 0xa, 0x14,
		 * 0x5b).
		 */
		HSPLaunchingState(int code, int resultcode) {
	    	mCode 		 = code;
	    	mResultCode	 = resultcode;
	    }
	}
	
	/**
	 * 게임 정보를 플랫폼에서 로딩하기 위한 콜백 인터페이스
	 */
	public interface HSPLoadServicePropertiesCB {
		/**
		 * 게임 정보를 플랫폼에서 로딩 후 결과를 수신하는 콜백 메서드
		 * @param result	결과 코드
		 */
		void onServicePropertiesLoad(HSPResult result);
	}
	
	/**
	 * 현재 launching 상태를 반환한다.
	 * <p>
	 * 알 수 없는 상태 코드는 {@link HSPLaunchingState#HSP_LAUNCHINGSTATE_ACCESS_DENIED} 로 반환한다.
	 */
	public HSPLaunchingState getLaunchingState() {
		int state = LncInfoManager.getState();
		Log.i(TAG, "getLaunchingState() " + state);

		
		// Matches on the launching code, not the result code. Any code without a branch falls
		// through to ACCESS_DENIED, including the code of a newly added constant, so each new
		// state needs its own branch here.
		if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_OK.getCode())						
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_OK;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL.getCode())	
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL.getCode())	
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED;
		else if(state == HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR.getCode())
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR;
		else
			return HSPLaunchingState.HSP_LAUNCHINGSTATE_ACCESS_DENIED;
	}
	
	/**
	 * 게임 랭킹의 최대 값을 가져옴
	 */
	public int getMaxRankingSize() {
		Log.i(TAG, "getMaxRankingSize()");
	    return LncInfoManager.getMaxRankingSize();
	}
	
	/**
	 * 게임 서버 주소, 게임의 상태 및 기타 정보를 가져올 수 있다.
	 * <p>
	 * 미리 정의된 Key 값을 사용하여 서비스 속성 정보를 가져올 수 있다.
	 * @param serverName	serverName 열거형
	 * @return	정상적으로 서비스 속성 정보를 가져오면 서비스 속성 값을 나타내는 문자열 값을 반환하고 아니면 null을 반환한다.
	 * @see	HSPServerName
	 */
	public String getServerAddress(HSPServerName serverName) {
	    // A null serverName throws here, before the map is read.
	    Log.i(TAG, "getServerAddress(serverName=" + serverName.getName() + ")");
	    Map<String, Object> serverInfo = LncInfoManager.getServerInfoMap();
	    
		if(serverInfo != null) {
			// Null when the map is missing or lacks the key. A value that is not a String throws
			// ClassCastException.
			return (String) serverInfo.get(serverName.getName());
		}
		return null;
	}
	
	/**
	 * 게임에서 정의한 서비스 속성 정보들을 확인한다.
	 * 
	 * @return  정상적으로 서비스 속성 정보를 가져오면 서비스 속성 값들을 반환하고 아니면 null을 반환한다.
	 */
	public Map<String, Object> getServicePropertiesMap() {
		Log.i(TAG, "getServicePropertiesMap()");
		return LncInfoManager.getLaunchingInfoMap();
	}
	
	/**
	 * 게임에서 정의한 서비스 속성 정보들을 가져온다.
	 * @param key	HSPServiceProperties 에서 지원하는 key 정보
	 * @return		정상적으로 서비스 속성 정보를 가져오면 서비스 속성 값을 나타내는 Object 값을 반환하고 아니면 null을 반환한다.
	 */
	public Object getValue(String key) {
		Log.i(TAG, "getValue(key="+ key +")");
		// Fetched from LncInfoManager on every call; this object keeps no copy.
		Map<String, Object> servicemap = getServicePropertiesMap();
		if(servicemap != null) {
			return servicemap.get(key);
		}
		return null;
	}
	
	/**
	 * HSP에서 사용하는 웹 URL을 지정된 키 정보로 가져온다.
	 * @param webName	웹 URL에 해당하는 HSPWebName 열거형
	 * @return	정상적으로 URL을 가져오면 URL을 문자열로 반환하고 아니면 Null을 반환한다.
	 */
	public String getWebURL(HSPWebName webName) {
		Log.i(TAG, "getWebURL(webName="+webName.getName()+")");
		// Same lookup as getValue, so a missing map or key gives null, and a value that is not a
		// String throws ClassCastException.
		return (String)getValue(webName.getName());
	}
	
	/**
	 * 플랫폼에서 게임 정보를 가져온다.
	 * <p>
	 * @param callback			서버에서 수신된 정보를 전달하기 위한 인터페이스
	 */

	public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
		Log.i(TAG, "loadServiceProperties()");
		HSPLaunchingService.loadLaunchingInfo(new HSPUiResHandler() {
			@Override
			public void onReceive(Object object, HSPResult result, byte[] content) {
				// A null callback is allowed. Only the result is passed on; the received content
				// is dropped.
				if(callback != null) {
					callback.onServicePropertiesLoad(result);
				}
			}
		});
		
	}
}
