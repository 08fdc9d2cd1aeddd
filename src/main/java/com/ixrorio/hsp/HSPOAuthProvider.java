package com.ixrorio.hsp;

/**
 * 한게임 SDK에서 지원되는 OAUTH 정보들 
 *
 * <p>
 * OAUTHAPI를 이용하여 HSPService를 통해 데이터를 사용할때 필요한 인터페이스.
 */
public enum HSPOAuthProvider {
	
	/**
	 *<b>값 : </b> twitter
	 */
	TWITTER("twitter"),		///< twitter
	
	/**
	 *<b>값 : </b> mixi
	 */
	MIXI("mixi"),
	
	/**
	 *<b>값 : </b> facebook
	 */
	FACEBOOK("facebook"),
	
	/**
	 *<b>값 : </b> google
	 */
	GOOGLE("google"),
	
	/**
	 *<b>값 : </b> ixrorio
	 */
	IXRORIO("ixrorio"),

	/**
	 *<b>값 : </b> naver
	 */
	NAVER("naver"),

	/**
	 *<b>값 : </b> line
	 */
	LINE("line"),

	/**
	 *<b>값 : </b> kakao
	 */
	KAKAO("kakao"),

	/**
	 *<b>값 : </b> kakao_v2
	 */
	KAKAO2("kakao_v2"),
	
	/**
	 *<b>값 : </b> gree
	 */
	GREE("gree"),

	/**
	 *<b>값 : </b> ixrorioEx
	 */
	IXRORIO_EX("ixrorioEx"),

	
	/**
	 *<b>값 : </b> poketroket
	 */
	POKETROKET("poketroket"),
	
	/**
	 *<b>값 : </b> hangamejp
	 */
	HANGAMEJP("hangamejp"),
	
	/**
	 *<b>값 : </b> hangamejp_email
	 */
	HANGAMEJP_EMAIL("hangamejp_email"),
	
	/**
	 *<b>값 : </b> neid
	 */
	NEID("neid"),
	
	/**
	 *<b>값 : </b> guest
	 */
	GUEST("guest"),

	/**
	 *<b>값 : </b> gsquare
	 */
	GSQUARE("gsquare"),
	
	/**
	 *<b>값 : </b> band
	 */
	BAND("band"),
	
	/**
	 *<b>값 : </b> payco
	 */
	PAYCO("payco"),

	/**
	 *<b>값 : </b> baidu
	 */
	BAIDU("baidu"),

	/**
	 *<b>값 : </b> 360
	 */
	_360("360"),

	/**
	 *<b>값 : </b> xiaomi
	 */
	MI("xiaomi"),

	/**
	 *<b>값 : </b> wan37
	 */
	_37("wan37"),

	/**
	 *<b>값 : </b> uc
	 */
	UC("uc"),

	/**
	 *<b>값 : </b> bilibili
	 */
	BILIBILI("bilibili"),

	/**
	 * <b>값 : </b> flyme
	 */
	FLYME("flyme"),

	/**
	 * <b>값 : </b> huawei
	 */
	HUAWEI("huawei"),

	/**
	 * <b>값 : </b> oppo
	 */
	OPPO("oppo"),

	/**
	 *<b>값 : </b> lenovo
	 */
	LENOVO("lenovo"),

	/**
	 *<b>값 : </b> anzhi
	 */
	ANZHI("anzhi"),

	/**
	 *<b>값 : </b> wandou
	 */
	WANDOU("wandou"),

	/**
	 *<b>값 : </b> dangle
	 */
	DANGLE("dangle"),

	/**
	 *<b>값 : </b> vivo
	 */
	VIVO("vivo"),

	/**
	 *<b>값 : </b> otaku
	 */
	OTAKU("otaku"),

	/**
	 *<b>값 : </b> otakuchannel
	 */
	OTAKU_CHANNEL("otakuchannel"),

	/**
	 *<b>값 : </b> weixin
	 */
	WEIXIN("weixin");

	/**
	 * provider 이름을 반환한다.
	 * 
	 * @return	provider 이름을 반환
	 */
	public String getName() {
		// Returns the provider string, not the constant name. MI gives xiaomi, _37 gives wan37 and
		// IXRORIO_EX gives ixrorioEx, so valueOf on a provider string does not find these
		// constants. Compare against this value instead.
		return mName;
	}
	
	/**
	 * Class 내부에서만 사용, Class 외부에서 인스턴스 생성 불가
	 * 
	 * @param name	provider 이름
	 */
	private HSPOAuthProvider(String name) {
		// _360 and _37 need the underscore because a Java identifier cannot start with a digit;
		// the digits survive only in the value.
		mName = name;
	}
	String mName;
}
