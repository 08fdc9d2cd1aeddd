/*
 * Static bridge between native game code and the HSP platform SDK, covering initialization, login,
 * account mapping, transfer keys, maintenance checks, push messages and purchases. Synchronous
 * getters read state straight from the HSPCore singleton and return 0, null, an empty string or
 * false when no core exists yet. Asynchronous requests take a JavaNativeListener and report their
 * outcome through onSuccess or onFailure from inside the SDK callback. initHSPCore must run before
 * the others can reach the SDK. Two static fields hold the last mapping member number and the last
 * transfer key; callbacks fill them and plain getters read them afterwards.
 */
package com.garnevo.marveltsumtsum;

import android.util.Log;
import android.widget.Toast;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.HSPPaymentProductInfo;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public class HspJniUtil {

	/**
	 * Holds the member number reported by a failed Google mapping, but only for the one failure
	 * code checked in mapping. It is reset to 0 at the start of every mapping request and read
	 * through getMappingMemberNo.
	 */
	private static long _mappingMemberno = 0l;
	/**
	 * Holds the key from the last requestTransferKey callback, stored even when that request
	 * fails. requestTransferKey and transferAccount both clear it before issuing their calls.
	 */
	private static String _transfreKey = null;
	
	
	
	/**
	 * Returns the ordinal of the current login type enum, or 0 when there is no core. So 0 cannot
	 * distinguish a missing core from the enum's first constant.
	 */
	public static int getLoginType(){
		HSPCore core = HSPCore.getInstance();
		if(core == null){
			return 0;
		}else{
			return core.loginType().ordinal();
		}
	}

	 public static long getMappingMemberNo(){
		 return _mappingMemberno;
	 }



	public static long getMemberNo() {
		 HSPCore core = HSPCore.getInstance();
		 if(core == null){
			 return 0l;
		 }else{
			 return core.getMemberNo();
		 }
	}
	 public static String getTicket(){
		 HSPCore core = HSPCore.getInstance();
		 if(core == null){
			 return null;
		 }else{
			 return core.getTicket();
		 }

	 }


	/**
	 * Never returns null: both a missing core and a null access token give an empty string,
	 * whereas getTicket returns null without a core.
	 */
	public static String getToken(){
		HSPCore core = HSPCore.getInstance();
        if (core == null) {
            return "";
        }else{
            String rtnToken = core.getOAuthAccessToken();
            return (rtnToken != null)? rtnToken : "";
        }
    }

	public static String getTransferKey() {
		return _transfreKey;
	}

	/**
	 * Creates the SDK singleton with the current activity only on the first call. Later calls keep
	 * the first game number, version and client ID and ignore the new ones.
	 */
	public static void initHSPCore(String clientID, int gameNo, String clientVersion){
	    if (HSPCore.getInstance() == null) {
	    	HSPCore.createInstance(AppActivity.getActivity(), gameNo, clientVersion, clientID);
	    	HSPCore.getInstance();
	    }
	  }


	/**
	 * Sets the launching zone on the configuration bound to the current activity, and does not
	 * require the core to exist.
	 */
	public static void initLaunchingZone(String arg){
		HSPConfiguration.getInstance(AppActivity.getActivity()).setLaunchingZone(arg);
	}

	/**
	 * True only for a Google login; a guest login or a missing core gives false.
	 */
	public static boolean isIDPLogin() {
		HSPCore core = HSPCore.getInstance();
 	    if (core != null && core.loginType() == HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE) {
 	    	return true;
 	    }
		return false;
	 }

	public static boolean isInitState() {
		HSPCore core = HSPCore.getInstance();
 	    if (core != null && core.getState() == HSPState.HSP_STATE_INIT) {
 	    	return true;
 	    }
		return false;
	 }

	public static boolean isLogin() {
	    HSPCore core = HSPCore.getInstance();
		if (core != null && core.getState() == HSPState.HSP_STATE_ONLINE) {
			 return true;
		 }
		 return false;
	 }

	/**
	 * Only the unavailable state counts as failure. Init or online give false, and a missing core
	 * is logged and also gives false.
	 */
	public static boolean isLoginFailure() {
	    HSPCore core = HSPCore.getInstance();
	    boolean ret = false;
	    if(core == null){
	    	Log.d("HSP LOG","core null");
	    }else{
	    	if (core.getState() == HSPState.HSP_STATE_UNAVAILABLE) {
				ret = true;
			}
	    }
		return ret;
	 }

	/**
	 * Reads cached properties without a network call. Returns true only for the three inspection
	 * launching states, and false when there is no core or no properties map has been loaded yet;
	 * isMaintenanceRequest refreshes that cache.
	 */
	public static boolean isMaintenance(){
		HSPCore core = HSPCore.getInstance();
		if (core != null){
			HSPServiceProperties props = core.getServiceProperties();
			if(props.getServicePropertiesMap() != null) {
				HSPServiceProperties.HSPLaunchingState state = props.getLaunchingState();
				switch (state) {
				case HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION:
				case HSP_LAUNCHINGSTATE_GAME_INSPECTION:
				case HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION:
					return true;
	            default:
				    break;
	            }
       }
	}
	return false;
 }


	/**
	 * Reloads service properties asynchronously and reports only whether the load worked, after
	 * which the native side can call isMaintenance to read the state. The core must already exist.
	 */
	public static void isMaintenanceRequest(final JavaNativeListener listener){
		HSPCore.getInstance().getServiceProperties().loadServiceProperties(
				new HSPServiceProperties.HSPLoadServicePropertiesCB(){
					@Override
					public void onServicePropertiesLoad(HSPResult result) {
						if (result.isSuccess()) {
							listener.onSuccess();
						}else{
							listener.onFailure(result.getCode());
						}
					}
				});
	}

	/**
	 * Returns true for every code except the three listed. For example, 524296 gives false and 0
	 * gives true.
	 */
	public static boolean isStoreErrorToTitle(int code){
		 boolean ret = true;
		 switch (code) {
		    case 524296:
		    case 524310:
		    case 524308:
		    	ret = false;
		    	break;
		 }
		 return ret;
	}

	/**
	 * Login Auto
	 *
	 * @param listener
	 */
	public static void loginAuto(final JavaNativeListener listener) {
		// Logs in without naming a provider (the false argument). On failure, two codes retry as a
		// guest login and one as a Google login with the same listener, so the native side gets
		// its result from the retry. With no core it returns without calling the listener.
		Log.d("HSP LOG","start loginAuto");
		HSPCore core = HSPCore.getInstance();

		if (core == null) {
			return;
		}else{
			core.login(core.getGameActivity(), false, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult result, boolean isFirst) {

				    if(result.isSuccess()){
				    	Log.d("HSP LOG","loginAuto success");
				    	// A Google login also calls GameJniUtil.connect before success is
				    	// reported.
				    	if(HSPCore.getInstance().loginType() == HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE){
				    		GameJniUtil.connect();
				        }
				    	listener.onSuccess();
				    }
				    else{
				        Log.d("HSP LOG","loginAuto error:"+result.getCode());
				        if(result.getCode() == 65537 || result.getCode() == 4105){

				        		HspJniUtil.loginGuest(listener);
				        }else if(result.getCode() == 73735){
				        	HspJniUtil.loginGoogle(listener);
				        }
				        else{
				        	// Every other failure code goes straight to the native side with no
				        	// retry.
				        	listener.onFailure(result.getCode());
				        }
				    }
				}
			});
		}
	}

	/*
	 * IDP Login
	 */
	public static void loginGoogle(final JavaNativeListener listener) {
		Log.d("HSP LOG","start loginGoogle");
		HSPCore core = HSPCore.getInstance();
		if (core == null) {
			return;
		}else
		{
			// Forces Google as the provider. On failure, the code and domain are logged before the
			// code is passed on.
			core.login(core.getGameActivity(), HSPOAuthProvider.GOOGLE, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult result, boolean isFirst) {
					if(result.isSuccess()){
				    	Log.d("HSP LOG","loginGameIDP success");
				    	listener.onSuccess();
				    }
				    else{
				    	Log.d("HSP LOG","loginGameIDP error : " + result);
						Log.d("HSP LOG","Detail Error code = " + result.getCode()
								+ " domain=" + result.getDomain());
						listener.onFailure(result.getCode());
				    }
				}
			});
		}
	}

	/**
	 * Guest Login
	 *
	 * @param listener
	 */
	public static void loginGuest(final JavaNativeListener listener) {
		Log.d("HSP LOG","start loginGuest");
		HSPCore core = HSPCore.getInstance();
		if (core == null) {
			return;
		}else{
			core.login(core.getGameActivity(), HSPOAuthProvider.GUEST, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult result, boolean isFirst) {
					if(result.isSuccess()){
				    	Log.d("HSP LOG","loginGuset success");
				    	listener.onSuccess();
				    }
				    else{
				    	Log.d("HSP LOG","loginGuset error");
				    	listener.onFailure(result.getCode());
				    }

				}
			});
		}

	}

	/**
	 * The logout result is ignored and no listener is notified.
	 */
	public static void logout() {
		Log.d("HSP LOG","logout");
		HSPCore core = HSPCore.getInstance();

		if (core != null) {
			core.logout(new HSPCore.HSPLogoutCB(){
				@Override
				public void onLogout(HSPResult result) {
				}
			});
		}
	}
	/**
	 * Requests mapping of the current account to Google without overwriting an existing mapping.
	 * The member number is cleared first so a value from an earlier attempt cannot be read. On the
	 * one failure code checked below, it is set to the callback's member number before onFailure
	 * posts the code, so getMappingMemberNo returns it when native code handles the failure. With
	 * no core, only a log line is written.
	 */
	public static void mapping(final JavaNativeListener listener){
		Log.d("HSP LOG","start mapping");
	    HSPCore core = HSPCore.getInstance();
        _mappingMemberno = 0l;

        if (core != null){
	         Boolean overwrite = false;
	         HSPCore.getInstance().requestMappingToAccount(HSPMappingType.GOOGLE, overwrite, new HSPCore.HSPReMappingAndMemberNoCB() {
			@Override
			public void onIdpIDMap(HSPResult result, long memberno) {
				 if (result.isSuccess()) {
					 // On success a long toast is shown on the game activity before the listener
					 // is told.
					 Toast.makeText(HSPCore.getInstance().getGameActivity(), "Remapping Success", Toast.LENGTH_LONG).show();
					 listener.onSuccess();
				 }else{
					 Log.d("", "HSP Remapping Failed - error = " + result);
					if(result.getCode() == 1310829){
						_mappingMemberno = memberno;
					}
					listener.onFailure(result.getCode());
					Log.d("", "Detail Error code = " + result.getCode() +
							", domain = " + result.getDomain() + ", detail = " + result.getDetail());
				 }
				 Log.d("", "END - HSPRequestMappingToAccountCB ");
			}
		});
		}else{
			Log.d("", "HSPCore.getInstance() is NULL");
		}
	}

	/* Remapping*/
	public static void mappingOverWrite(final JavaNativeListener listener){
		// Same request with overwrite set to true. It clears the stored member number but never
		// sets it, so getMappingMemberNo reads 0 afterwards.
		Log.d("HSP LOG","start mappingOverWrite");
	    HSPCore core = HSPCore.getInstance();
	    _mappingMemberno = 0l;

        if (core != null){
		     Boolean overwrite = true;
		     HSPCore.getInstance().requestMappingToAccount(HSPMappingType.GOOGLE, overwrite, new HSPCore.HSPReMappingAndMemberNoCB() {
				@Override
				public void onIdpIDMap(HSPResult result, long memberNo) {
					 if (result.isSuccess()) {
						 Toast.makeText(HSPCore.getInstance().getGameActivity(), "RemappingOverWrite Success", Toast.LENGTH_LONG).show();
						 listener.onSuccess();
					 }else{
						 Log.d("", "HSP RemappingOverWrite Failed - error = " + result);
						listener.onFailure(result.getCode());
						Log.d("", "Detail Error code = " + result.getCode() +
								", domain = " + result.getDomain() + ", detail = " + result.getDetail());
					 }
					 Log.d("", "END - HSPRequestMappingToAccountCB ");
				}
			});
	    }else{
			Log.d("", "HSPCore.getInstance() is NULL");
		}
	 }

	/**
	 * openWebView
	 *
	 * @param url
	 */
	public static void openWebView(String url) {

		// Opens the SDK web view screen with the URL passed as its weburl parameter; this path
		// does not check that a core exists.
		HSPUiUri uiUri = HSPUiFactory.getUiUri("webview");
        uiUri.setParameter("weburl", url);
        HSPUiLauncher.getInstance().launch(uiUri);
	}



	/**
	 * Purchase
	 *
	 * @param listener
	 * @return boolean
	 */
	public static boolean purchase(String sku, final JavaNativeListener listener) {
		// Returns false when there is no core; otherwise it returns what HSPPayment.purchase
		// returns. The purchase outcome itself reaches the listener through PurchaseCBImpl.
		HSPCore core = HSPCore.getInstance();
       	boolean ret = true;
      	if (core == null) {
      		Log.d("HSP LOG", "purchase:core null");
      		ret = false;
      	}
      	else {
      		Log.d("purchase","purchase:" + sku);
      		ret = HSPPayment.purchase(core.getGameActivity(), sku, new PurchaseCBImpl(listener));
      	}

      	return ret;
	}



	/**
	 * HSPCore 引き継ぎキーを取得
	 *
	 * @param listener
	 */
	public static void requestTransferKey(final JavaNativeListener listener) {

	    // Cleared before the request so getTransferKey returns null while it is pending.
	    _transfreKey = null;

		HSPCore.getInstance().getTransferkey(new HSPCore.HSPTransferkeyCB() {
			@Override
			public void onTransferkeyResult(HSPResult result,String transferkey) {
				// Stored before the success check, so a failed request still leaves whatever key
				// the callback passed.
				_transfreKey = transferkey;
				if(result.isSuccess()){
			    	Log.d("transferkey","success");
					listener.onSuccess();
			    }else{
			    	Log.d("transferkey","failed");
					listener.onFailure(result.getCode());
			    }
			}
		});

	}


	/**
	 * Resume Login
	 *
	 * @param listener
	 */
	public static void resumeLogin(final JavaNativeListener listener) {
		Log.d("HSP LOG","start resumeLogin");
		HSPCore core = HSPCore.getInstance();
		if (core == null) {
			return;
		}else{
			core.login(core.getGameActivity(), false, new HSPCore.HSPLoginCB() {
				@Override
				public void onLogin(HSPResult result, boolean isFirst) {
				    if(result.isSuccess()){
				    	Log.d("HSP LOG","resumeLogin success");
				    	if(HSPCore.getInstance().loginType() == HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE){
				    		GameJniUtil.connect();
				        }
				    	listener.onSuccess();
				    }
				    else{
				        Log.d("HSP LOG","resumeLogin error:"+result.getCode());
				        listener.onFailure(result.getCode());
				    }
				}
			});
		}
	}

  /**
   * Sends a push to one member with an empty parameter map. Every failure reports code 0 rather
   * than the SDK code.
   */
  public static void sendPushNotification(long memberNo, String message, final JavaNativeListener listener) {

    Map<String, String> messageParams = new LinkedHashMap<String, String>();

    HSPMessage.sendPushNotification(memberNo, message, messageParams,
      new HSPMessage.HSPSendPushNotificationCB() {
          @Override
          public void onPushNotificationSend(HSPResult result) {
            if (result.isSuccess()) {
            	listener.onSuccess();
            } else {
            	listener.onFailure(0);
            }
          }
     });
  }


	public static void transferAccount(String inputKey, final JavaNativeListener listener) {

	    // Clears the stored key. The transfer itself uses inputKey, and the key given to this
	    // callback is not stored.
	    _transfreKey = null;

		HSPCore.getInstance().transferAccount(new HSPCore.HSPTransferkeyCB() {
			public void onTransferkeyResult(HSPResult result, String transferkey) {
			    if(result.isSuccess()){
			    	Log.d("transferkey success","success");
					listener.onSuccess();
			    }else{
			    	// One code gets an extra explanatory log line, but every failure still passes
			    	// its code on.
			    	if(result.getCode() == 2162691){
			    		//ErrorMessage
			    		Log.d("transferkey failure","引き継ぎコードが無効になりました。再度発行して下さい。");
			    	}

			    	Log.d("transferkey failure","code=" + result.getCode());
					listener.onFailure(result.getCode());
			    }
			}
		}, inputKey);


	}

	/**
	 *
	 * PaymentProductsData
	 *
	 * @param listener
	 */
	public static void updatePaymentProductsData(final JavaNativeListener listener) {
		// Requests product infos from the payment SDK and hands them to native code as five
		// parallel arrays of equal length, where index i describes one product. Native code is
		// updated before onSuccess is called.
		Log.d("HSP LOG","receivePaymentProductsData");

		HSPPayment.requestProductInfos(new HSPPayment.ProductInfosCB() {
			@Override
			public void onProductInfos(List<HSPPaymentProductInfo> pProductInfo, HSPResult pResult) {

				String[] purchaseSkus = new String[pProductInfo.size()];
				String[] purchaseSkuNames = new String[pProductInfo.size()];
				String[] purchaseSkuCurrency = new String[pProductInfo.size()];
				String[] purchaseSkuPrices = new String[pProductInfo.size()];
				String[] purchaseSkuPriceStrings = new String[pProductInfo.size()];
				if (pResult.isSuccess()) {

					for(int i=0; i < pProductInfo.size(); i++){
						HSPPaymentProductInfo productInfo = pProductInfo.get(i);
						purchaseSkus[i] = productInfo.getProductID();
						purchaseSkuNames[i] = productInfo.getProductName();
						purchaseSkuCurrency[i] = productInfo.getCurrency();
						// The price is cast to int, dropping any fraction: 120.0 becomes "120" and
						// 0.99 becomes "0". The same text fills both the amount and the
						// price-string arrays.
						purchaseSkuPrices[i] = String.valueOf((int)productInfo.getPrice());
						purchaseSkuPriceStrings[i] = String.valueOf((int)productInfo.getPrice());

					Log.d("HspJniUtil", "productInfo toString : " + productInfo.toString());
					Log.d("HspJniUtil", "ProductID : " + productInfo.getProductID());
					Log.d("HspJniUtil", "ProductName : " + productInfo.getProductName());
					Log.d("HspJniUtil", "Currency : " + productInfo.getCurrency());
					Log.d("HspJniUtil", "Price : " +purchaseSkuPrices[i]);
					Log.d("HspJniUtil", "priceStr : " +purchaseSkuPriceStrings[i]);
					}

					// The summary log line reads indexes 0 to 2, so it runs only when at least
					// three prices exist.
					if (purchaseSkuPrices.length >= 3) {
						Log.d("HspJniUtil", "Price : " +purchaseSkuPrices[0] + " " + purchaseSkuPrices[1] + " " + purchaseSkuPrices[2]);
					}

					UpdatePaymentProduct(purchaseSkus, purchaseSkuNames, purchaseSkuCurrency, purchaseSkuPrices, purchaseSkuPriceStrings);
					listener.onSuccess();
				} else {
					Log.e("HspJniUtil", "requestProductInfos fail : " + pResult);
					listener.onFailure(pResult.getCode());
				}
			}
		});
	}

	/**
	 * Takes a comma-separated SKU list. Splitting with limit -1 keeps trailing empty fields, and
	 * the loop then drops every empty one, so "a,,b," yields [a, b].
	 */
	public static void updatePaymentProductsDataInfo(String infos, final JavaNativeListener listener)
	{
		List<String> skuInfos = new ArrayList<String>();
		String str[] = infos.split(",",-1);
		for(int i=0;i<str.length;i++){
			if(!str[i].isEmpty()){
				skuInfos.add(str[i]);
			}
		}

		Log.d("HspJniUtil", "updatePaymentProductsDataInfo : " + skuInfos.size());
		HSPPayment.requestGoogleIabProductInfos(skuInfos, new GooglePlayPurchase.GoogleProductInfoCB(){

			@Override
			public void onProductInfos(List<SkuDetails> skuDetails) {

				// A null list and an empty list both report failure with code 0. Native code is
				// updated only when at least one SKU came back.
				if(skuDetails == null){
					listener.onFailure(0);
				}
				else{
					StringBuilder strList = new StringBuilder();

					String[] pidList = new String[skuDetails.size()];
					String[] nameList = new String[skuDetails.size()];
					String[] priceCurrencyCodeList = new String[skuDetails.size()];
					String[] priceAmountList = new String[skuDetails.size()];
					String[] priceList = new String[skuDetails.size()];

					int i=0;
					for(SkuDetails item: skuDetails){
						pidList[i] = item.getSku();
						// No product name is taken from SkuDetails here, so the SKU id fills the
						// name array as well.
						nameList[i] = item.getSku();
						priceCurrencyCodeList[i] = item.getCurrencyCode();
						// Micro units are divided by 1,000,000 with integer division: "1200000000"
						// gives "1200" and "990000" gives "0". A non-numeric value throws
						// NumberFormatException.
						priceAmountList[i] = String.valueOf(Long.parseLong(item.getPriceAmountMicro()) / 1000000L);
						priceList[i] = item.getPrice();

						Log.d("HspJniUtil", "ProductID : " + pidList[i]);
						Log.d("HspJniUtil", "ProductName : " + nameList[i]);
						Log.d("HspJniUtil", "Currency : " + priceCurrencyCodeList[i]);
						Log.d("HspJniUtil", "Price : " + priceAmountList[i]);
						Log.d("HspJniUtil", "PriceString : " + priceList[i]);
						i++;
					}
					if(skuDetails.size() > 0){
						UpdatePaymentProduct(pidList, nameList, priceCurrencyCodeList, priceAmountList, priceList);
						listener.onSuccess();
					}
					else{
						listener.onFailure(0);
					}
				}
			}

		});
	}

	/**
	 * Native receiver for product data. All five arrays must share the same length and product
	 * order.
	 */
	public static native void UpdatePaymentProduct(String[] pSKUs,String[] pSKUNames,
			String[] priceCurrencyCodeList,String[] priceAmountList,String[] priceList);

}
