package com.ixrorio.hsp;

/**
 * 계정 통합을 위한 통합 ID 매핑 시 통합 대상 계정 서비스 사업자 종류를 나타내는 enum 속성
 */
public enum HSPMappingType {

	/**
	 * 통합아이디
	 */
	ID("id"),

	/**
	 * 한게임
	 */
	IXRORIO("ixrorio"),

	/**
	 * 이메일
	 */
	TOAST("email"),

	/**
	 * 밴드
	 */
	BAND("band"),

	/**
	 * 페이스북
	 */
	FACEBOOK("facebook"),

	/**
	 * 구글
	 */
	GOOGLE("google"),

	/**
	 * 네이버
	 */
	NAVER("naver"),

	/**
	 * 트위터
	 */
	TWITTER("twitter"),

	/**
	 * 라인
	 */
	LINE("line"),

	/**
	 * 카카오
	 */
	KAKAO2("kakao_v2"),
	
	/**
	 * payco
	 */
	PAYCO("payco"),

	/**
	 * weixin
	 */
	WEIXIN("weixin");
	
	/**
	 * 매핑 타입 이름을 반환한다.
	 * 
	 * @return	매핑 타입 이름을 반환
	 */
	public String getName() {
		// Returns the value sent to the server, which can differ from the constant name: TOAST
		// gives email and KAKAO2 gives kakao_v2.
		return mName;
	}
	
	HSPMappingType(String name) {
		mName = name;
	}
	String mName;
}
