/*
 * Bridges Google Play mediation banner and interstitial requests to the AdMarvel SDK. A request
 * method saves the context, size, request and extras in fields and initializes the SDK the first
 * time it gets an Activity. Then either loadAd (banners and native ads) or an inline path
 * (interstitials) parses the JSON server parameter and builds targeting with buildTargetingParams.
 * The internal listeners receive the SDK callbacks together with a reference back to this adapter.
 * A failed banner can therefore bump serverIndex and call loadAd again with the next site id. The
 * fields hold the state that must survive between the first request and such retries, and the
 * lifecycle calls act on whichever banner or native ad is current.
 */
package com.pririlix.android.googleplayadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.util.Logging;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom event adapter that implements CustomEventBanner and
 * CustomEventInterstitial to serve AdMarvel banner, native and
 * interstitial ads through the Google Play mobile ads SDK.
 * 
 * The server parameter is a JSON object holding the publisher id ("pid")
 * and site ids ("sid", "sid2", ...), with optional ad types and
 * targeting parameters for each site id.
 *  */

public class PririLixGooglePlayAdapter implements CustomEventBanner, CustomEventInterstitial {
	/**
	 * The current banner. loadAd destroys and replaces it on each banner load, and the lifecycle
	 * methods pause, resume and destroy it.
	 */
	private AdMarvelView bannerView;
	private AdMarvelInterstitialAds interstitialAds;
	private Context context;
	/**
	 * Saved by requestBannerAd so that retries through loadAd reuse the same size, request and
	 * extras.
	 */
	private AdSize adSize;
	private MediationAdRequest adRequest;
	private Bundle extras;
	
	/**
	 * Together with ad, this must be non-null before showInterstitial displays anything. Neither
	 * field is assigned in this class.
	 */
	AdMarvelUtils.SDKAdNetwork adNetwork = null;
	public AdMarvelAd ad;
	AdMarvelNativeAd nativeAd;
	String serverParameter = null;
	/**
	 * A weak reference to the banner listener. If the listener has been collected, loadAd requests
	 * nothing and reports nothing.
	 */
	private WeakReference listenerRef = null;
	/**
	 * Selects the site id that loadAd uses. Index 0 means the keys sid, type and targetParams, and
	 * an index n of 2 or more means sidn, typen and targetParamsn. Index 1 is never used as a key
	 * suffix because it is bumped to 2.
	 */
	int serverIndex = -1;
	/**
	 * Static, so the AdMarvel SDK is initialized at most once per process. The flag stays false
	 * while requests arrive with non-Activity contexts.
	 */
	static boolean initialized = false;

	/**
	* Builds the targeting parameters for an ad request from the
	* "key:value|key:value" string, the mediation request and the extras.
	*/
	public Map buildTargetingParams(String targetParams, MediationAdRequest adRequest,Bundle extras) {
		// Sources are applied in this order: the custom string, then the mediation request, then
		// the extras. A later source overwrites an earlier value under the same key.
		Map targetParamsMap = new HashMap();
		// from custom parameter
		if(targetParams!=null && targetParams.length()>0) {
			String[] targetParamsArray = targetParams.split("\\|");
			if(targetParamsArray!=null && targetParamsArray.length>0) {
				for(int i=0;i<targetParamsArray.length;i++) {
					// Only pairs that split into exactly two non-empty parts are kept. For
					// example, "age:30|zip|a:b:c" keeps only age=30.
					String qsArray[] = targetParamsArray[i].split("\\:");
					if(qsArray!=null && qsArray.length == 2) {
						if(qsArray[0]!=null && qsArray[1]!=null && qsArray[0].length()>0 && qsArray[1].length()>0) {
							targetParamsMap.put(qsArray[0], qsArray[1]);
						}
					}
				}
			}
		}
		// from Google Play API
		if(adRequest!=null) {
			// Gender code 1 maps to m and 2 maps to f. Any other value adds no GENDER entry.
			if(adRequest.getGender() == 1) {
				targetParamsMap.put("GENDER", "m");
			} else if(adRequest.getGender() == 2) {
				targetParamsMap.put("GENDER", "f");
			}
			if(adRequest.getBirthday()!=null) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				targetParamsMap.put("DOB",
						simpleDateFormat.format(adRequest.getBirthday()));
			}

			// Keywords are joined with commas, so [sports, news] becomes sports,news.
			if(adRequest.getKeywords()!=null && adRequest.getKeywords().size() > 0) {
				StringBuilder kywds = new StringBuilder();
				Iterator<String> keywordsItr = adRequest.getKeywords()
						.iterator();
				while (keywordsItr.hasNext()) {
					if (kywds.length() > 0) {
						kywds.append(",");
					}
					kywds.append(keywordsItr.next());
				}
				targetParamsMap.put("KEYWORDS", kywds);
			}
			
			if(adRequest.getLocation() != null) {
				double latitude = adRequest.getLocation().getLatitude();
				double longitude = adRequest.getLocation().getLongitude();
				// Stored as "lat,lng", for example 40.5,-3.7.
				String latLng = String.valueOf(latitude) + "," + String.valueOf(longitude);
				targetParamsMap.put("GEOLOCATION", latLng);
			}
		}
		// from Google Play extras parameters
		if(extras!=null && extras.size()>0) {
			Iterator<String> extrasKeyItr = extras.keySet().iterator();
			while(extrasKeyItr.hasNext()) {
				String extraKey = extrasKeyItr.next();
				// Only String-valued extras are copied, and other value types are skipped.
				if(extras.get(extraKey) instanceof String) {
					targetParamsMap.put(extraKey, extras.get(extraKey));
				}
			}
		}
		
		Logging.log("PririLixGooglePlayAdapter: Generated Target Params - "+ targetParamsMap.toString());
		
		return targetParamsMap;
	}

	/**
	* Releases the banner and native ads.
	**/
	@Override
	public void onDestroy() {
		if (bannerView != null) {
			bannerView.destroy();
		} 
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		
	}

	/**
	* This method helps to request Ad for Google Play Banner request
	**/
	@Override
	public void requestBannerAd(Context context,
			CustomEventBannerListener listener, String serverParameter,
			AdSize adSize, MediationAdRequest adRequest, Bundle extras) {
		this.context = context;
		
		// The SDK needs an Activity to initialize. A non-Activity context skips initialization and
		// leaves the flag false, so a later Activity request can still do it.
		if(!initialized && context instanceof Activity) {
			Logging.log("PririLixGooglePlayAdapter: Initalizing AdMarvel SDK with Adapter Version - "+ AdapterVersion.version);
			AdMarvelUtils.initialize((Activity) context, new HashMap<AdMarvelUtils.SDKAdNetwork, String>());
			initialized = true;
		}
		this.adSize = adSize;
		this.adRequest = adRequest;
		this.extras = extras;
		this.serverParameter = serverParameter;
		this.listenerRef = new WeakReference(listener);
		
		// Each new banner request restarts at index 0, which uses the primary sid keys.
		serverIndex = -1;
		serverIndex++;
	
		loadAd(); // Ad request
	}
	
	/**
	* This method helps to request Ad for Google Play interstitial request
	**/
	@Override
	public void requestInterstitialAd(Context context,CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest adRequest, Bundle extras) {
		this.context = context;
		
		if(!initialized && context instanceof Activity) {
			Logging.log("PririLixGooglePlayAdapter: Initalizing AdMarvel SDK with Adapter Version - "+ AdapterVersion.version);
			AdMarvelUtils.initialize((Activity) context, new HashMap<AdMarvelUtils.SDKAdNetwork, String>());
			initialized = true;
		}
		
		try{
		
		PririLixInternalInterstitialListener internalInterstitialListener = new PririLixInternalInterstitialListener(listener, PririLixGooglePlayAdapter.this);
		// Interstitials read only pid, sid and targetParams, so no fallback site ids are tried
		// here.
		JSONObject data = new JSONObject(serverParameter);	
		String siteId = null;
		String publisherId = null;
		String targetParams = null;
		
		if(!data.isNull("pid") && !data.isNull("sid")) {
			publisherId = data.getString("pid");
			siteId = data.getString("sid");
		}
		
		// A missing or empty pid or sid is reported through the internal listener with error code
		// 201 instead of throwing.
		if(publisherId == null || publisherId.length() == 0 || siteId == null || siteId.length() == 0) {
			internalInterstitialListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, interstitialAds, 201, AdMarvelUtils.getErrorReason(201));
		} else {
			if(!data.isNull("targetParams")) {
				targetParams = data.getString("targetParams");
			}
			Map targetingParams = buildTargetingParams(targetParams, adRequest, extras);
			interstitialAds = new AdMarvelInterstitialAds(context,0, 0x726d6d, 0xff00, 0);
			interstitialAds.setListener(internalInterstitialListener);
			interstitialAds.setEnableClickRedirect(true);
			Logging.log("PririLixGooglePlayAdapter: Requesting Interstitial Ad");
			interstitialAds.requestNewInterstitialAd(context, targetingParams, publisherId, siteId);
		}
		} catch(Exception e) {
			e.printStackTrace();
			listener.onAdFailedToLoad(0);
		}
		
	}
	
	/**
	* Checks whether the server parameter has a site id for the given
	* index; index 1 is looked up as index 2.
	*/
	boolean hasSid(int serverIndex) {
		// Index 1 becomes 2 to match loadAd. For example, from serverIndex 0 the check hasSid(1)
		// looks for sid2.
		if(serverIndex == 1) {
			serverIndex++;
		}
		
		// Returns false when the server parameter is absent or is not valid JSON.
		if(this.serverParameter!=null) {
			try {
				JSONObject data = new JSONObject(this.serverParameter);
				if(!data.isNull(("sid" + serverIndex))) {
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	* Pauses the banner and native ads.
	*/
	@Override
	public void onPause() {
		// Pause and resume need the Activity, so with a non-Activity context neither ad is
		// touched. The same rule holds in onResume.
		if (context != null && context instanceof Activity) {
			if (bannerView != null) {
				bannerView.pause((Activity) context);
			}
			if (nativeAd != null) {
				nativeAd.pause((Activity) context);
			}
		}
		
	}

	/**
	* Resumes the banner and native ads.
	* */
	@Override
	public void onResume() {
		if (context != null && context instanceof Activity) {
			if (bannerView != null) {
				bannerView.resume((Activity) context);
			}
			if (nativeAd != null) {
				nativeAd.resume((Activity) context);
			}
		}
		
	}

	/**
	* Shows the loaded interstitial ad.
	*/
	@Override
	public void showInterstitial() {
		// Displays nothing unless the context is an Activity and both ad and adNetwork have been
		// set.
		if(this.context != null && (this.context instanceof Activity) && this.ad !=null && adNetwork!=null) {
			Logging.log("PririLixGooglePlayAdapter: Display Interstitial Ad");
			interstitialAds.displayInterstitial((Activity)this.context, adNetwork, this.ad);
		}
		
	}
	
	/**
	* Requests a banner or native ad for the current server index.
	*/
	void loadAd() {
		try{
			CustomEventBannerListener listener = null;
			// If the listener has been collected, the check below skips the whole request without
			// reporting anything.
			if (this.listenerRef != null) {
				listener = (CustomEventBannerListener) this.listenerRef.get();
			}
			
			if(listener!=null && this.serverParameter!= null && context!=null) {
				JSONObject data = new JSONObject(this.serverParameter);
				String publisherId = null;
				String siteId = null;
				String type = null;
				// pid is always read from the top level, whatever the index. Only sid, type and
				// targetParams change with serverIndex.
				if(!data.isNull("pid")) {
					publisherId = data.getString("pid");
				}
				
				String targetParams = null;
				
				// Stops index 1 from being used as a key suffix. After the first retry serverIndex
				// is 2, so the keys become sid2, type2 and targetParams2.
				if(serverIndex == 1) {
					serverIndex++;
				}
	
				if(this.serverIndex == 0) {
					if(!data.isNull("type")) {
						type = data.getString("type");
					}
					if(!data.isNull("sid")) {
						siteId = data.getString("sid");
					}
					if(!data.isNull("targetParams")) {
						targetParams = data.getString("targetParams");
					}
				} else {
					if(!data.isNull(("type"+this.serverIndex))) {
						type = data.getString("type"+this.serverIndex);
					}
					if(!data.isNull("sid"+this.serverIndex)) {
						siteId = data.getString("sid"+this.serverIndex);
					}
					if(!data.isNull("targetParams"+this.serverIndex)) {
						targetParams = data.getString("targetParams"+this.serverIndex);
					}
				}
				
				// A missing pid or a missing sid at this index reports error 1 to the Google
				// listener. No further site id is tried from this point.
				if(publisherId == null || publisherId.length() == 0 || siteId == null || siteId.length() == 0) {
					listener.onAdFailedToLoad(1);
				} else {
					Map targetingParams = buildTargetingParams(targetParams, this.adRequest, this.extras);
	
					// A type of native or saas, in any letter case, requests a native ad. Any
					// other type, or no type, requests a banner.
					if(type!=null && ("native".equalsIgnoreCase(type) || "saas".equalsIgnoreCase(type))) {
						// request native ad
						if("saas".equalsIgnoreCase(type)) {
							if(targetingParams!=null) {
								// saas adds ADC_SAAS_REQ=1 to the targeting sent with the native
								// request.
								targetingParams.put("ADC_SAAS_REQ", "1");
							} else {
								targetingParams = new HashMap();
								targetingParams.put("ADC_SAAS_REQ", "1");
							}
						}
						PririLixInternalNativeAdListener nativeAdListener = new PririLixInternalNativeAdListener(listener, PririLixGooglePlayAdapter.this, this.context);
						// The previous native ad is destroyed before the new one replaces it, so
						// the field holds one native ad at a time.
						if (nativeAd != null) {
							nativeAd.destroy();
						}
						AdMarvelNativeAd requestedNativeAd = new AdMarvelNativeAd();
						requestedNativeAd.setListener(nativeAdListener);
						AdMarvelNativeAd.RequestParameters.Builder builder = new AdMarvelNativeAd.RequestParameters.Builder();
						builder.context(context);
						builder.partnerId(publisherId);
						builder.siteId(siteId);
						builder.targetParams(targetingParams);
						Logging.log("PririLixGooglePlayAdapter: Requesting Native Ad");
						requestedNativeAd.loadAd(builder.build());
						nativeAd = requestedNativeAd;
	
					} else {
						// request banner ad
						PririLixInternalBannerListener internalBannerListener = new PririLixInternalBannerListener(listener, PririLixGooglePlayAdapter.this);
						// Each banner load destroys the previous view and builds a new one with a
						// new listener.
						if (bannerView != null) {
							bannerView.destroy();
						}
						bannerView = new AdMarvelView(context,com.admarvel.android.ads.AdSize.HEIGHT_AUTO);
						bannerView.setListener(internalBannerListener);
						bannerView.setEnableClickRedirect(true);
						// The view is laid out at the pixel width and height of the requested
						// Google AdSize.
						bannerView.setLayoutParams(new FrameLayout.LayoutParams(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context)));
						Logging.log("PririLixGooglePlayAdapter: Requesting Banner Ad");
						bannerView.requestNewAd(targetingParams,publisherId,siteId);
						
					}
				}
			}
		} catch(Exception exp) {
			// Errors such as bad JSON report code 0, but only while the listener is still
			// reachable.
			exp.printStackTrace();
			if (this.listenerRef != null && this.listenerRef.get() != null) {
				((CustomEventBannerListener) this.listenerRef.get()).onAdFailedToLoad(0);
			}
		}
	}
}
