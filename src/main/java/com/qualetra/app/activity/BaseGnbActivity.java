/*
 * Hosts a web-driven shopping screen with native chrome around it: a top bar (GNB) with tabs, a
 * side drawer (LNB) that is either native or a web view, a floating bottom bar (FNB), two kinds of
 * search layer, an option selector and a popup-close button. onCreate creates the listener objects
 * first and then initView hands them to the views, so the listeners must exist before the views
 * are bound. Most clicks first run closeAllPopup and then openUrl, and openPage picks the target
 * screen from the shape of the URL. Back presses close the topmost open layer before the screen
 * itself closes. checkLoginState and handleWebToApp react to app-scheme URLs from the page and may
 * redirect, reload or return a result. Subclasses supply the page bridge (runJavaScript), the base
 * URL, reloads and tab hooks.
 */
package com.qualetra.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.shoplive.sdk.ShopLive;
import cloud.shoplive.sdk.ShopLivePlayerData;
import cloud.shoplive.sdk.ShopLivePlayerSystemBarColorData;

import com.beanpole.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.AppConfig;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.BarcodeHelper;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.BaseStackActivity;
import com.qualetra.app.MainActivity;
import com.qualetra.app.barcode.SearchBarcodeActivity;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.interfaces.ILinkClickListener;
import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.manager.BrandWishStore;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.fnb.FnbItem;
import com.qualetra.app.network.data.footer.FooterItem;
import com.qualetra.app.network.data.intro.Gnb;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.network.data.intro.MoreMenu;
import com.qualetra.app.network.data.lnb.BrandData;
import com.qualetra.app.network.data.lnb.LnbLinks;
import com.qualetra.app.network.data.popup.DspPopupList;
import com.qualetra.app.network.data.popup.PopupData;
import com.qualetra.app.network.data.search.AutoCompleteData;
import com.qualetra.app.network.data.search.SearchData;
import com.qualetra.app.network.data.search.SearchTabForApp;
import com.qualetra.app.push.SsfPushApi;
import com.qualetra.app.utils.AnalyticsTracker;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.utils.UrlUtils;
import com.qualetra.app.webview.util.WebConfig;
import com.qualetra.app.widgets.PopupCloseLayout;
import com.qualetra.app.widgets.fnb.FnbLayout;
import com.qualetra.app.widgets.fnb.FnbListener;
import com.qualetra.app.widgets.gnb.BannerLayout;
import com.qualetra.app.widgets.gnb.GnbLayout;
import com.qualetra.app.widgets.gnb.GnbListener;
import com.qualetra.app.widgets.gnb.SearchClickListener;
import com.qualetra.app.widgets.lnb.LnbLayout;
import com.qualetra.app.widgets.lnb.LnbListener;
import com.qualetra.app.widgets.lnbweb.LnbWebLayout;
import com.qualetra.app.widgets.search.AdSearchListener;
import com.qualetra.app.widgets.search.SearchLayout;
import com.qualetra.app.widgets.search.SearchListener;
import com.qualetra.app.widgets.selector.OptionSelectorLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseGnbActivity extends BaseStackActivity {
	protected static final String logTag = "BaseGnbActivity";
	//----------------------------------------
	protected RelativeLayout titleLayout;
	/**
	 * Chooses between the native LnbLayout and the web LnbWebLayout in every drawer operation.
	 * initView loads it from preferences, and changeLnbWebUrl switches it to true when it is given
	 * an empty URL.
	 */
	private boolean useNativeLnb;
	/**
	 * Holds the final URL after the brand and category parameters are appended, so the comparison
	 * sees exactly what would be loaded.
	 */
	private String lastLnbWebUrl;			// LnbWebView URL 변경시 실제 URL이 변경되었는지 체크해야 한다.
	//----------------------------------------
	public GnbLayout gnbLayout;
	protected FnbLayout fnbLayout;
	protected BannerLayout bannerLayout;
	protected SearchLayout searchLayout;
	public SearchClickListener searchClickListener;		// 검색창 레이아웃 버튼 클릭
	public SearchListener searchListener;				// 검색 실행 / 자동완성
	/**
	 * Receives ad search URLs; initGnbListener creates it and both the classic and the GNB search
	 * layers share it.
	 */
	public AdSearchListener adSearchListener;
	protected LnbLayout lnbLayout;
	protected LnbWebLayout lnbWebLayout;
	/**
	 * Native close button for a page popup; hidePopupClose hides it together with the GNB close
	 * button and shows the FNB again.
	 */
	protected PopupCloseLayout popupCloseLayout;
	protected OptionSelectorLayout optionSelectorLayout;
	/**
	 * Created in initFooterListener; it routes a footer link by the item's type code.
	 */
	protected IClickItemListener<FooterItem> footerListener;
	protected GeolocationPermissions.Callback geolocationCallback;
	protected String geolocationOrigin;
	// what 0, 1 : 홈 이동 또는 resultIntent 로 화면 종료, what 2 : 다음 처리시 홈으로 이동
	public final android.os.Handler shopLiveHandler = new android.os.Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Logger.e("shoplive", "shopLivePlaySSFLiveResponseHandler >> msg.what : " + msg.what);
			switch (msg.what) {
				case 0:
				case 1: {
					// Drops any queued messages, such as the delayed 1 posted by checkLoginState,
					// so one login result never navigates twice.
					removeCallbacksAndMessages(null);

					Logger.d("shoplive", "shouldGoHome : " + shouldGoHome);

					if(shouldGoHome) {
						PageNavigator.openHomePage(hostActivity, true);
					} else {
						Logger.d("shoplive", resultIntent == null ? "resultIntent NULL & return" : "resultIntent NOT NULL & closeActivity()");
						// resultIntent is set only by checkLoginState on the simple-auth screen;
						// without it the message does nothing.
						if(resultIntent == null) return;
						closeWithResult(resultIntent);
					}

					// Disarmed after use so that a later 0 or 1 closes normally again.
					shouldGoHome = false;
				}
				break;
				case 2: {
					shouldGoHome = true;
				}
				break;
				default:
					break;
			}
		}
	};
	/**
	 * When set, onSearch takes the brand and tab parameters from it instead of from this screen's
	 * brand fields.
	 */
	protected SearchTabForApp searchTab;
	/**
	 * Created only by showGnbSearchLayout. Once it is non-null, close clicks and autocomplete
	 * results go to it instead of to searchLayout.
	 */
	private SearchLayout gnbSearchLayout;		// GNB 에서 사용할 검색 레이아웃
	//----------------------------------------
	private GnbListener gnbListener;
	private LnbListener lnbListener;
	private FnbListener fnbListener;
	/**
	 * Receives the status value forwarded by GnbListener.onStatus.
	 */
	protected abstract void onGnbStatus(int status);
	//----------------------------------------
	private Intent resultIntent;
	/**
	 * Set by message 2 and cleared after the next 0 or 1 message is handled.
	 */
	private boolean shouldGoHome = false;
	/**
	 * Must run before initView, because initView passes fnbListener to fnbLayout.setListener and
	 * would otherwise pass null.
	 */
	private void initFnbListener() {
		Logger.d(logTag, "++ initFnbListener()");

		fnbListener = new FnbListener() {
			@Override
			public void onLoggingFunc(String logging) {
				Logger.d("++ onLoggingFunc() logging = " + logging);
				runJavaScript(logging);
			}

			@Override
			public void onScrollTop() {
				Logger.d(logTag, "++ onScrollTop()");
				BaseGnbActivity.this.onScrollTop();
			}

			@Override
			public void onFnbItemClick(FnbItem item) {
				// Passing false leaves the side drawer as it is and closes every other layer.
				closeAllPopup(false);
				if (item != null) {
					sendNClickLog(item.getNClickLoggingUrl(), item.getNClickLoggingParams());
				}
				if (fnbLayout != null) {
					fnbLayout.handleItemClick();
				}
			}

			@Override
			public void onLinkClick(String linkUrl) {
				Logger.d("++ onLinkClick() linkUrl = " + linkUrl);
				closeAllPopup(false);
				openUrl(linkUrl);
			}

			@Override
			public void onItemClick(@NonNull FnbItem fnbitem) {
				Logger.d("++ onItemClick() fnbitem");
				closeAllPopup(false);
				sendNClickLog(fnbitem.getNClickLoggingUrl(), fnbitem.getNClickLoggingParams());

				// When the web drawer is in use, brand-shop and category-tab items load their link
				// into the drawer and open it instead of navigating. If the link is empty,
				// changeLnbWebUrl switches to the native drawer, so openDrawerLayout then opens
				// the native one.
				if(!useNativeLnb && (fnbitem.getPopupCd().equals("brandshop") || fnbitem.getPopupCd().equals("ctgryTab")) ) {
					Logger.d(">> onItemClick() popupCd");
					changeLnbWebUrl(fnbitem.getOutptLinkUrl());
					openDrawerLayout();
				} else {
					Logger.d(">> onItemClick() openPage");
					openUrl(fnbitem.getOutptLinkUrl());
				}
			}

			@Override
			public void onHideQuickLink() {
				Logger.d(logTag, "++ onHideQuickLink()");
				if (fnbLayout != null) {
					fnbLayout.closeQuickLink(true);
				}
			}

			@Override
			public void onTalkClick() {
				Logger.d("++ onTalkClick()");
				closeAllPopup(false);
				openTalkScreen();
			}
		};
	}
	/**
	 * Type codes: 0 opens a non-full-screen web popup, 1 opens a page, 2 opens the external
	 * browser and 3 opens the dialer with the link; any other type is ignored after the layers are
	 * closed.
	 */
	private void initFooterListener() {
		Logger.d("++ initFooterListener()");
		footerListener = new IClickItemListener<FooterItem>() {
			@Override
			public void onClickItem(FooterItem item) {
				Logger.d("++ onClickItem()");
				if (item == null)
					return;

				// true also closes the side drawer before the footer target opens.
				closeAllPopup(true);
				switch (item.getType()) {
				case 0:
					Bundle bundle = new Bundle();
					bundle.putString("title", "");
					bundle.putString("url", item.getLinkUrl());
					bundle.putBoolean("key_full_screen", false);
					PageNavigator.openWebPopup(hostActivity, bundle);
					break;
				case 1:
					PageNavigator.openWebPage(hostActivity, item.getLinkUrl(), forceReload);
					break;
				case 2:
					PageNavigator.openWebExternal(hostActivity, item.getLinkUrl());
					break;
				case 3:
					PageNavigator.openDialScreen(hostActivity, item.getLinkUrl());
					break;
				default:
					break;
				}
			}
		};
	}
	//----------------------------------------
	private long lastBackPressTime = 0L;
	private Toast toast;
	//----------------------------------------
	public @NonNull String getBrandShopId() {
		return brandShopId != null ? brandShopId : "";
	}

	public @NonNull String getBrandShopNo() {
		return brandShopNo != null ? brandShopNo : "";
	}

	public @NonNull String getDspCategoryNo() {
		return dspCategoryNo != null ? dspCategoryNo : "";
	}
	//----------------------------------------
	protected void handleFileUploadInput(String inputName) {
	}

	public String getBrandName() {
		Logger.d("++ getBrandName()");
		// A brand name is reported only while a brand shop id is set; otherwise the result is
		// empty.
		return gnbLayout != null && !TextUtils.isEmpty(brandShopId) ? gnbLayout.getBrandName() : "";
	}
	//----------------------------------------
	public SearchLayout getGnbSearchLayout() {
		return gnbSearchLayout;
	}

	/**
	 * Binds the GNB search box view if the layout has one. A click runs the search button's
	 * logging script when the GNB data provides one, records an analytics click and opens the
	 * classic search layer with no keyword.
	 */
	public void bindGnbSearchButton () {
		View gnbSearchLayoutButton = findViewById(R.id.gnb_searchview);			// gnb searchLayout button
		if(gnbSearchLayoutButton != null) {
			gnbSearchLayoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(gnbLayout != null && gnbLayout.getGnbItem() != null && gnbLayout.getGnbItem().getSearchBtn() != null) {
						runJavaScript(gnbLayout.getGnbItem().getSearchBtn().getActionLoggingFunc());
					}
					AnalyticsTracker.event_atagClick(currentPageUrl,"GNB","search","");
					openSearch();
				}
			});
		}
	}
	//----------------------------------------
	protected void updateMyBrandState(String brandId, String myBrandYn) {
		// Only the exact value "Y" counts as set; null or any other value clears the brand.
		boolean isMyBrand = "Y".equals(myBrandYn);
		BrandWishStore.getInstance().setMyBrand(brandId, isMyBrand);
	}

	protected void updateWishListState(String godNo, String wishCnt, String wishYn) {
		// Same "Y" rule as updateMyBrandState; the count string is passed to the store unchanged.
		boolean isWish = "Y".equals(wishYn);
		BrandWishStore.getInstance().setWishList(godNo, wishCnt, isWish);
	}

	/**
	 * Looks up each optional widget and skips it when this layout does not contain it. Every layer
	 * starts hidden, and the listeners built in onCreate are attached here.
	 */
	protected void initView() {
		Logger.d("++ initView()");

		// 네이티브 LNB 사용 여부 셋팅
		loadLnbWebNativeUse();

		// lnbLayout
		lnbLayout = (LnbLayout) findViewById(R.id.lnbLayout);
		if (lnbLayout != null) {
			lnbLayout.setVisibility(View.GONE);
			lnbLayout.init(getSupportFragmentManager(), lnbTag, lnbListener);
		}
		// lnbWebLayout
		lnbWebLayout = (LnbWebLayout) findViewById(R.id.lnbWebLayout);
		if (lnbWebLayout != null) {
			// INVISIBLE rather than GONE keeps the web drawer in the layout pass while it is
			// closed.
			lnbWebLayout.setVisibility(View.INVISIBLE);
		}
		bannerLayout = (BannerLayout) findViewById(R.id.bannerLayout);
		if (bannerLayout != null) {
			bannerLayout.setListener(new ILinkClickListener() {
				@Override
				public void onLinkClick(String linkUrl) {
					Logger.d("++ onLinkClick()");
					closeAllPopup(true);
					openUrl(linkUrl);
				}
			});
		}
		// gnbLayout
		gnbLayout = (GnbLayout) findViewById(R.id.gnb_layout);
		if (gnbLayout != null) {
			// The tab layout is handed over before the more-menu listener is attached.
			gnbLayout.setTabLayout((TabLayout) findViewById(R.id.viewGnbTabLayout));
			initMoreMenu();
		}
		// titleLayout
		titleLayout = (RelativeLayout) findViewById(R.id.common_rl_title);
		// optionSelectorLayout
		optionSelectorLayout = (OptionSelectorLayout) findViewById(R.id.optionSelectorLayout);
		if (optionSelectorLayout != null) {
			optionSelectorLayout.setVisibility(View.GONE);
		}
		// searchLayout
		searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
		if (searchLayout != null) {
			searchLayout.setVisibility(View.GONE);
			// These listener fields are assigned in initGnbListener, which onCreate runs before
			// initView.
			searchLayout.setClickListener(searchClickListener);
			searchLayout.setSearchListener(searchListener);
			searchLayout.setAdSearchListener(adSearchListener);
		}
		// popupCloseLayout
		popupCloseLayout = (PopupCloseLayout) findViewById(R.id.popupCloseLayout);
		if (popupCloseLayout != null) {
			popupCloseLayout.setVisibility(View.GONE);
			popupCloseLayout.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Logger.d("++ onClick()");
					// Only the native close button is handled: the screen hides its own close
					// controls and tells the page through hidePopupClose().
					switch (view.getId()) {
					case R.id.btnNativePopupClose:
						hidePopupClose();
						runJavaScript("hidePopupClose()");
						break;
					}
				}
			});
		}
		// fnbLayout
		fnbLayout = (FnbLayout) findViewById(R.id.fnbLayout);
		if(fnbLayout != null) {
			fnbLayout.setListener(fnbListener);
			fnbLayout.setFragmentManager(getSupportFragmentManager());
		}
		Logger.e("TGOOD", "----------------------------------------");
		Logger.e("TGOOD", fnbLayout == null ? "xml 에 FnbLayout 없다." : "xml 에 FnbLayout 있다.");
		Logger.e("TGOOD", "----------------------------------------");
	}

	/**
	 * Hook with an empty default, called by refreshWishList after the page has been told about the
	 * change.
	 */
	protected void onWishListUpdated(String godNo, String wishCnt, boolean isWish) {
	}

	/**
	 * When true, a login success whose redirect is the home page keeps the user on this screen
	 * with reload flags set, instead of opening home.
	 */
	protected boolean isCustomGnbEnabled() {
		return false;
	}
	//----------------------------------------
	protected void applyCommonGnb(Gnb mainGnb) {
		Logger.d("++ makeCommonGnb()");
		if (gnbLayout != null) {
			gnbLayout.setGnbData(mainGnb, gnbListener);
		}
	}
	/**
	 * Selects the tab flagged selectedYn rather than tab 0. Example: tabs [A, B*, C] give index 1;
	 * if tab 2 is showing, tab 1 is selected and true is returned; if tab 1 already shows and
	 * isForceMove is false, nothing changes and false is returned. With no flagged tab the index
	 * equals the list size, getTabAt returns null and the result is false.
	 */
	protected boolean isMoveFirstTab(boolean isForceMove) {
		Logger.d("++ isMoveFirstTab() isForceMove = " + isForceMove);
		if (gnbLayout == null)
			return false;
		TabLayout tabLayout = gnbLayout.getTabLayout();
		if (tabLayout == null || tabLayout.getTabCount() == 0)
			return false;
		ArrayList<MainTabs> mainTabList = gnbLayout.getMainTabs();
		if (mainTabList == null)
			return false;
		int selectTabIndex = 0;
		for (MainTabs tabVo : mainTabList) {
			if (tabVo.isSelectedYn()) {
				break;
			}
			selectTabIndex++;
		}
		Logger.d("++ selectTabIndex = " + selectTabIndex);
		if (tabLayout.getSelectedTabPosition() != selectTabIndex || isForceMove) {
			TabLayout.Tab tab = tabLayout.getTabAt(selectTabIndex);
			if (tab != null) {
				tab.select();
				return true;
			}
		}
		return false;
	}
	//----------------------------------------
	public abstract void runJavaScript(String script);
	//----------------------------------------
	public void openUrl(String linkUrl) {
		openPage(false, linkUrl, null);
	}

	public void openUrlWithReferrer(String linkUrl, String referrer) {
		openPage(false, linkUrl, referrer);
	}

	/**
	 * Hides the keypad and resets the GNB search layer, then normalizes the URL and tries routes
	 * in a fixed order; the first match wins. A link to this screen's own page (never the home
	 * page) reloads in place through openBrandUrl. Otherwise the community, big-event (/i/ in the
	 * path), product detail (last segment "good") and simple-auth routes are tried, and the
	 * general page navigator is the fallback. The referrer defaults to currentPageUrl.
	 */
	protected void openPage(boolean clearStack, String linkUrl, String referer) {
		Logger.d("++ onOpenPage() linkUrl = " + linkUrl);
		AppUtils.hideSoftKeypad(hostActivity, getCurrentFocus());
		if (gnbLayout != null && gnbSearchLayout != null) {
			gnbSearchLayout.reset();
		}

		// Every URL test below uses the normalized form, so a relative and a full link are matched
		// the same way.
		linkUrl = AppUtils.makeHostUrl(linkUrl);

		if(!UrlUtils.isHomePageUrl(linkUrl) && isSameUrl(linkUrl)) {
			closeAllPopup(true);
		  	openBrandUrl(linkUrl);
		} else if(!TextUtils.isEmpty(linkUrl) && linkUrl.contains("/community")) {
			PageNavigator.openCommunityScreen(this.hostActivity, linkUrl, (referer == null ? currentPageUrl : referer));
		}else if(!TextUtils.isEmpty(linkUrl) && linkUrl.contains("/i/") && Uri.parse(linkUrl).getPath().contains("/i/")) {
			PageNavigator.openBigEventScreen(this.hostActivity, linkUrl, (referer == null ? currentPageUrl : referer));
		} else if(!TextUtils.isEmpty(linkUrl) && linkUrl.contains("good") && "good".equalsIgnoreCase(Uri.parse(linkUrl).getLastPathSegment())) {
			PageNavigator.openDetailScreen(this.hostActivity, linkUrl, (referer == null ? currentPageUrl : referer));
		} else if (UrlUtils.isSimpleAuthUrl(linkUrl, currentPageUrl)) {
			Logger.v("WEBURL", ">> BaseGNB OnOpenPage : Simple Login [" + linkUrl + "]");
			PageNavigator.openSimpleAuth(hostActivity, linkUrl, (referer == null ? currentPageUrl : referer), false);
		} else {
			PageNavigator.openPage(hostActivity, linkUrl, clearStack, forceReload, (referer == null ? currentPageUrl : referer));
		}
	}
	/**
	 * True when the link matches the base URL. It is also true when the base URL matches
	 * referrer and the link matches the current page. openPage then reloads through
	 * openBrandUrl instead of opening a new screen.
	 */
	protected boolean isSameUrl(String linkUrl) {
		Logger.d("ADSU", "++ isSameUrl() linkUrl = " + linkUrl);
		String baseUrl = getBaseUrl();
		if (UrlUtils.isSameHostPage(linkUrl, baseUrl)) {
			Logger.d("ADSU", "-- return true isSameHostPage - Reload");
			return true;
		}
		// referrer is an inherited field. This branch covers a screen opened from its own base
		// page whose link points back at the page it currently shows.
		if (UrlUtils.isSameHostPage(baseUrl, referrer) && UrlUtils.isSameHostPage(linkUrl, currentPageUrl)) {
			Logger.d("ADSU", "-- return true, IsSameHostPage URL - Reload");
			return true;
		}
		Logger.d("ADSU", "-- return false, not same url ");
		return false;
	}
	//----------------------------------------
	protected boolean checkLoginState(String currentUrl) {

		Logger.d("++ onCheckLoginState() url = " + currentUrl);
		if (TextUtils.isEmpty(currentUrl))
			return false;

		String redirectUrl = "";
		boolean isJoinSuccess = false;
		boolean isLoginSuccess = false;
		boolean isLogoutSucces = false;
		boolean isWithdraw = false;
		Logger.d("shoplive", "========================================");
		Logger.d("shoplive", "onCheckLoginState >> url : "+currentUrl);

		redirectUrl = UrlUtils.getHomePageUrl();

		if(currentUrl.startsWith("app://loginsuccess")
				|| currentUrl.startsWith("app://memberjoinsuccess")) {
			isLoginSuccess = currentUrl.startsWith("app://loginsuccess");
			isJoinSuccess = currentUrl.startsWith("app://memberjoinsuccess");

			String redirecturi = "";
			String targetUrl = "";
			String redirectKey = "redirecturi=";
			// The key cannot sit at index 0 because the URL starts with the app scheme. Everything
			// after it up to the end of the string is taken as the target, later parameters
			// included.
			int startIdx = currentUrl.indexOf(redirectKey);
			if(startIdx > 0){
				int endIdx = startIdx + redirectKey.length();
				String endUrl = currentUrl.substring(endIdx);
				if(endUrl.length() > 0) {
					targetUrl = endUrl;
					// Example: "/p?x=1&logoutYn=Y" becomes "/p?x=1", and "/p?logoutYn=Y&a=1"
					// becomes "/p?&a=1". Both replacements are regular expressions, hence the
					// escaped "?".
					if(targetUrl.contains("logoutYn=Y")) {
						final String deleteStr = "&" + "logoutYn=Y";
						targetUrl = targetUrl.replaceAll(deleteStr, "");

						final String deleteStr2 = "\\?" + "logoutYn=Y";
						targetUrl = targetUrl.replaceAll(deleteStr2, "?");
					}
					redirecturi = AppUtils.makeHostUrl(targetUrl);
				}
			} // end if
			if(currentUrl.startsWith("app://loginsuccess")) {

				// Login keeps the home default when the target is empty or starts with "?" (a
				// query with no path).
				if(!TextUtils.isEmpty(redirecturi) && !redirecturi.startsWith("?")){
					redirectUrl = redirecturi;
				}

			}else{
				// For sign-up, an empty target clears redirectUrl so nothing is opened below, but
				// the reload flags are still raised for whoever resumes next.
				if(TextUtils.isEmpty(redirecturi)) {
					redirectUrl = redirecturi;
					forceReload = true;
					reloadScreen = true;
				}else if(!redirecturi.startsWith("?")) {
					redirectUrl = redirecturi;
				}
			}
			AnalyticsTracker.updateAdInflow_embr(redirectUrl);

		} // end if

		else  if(currentUrl.contains("logoutYn=Y")) {			// 로그아웃
			isLogoutSucces = true;

			Logger.e("TGOOD", "----------------------------------------");
			Logger.e("TGOOD", "++ onCheckLoginState() >> 로그아웃 >> 최근본상품초기화 ");

			// 1. 최근 본 상품 목록 초기화
			WebConfig webConfig = WebConfig.getInstance();
			// Recent-viewed product images are cleared; onResume later reloads recent goods from
			// this state.
			webConfig.putString("img_recent", "");
			webConfig.putString("img_recent_new", "");

			// 2. 리다이렉션
			final String deleteStr = "&" + "logoutYn=Y";
			currentUrl = currentUrl.replaceAll(deleteStr, "");

			final String deleteStr2 = "\\?" + "logoutYn=Y";
			currentUrl = currentUrl.replaceAll(deleteStr2, "?");
			// After logout the screen returns to the page it was on, without the logout flag.
			redirectUrl = AppUtils.makeHostUrl(currentUrl);

			AnalyticsTracker.updateAdInflow_embr("");
			SsfPushApi.logout(this.hostActivity);

		}  else if(currentUrl.startsWith("app://memberwithdraw")) {
			isWithdraw = true;
			redirectUrl = "";

			AnalyticsTracker.updateAdInflow_embr("");
			SsfPushApi.logout(this.hostActivity);
		} else {
			redirectUrl = "";
		}
		//-----------------------------
		if (isJoinSuccess || isLoginSuccess || isLogoutSucces || isWithdraw) {
			Logger.d("shoplive", "onCheckLoginState >> isShopliveRunning : "+isShopliveRunning);
			Logger.d("shoplive", "onCheckLoginState >> shopliveAccessKey : "+shopliveAccessKey);
			Logger.d("shoplive", "onCheckLoginState >> shopliveCampaignKey : "+shopliveCampaignKey);
			Logger.d("shoplive", "onCheckLoginState >> isShopliveLogin : "+isShopliveLogin);
			Logger.d("shoplive", "onCheckLoginState >> isJoinSuccess : "+isJoinSuccess);
			Logger.d("shoplive", "onCheckLoginState >> isLoginSuccess : "+isLoginSuccess);
			Logger.d("shoplive", "onCheckLoginState >> isLogoutSucces : "+isLogoutSucces);

			if (isJoinSuccess || isLoginSuccess) {
				// 쇼핑라이브 회원갱신 및 진입이 필요합니다.
				if(isShopliveLogin && isLoginSuccess) BrandWishStore.getInstance().notifyLoginChanged();
				if (isShopliveRunning) {
					String script = "fn_getPlaySSFLive('" + shopliveAccessKey + "','" + shopliveCampaignKey + "')";
					runJavaScript(script);
				}
			}

			if (isLogoutSucces || isWithdraw) {
				if (isShopliveRunning) {
					Logger.e("shoplive", "========================================");
					Logger.e("shoplive", "Change >> Guest!!");
					ShopLive.setAuthToken("");
					ShopLivePlayerSystemBarColorData systemBarColorData = new ShopLivePlayerSystemBarColorData();
					systemBarColorData.setStatusBarColor(Color.TRANSPARENT);
					ShopLive.setSystemBarColor(systemBarColorData);

					ShopLivePlayerData shopLivePlayerData = new ShopLivePlayerData(shopliveCampaignKey);
					shopLivePlayerData.setKeepWindowStateOnPlayExecuted(true);
					ShopLive.play(this.hostActivity, shopLivePlayerData);
				}
			}
		}
		//-----------------------------
		Logger.d("shoplive", "onCheckLoginState >> redirectUrl : "+redirectUrl);
		if (!TextUtils.isEmpty(redirectUrl)) {
			String linkUrl = AppUtils.makeHostUrl(redirectUrl);
			boolean isHomeUrl = UrlUtils.isHomePageUrl(linkUrl);
			// Going home ends here and returns true. With the player running after a login or
			// sign-up, message 2 only arms shopLiveHandler, so the next 0 or 1 message goes home.
			// The custom-GNB login case instead clears the target and drops to the reload flags
			// below.
			if (isHomeUrl) {
				if(isLoginSuccess && isCustomGnbEnabled()) {
					Logger.d(">> redirectUrl = \"\";");
					redirectUrl = "";
				}else{
					if((isJoinSuccess || isLoginSuccess) && isShopliveRunning){
						shopLiveHandler.sendEmptyMessage(2);
					}else{
						PageNavigator.openHomePage(this.hostActivity, true);
					}
					return true;
				}
			}else{
				redirectUrl = linkUrl;
			}

			// These flags make onBackPressed return RESULT_OK with key_reload_screen, so the
			// calling screen refreshes with the new login state.
			forceReload = true;
			reloadScreen = true;

			if (hostActivity instanceof SimpleAuthViewActivity) {
				Logger.d("shoplive", "onCheckLoginState >> SimpleAuthViewActivity : true");
				resultIntent = new Intent();
				resultIntent.putExtra("url", redirectUrl);
				resultIntent.putExtra("key_reload_screen", true);
				setResult(RESULT_OK, resultIntent);
				// Without ShopLive it closes at once. If finishedWithResult is set after the
				// close, the target is also opened here with referrer.
				if(!isShopliveRunning) {
					Logger.d(">> if (!isShopliveRunning) {");
					closeWithResult(resultIntent);
					if(finishedWithResult){
						openUrlWithReferrer(redirectUrl, referrer);
					}
				}else{
					// With the player running, the close waits 3000 ms, unless an earlier 0 or 1
					// message closes the screen first and cancels this one.
					shopLiveHandler.sendEmptyMessageDelayed(1, 3000);
				}

			} else {
				Logger.d("shoplive", "onCheckLoginState >> SimpleAuthViewActivity : false");

				// Any other screen stays open and reloads in place at the new URL. An empty URL,
				// as in the custom-GNB case, leaves the page unchanged.
				changeBaseUrl(redirectUrl);
			}
			return true;
		}
		return false;
	}
	//----------------------------------------

	public abstract void openBrandUrl(String linkUrl);

	/**
	 * Callers in this class ignore the returned string.
	 */
	public abstract String reloadView();

	public abstract void reloadCurrentPage();
	//----------------------------------------
	@NonNull
	public String getCurrentPageUrl() {
		return currentPageUrl != null ? currentPageUrl : "";
	}

	/**
	 * Brings the FNB back because the bar is hidden while a page popup shows its close button.
	 */
	public void hidePopupClose() {
		Logger.d("++ hidePopupClose()");
		if (popupCloseLayout != null) {
			popupCloseLayout.hide();
		}
		if (gnbLayout != null) {
			gnbLayout.hidePopupClose();
		}
		if (fnbLayout != null) {
			fnbLayout.show();
		}
	}
	//----------------------------------------
	public void loadLnbWebNativeUse() {
		Logger.d("++ setLnbWebNativieUseYn()");
		useNativeLnb = PreferenceManager.sharedManager(this).isLnbNativeUse();
	}
	/**
	 * An empty URL makes this screen fall back to the native drawer and request its data. A path
	 * without a scheme is prefixed with the HTTPS host, and then brand and category parameters are
	 * appended. Example: "/lnb/brand" becomes the host URL plus that path with brndShopNo,
	 * brndShopId and dspCtgryNo added. The load is skipped when the result matches the last URL
	 * loaded.
	 */
	private void changeLnbWebUrl(String changLnbUrl) {
		Logger.d("++ changeLnbWebUrl() changLnbUrl = " + changLnbUrl);
		if (TextUtils.isEmpty(changLnbUrl)) {
			useNativeLnb = true;
			requestLnbData();
			return;
		}
		if (lnbWebLayout == null)
			return;

		if(!changLnbUrl.startsWith("http://") && !changLnbUrl.startsWith("https://")) {
			changLnbUrl = ServerConfig.getHostHttpsUrl() + changLnbUrl;
		}

		changLnbUrl = AppUtils.makeParameter(changLnbUrl, "brndShopNo", brandShopNo);
		changLnbUrl = AppUtils.makeParameter(changLnbUrl, "brndShopId", brandShopId);
		changLnbUrl = AppUtils.makeParameter(changLnbUrl, "dspCtgryNo", dspCategoryNo);

		Logger.d(">> ############# changLnbUrl = "+changLnbUrl);

		if (changLnbUrl.equals(lastLnbWebUrl)) { // url이 같다면 한번만 로딩해야 하기 때문에 무시한다.
			return;
		}
		lastLnbWebUrl = changLnbUrl;
		lnbWebLayout.loadUrl(changLnbUrl, currentPageUrl);
	}
	protected void openDrawerLayout() {
		Logger.d("++ openDrawerLayout()");
		if (useNativeLnb) {
			if (lnbLayout != null) {
				lnbLayout.open();
			}
		} else {
			if (lnbWebLayout != null) {
				Logger.d(">> if (lnbWebLayout != null) {");
				lnbWebLayout.open();
			} else {
				Logger.d(">> null");
			}
		}
	}

	/**
	 * Returns true only if a drawer was open and has been closed; back handling relies on this to
	 * decide whether the press was consumed.
	 */
	protected boolean closeDrawerLayout(boolean isAnimation) {
		Logger.d("++ closeDrawerLayout() useAnimation = " + isAnimation);
		if (useNativeLnb) {
			if (lnbLayout != null && lnbLayout.isOpened()) {
				lnbLayout.close(isAnimation);
				return true;
			}
			return false;
		}
		if (lnbWebLayout != null && lnbWebLayout.isOpened()) {
			lnbWebLayout.close(isAnimation);
			return true;
		}
		return false;
	}
	//----------------------------------------
	private void initGnbListener() {
		Logger.d("++ initGnbListener()");
		gnbListener = new GnbListener() {
			@Override
			public void onLoggingFunc(String logging) {
				Logger.d("++ onLoggingFunc() logging = " + logging);
				runJavaScript(logging);
			}

			@Override
			public void onStatus(int status) {
				Logger.d("++ onStatus()");
				onGnbStatus(status);
			}

			@Override
			public void onSendGnbData(Gnb gnb) {
				Logger.d("++ onSendGnbData()");
			}

			@Override
			public void onClick(View view) {
				Logger.d("++ onClick() gnbActionListener");
				closeAllPopup(true);
				String linkUrl = "";
				switch (view.getId()) {
				case R.id.common_bt_back:
					// Runs the full back logic, so the GNB back button first closes any open
					// layer.
					onBackPressed();
					break;
				case R.id.gnb_home:
					Logger.d(">> gnb_home");
					// 홈 버튼도 태그에 담긴 링크로 이동한다.
				case R.id.menu_cart:
					// The home and cart buttons take their link from the view tag; with no tag an
					// empty link is opened.
					openUrl(view.getTag() != null ? view.getTag().toString() : linkUrl);
					break;
				case R.id.gnb_searchview:
					// MainActivity runs the script through its own bridge; other screens call the
					// page web view directly.
					if (hostActivity instanceof MainActivity) {
						((MainActivity) hostActivity).runJavaScript("searchPageOpenForApp()");
						break;
					}
					AppUtils.runJavaScript(BaseGnbActivity.this, webView, "searchPageOpenForApp()");
					break;
				case R.id.txtGnbBrandLabel:
				case R.id.viewGnbBrandLogo:
					if (view.getTag() != null) {
						linkUrl = view.getTag().toString();
					}
					// A non-home brand link reloads this screen in place when the flagged tab can
					// be selected (forced, so it succeeds even if that tab already shows);
					// otherwise it navigates.
					if (!UrlUtils.isHomePageUrl(linkUrl) && isMoveFirstTab(true)) {
						openBrandUrl(linkUrl);
						break;
					}
					openUrl(linkUrl);
					break;
				default:
					break;
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Logger.d("++ onTabSelected()");
				closePopupNavigation();
				int position = tab.getPosition();
				ArrayList<MainTabs> mainTabs = gnbLayout.getMainTabs();
				MainTabs tabInfo = mainTabs != null && position < mainTabs.size() ? mainTabs.get(position) : null;
				onMainTabSelected(position, tabInfo);
			}
		};
		// For the GNB search layer, only the close button and the dim area react: they close the
		// layer if it is open and otherwise act as back. The classic layer closes on any click
		// except barcode and camera, with animation only for the close clicks. The action switch
		// then runs for both kinds.
		searchClickListener = new SearchClickListener() {
			@Override
			public void onClick(View view) {
				Logger.d("ADSU", "++ onClick() searchClickListener");
				int id = view.getId();
				boolean isCloseClick = id == R.id.btnCloseSearch || id == R.id.viewLayoutDimming;

				if(gnbSearchLayout != null) {

					if(isCloseClick) {
						if (gnbSearchLayout.isOpened()) {
							closeGnbSearchLayout(false);
						} else {
							onBackPressed();
						}
					}

				} else {

					if( id != R.id.btnSearchBarCode && id != R.id.btnSearchCamera) {
						closeSearchLayout(isCloseClick);
					}

				}

				switch (id) {
				case R.id.btnSearchBarCode:
					openBarcodeWithIds(SearchBarcodeActivity.SEARCH,null,"","");
					break;
				case R.id.btnSearchCamera:
					// Uses the same request code as the imagesearch host in handleWebToApp.
					AppUtils.openImageSearch(hostActivity, 1010);
					break;
				case R.id.btnSearchShowAll:
					openUrl(WebConfig.getInstance().getString("url_search_now")); // 검색 바로가기
					break;
				default:
					break;
				}
			}
		};
		searchListener = new SearchListener() {
			@Override
			public void onKeywordChanged(String keyword) {
				makeAutoCompleteKeyword(keyword);
			}

			// Closes the classic layer, URL-encodes the keyword and opens the search results page.
			// With searchTab set, its brand and tab values are sent; otherwise this screen's brand
			// shop number and id are sent.
			@Override
			public void onSearch(String keyword, boolean b) {
				Logger.d("++ onSearch() BaseGnbActivity");

				closeSearchLayout(false);

				try {
					// UTF-8 is a charset every Java platform must support, so the raw keyword is
					// kept only if encoding itself fails.
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (Exception e) {
				}
				String fullUrl = AppUtils.makeParameter("/public/search/search/view", "serviceType", "SRC");		// 서비스 타입
				fullUrl = AppUtils.makeParameter(fullUrl, "keyword", keyword);		// 검색어 전달

				if(searchTab != null) {
					fullUrl = AppUtils.makeParameter(fullUrl, "brndShopId", searchTab.getBrndShopId()); 	// 브랜드 샵  ID
					fullUrl = AppUtils.makeParameter(fullUrl, "brandShopNo", searchTab.getBrandShopNo()); 	// 브랜드 샵  NO
					fullUrl = AppUtils.makeParameter(fullUrl, "tabType", searchTab.getTabType());  			// 탭 분류 유형
					fullUrl = AppUtils.makeParameter(fullUrl, "tab", searchTab.getTab());  					// 탭 분류
				}else{
					fullUrl = AppUtils.makeParameter(fullUrl, "brandShopNo", brandShopNo);			// 브랜드 샵
					fullUrl = AppUtils.makeParameter(fullUrl, "brndShopId", brandShopId);			// 브랜드 ID
				}
				openUrl(fullUrl);
			}
		};
		adSearchListener = new AdSearchListener() {
			@Override
			public void onAdSearchUrl(String url) {
				Logger.d("++ onAdSearchUrl() BaseGnbActivity");
				Logger.e("ADSU", "실행 adUrl : " + url);
				// The layer closes even when the URL is empty; only a non-empty URL is opened.
				closeSearchLayout(false);
				if (!TextUtils.isEmpty(url))
					openUrl(url);
			}
		};
	}
	//----------------------------------------
	private void initLnbListener() {
		Logger.d("++ initLnbListener()");
		lnbListener = new LnbListener() {
			@Override
			public void onClick(View view) {
				Logger.d("++ onClick()");
				switch (view.getId()) {
				case R.id.main_ib_lnb_close:
					closeDrawerLayout(true);
					break;
				case R.id.imgLnbMyBrandDelete:
				case R.id.imgLnbBrandItemLeft:
				case R.id.imgLnbBrandItemRight:
				case R.id.imgLnbBrandHeart:
					final LnbLinks lnbLinks = (LnbLinks) view.getTag();
					if(lnbLinks == null) break;

					Logger.d(">> requestUpdateMyBrand");
					ApiManager.sharedManager().requestUpdateMyBrand(lnbLinks, new IClickItemListener<BrandData>() {
						@Override
						public void onClickItem(BrandData item) {
							Logger.d("++ onClickItem()");

							if(item == null) {
								Logger.d(logTag, "-- return MyBrand Update Failure");
								return;
							}

							String resultMsg = item.getResultMsg();
							String resultCd = item.getResultCd();

							if("200".equals(resultCd)) {
								String brndShopId = item.getBrandId();
								boolean isMyBrand = item.isMyBrandYn();

								BrandWishStore.getInstance().setMyBrand(brndShopId, isMyBrand);

								if(view.getId() != R.id.imgLnbMyBrandDelete) {
									showMyBrandResult(isMyBrand, resultMsg);
								}
							} else if("500".equals(resultCd)) {
								final String redirectUrl = item.getRedirectUrl();
								if (TextUtils.isEmpty(resultMsg)) {
									openUrl(redirectUrl);
								} else {
									showDialog(getString(R.string.alert_title), resultMsg, getString(R.string.confirm), false, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											openUrl(redirectUrl);
										}
									});
								}
							} else if("501".equals(resultCd)) {
								forceReload = true;
								reloadScreen = true;
								openUrl(WebConfig.getInstance().getString("url_login"));
							}
						}
					});
					break;
				case R.id.imgLnbLogo:
					closeDrawerLayout(false);
					// The drawer logo opens the main page on top of the stack rather than clearing
					// it.
					String fullUrl = AppUtils.makeHostUrl("/main");
					PageNavigator.openPage(hostActivity, fullUrl, false, forceReload, currentPageUrl);
					break;
				}
			}

			@Override
			public void onMoveScrollTop() {
			}

			@Override
			public void onLinkClick(String externalLinkRef, String linkUrl) {
				Logger.d(logTag, "++ onLinkClick()");
				// Only http and https links marked NEW_WIN go to the external browser; everything
				// else stays in the app.
				if ("NEW_WIN".equals(externalLinkRef) && URLUtil.isNetworkUrl(linkUrl)) {
					PageNavigator.openWebExternal(hostActivity, linkUrl);
				} else {
					openUrl(linkUrl);
				}
			}

			@Override
			public void onBrandClick(String linkUrl) {
				Logger.d(logTag, "++ onBrandClick()");

				if(!UrlUtils.isHomePageUrl(linkUrl) && isMoveFirstTab(true)) {
					openBrandUrl(linkUrl);
				} else {
					openUrl(linkUrl);
				}
			}

			@Override
			public void onCategoryClick(String externalLinkRef, String linkUrl) {
				Logger.d(logTag, "++ onCategoryClick()");

				if ("NEW_WIN".equals(externalLinkRef) && URLUtil.isNetworkUrl(linkUrl)) {
					PageNavigator.openWebExternal(hostActivity, linkUrl);
				} else {
					// Unlike other drawer links, category links clear the back stack when they
					// open.
					openPage(true, linkUrl, null);
				}
			}
		};
	}

	//----------------------------------------
	protected boolean handleBackPress() {
		Logger.d("++ isProcessBackPress()");
		if (closeDrawerLayout(true)) {
			Logger.d("QualeTra", "OnBackPressed CloseDrawerLayout");
			return true;
		}
		if (fnbLayout != null && fnbLayout.closeQuickLink(true)) {
			Logger.d("QualeTra", "OnBackPressed CloseQuickLink");
			return true;
		}
		if (closePopupNavigation()) {
			Logger.d("QualeTra", "OnBackPressed ClosePopupNavigation");
			return true;
		}
		if (closeSearchLayout(true)) {
			Logger.d("QualeTra", "OnBackPressed CloseSearchLayout");
			return true;
		}
		if (closeOptionSelectorLayout(true)) {
			Logger.d("QualeTra", "OnBackPressed CloseOptionSelectorLayout");
			return true;
		}
		if(closeDialog()) {
			Logger.d("QualeTra", "OnBackPressed CloseDialog");
			return true;
		}
		if (isMoveFirstTab(false)) {
			Logger.d("QualeTra", "OnBackPressed IsMoveFirstTab");
			return true;
		}
		Logger.d("-- return false, isProcessBackPress ");
		return false;
	}

	/**
	 * A second press within 2000 ms of the toast exits. Example: a press at 10000 ms shows the
	 * toast; a press at 11500 ms is at most 12000 ms, so the app exits; a press at 12500 ms
	 * instead shows the toast again and restarts the window.
	 */
	protected void handleDoubleBackExit() {
		if (System.currentTimeMillis() > lastBackPressTime + 2000) {		// 2초 이내 터치 (종료 알림창이 사라지기 전)
			lastBackPressTime = System.currentTimeMillis();
			toast = Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
			toast.cancel();

			// The shared brand and wish state is cleared before the app exits.
			BrandWishStore.getInstance().clear();

			exitApp();
		}
	}
	//----------------------------------------
	protected void toggleLnbDrawer(boolean isOpen) {
		// Precondition: lnbLayout was found in initView.
		lnbLayout.toggleDrawer(isOpen);
	}
	/**
	 * Every screen started through this activity slides in from the right while this one stays
	 * put; finish reverses that.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slides_in_from_right, R.anim.slides_stay);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slides_in_from_right, R.anim.slides_stay);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slides_stay, R.anim.slides_out_to_right);
	}
	//----------------------------------------

	protected abstract void onScrollTop();

	/**
	 * The native drawer requests data for the current category and brand; the web drawer only
	 * reloads a page it has already loaded.
	 */
	protected void requestLnbData() {
		Logger.d(logTag, "++ requestLnbData()");
		if (useNativeLnb) {
			if (lnbLayout != null) {
				lnbLayout.requestData(dspCategoryNo, brandShopNo, brandShopId);
			}
		} else {
			refreshLnbWebData();
		}
	}
	private void refreshLnbWebData() {
		Logger.d("++ refreshLnbWebData()");
		if (lnbWebLayout == null)
			return;
		// The first load of the web LNB goes through changeLnbWebUrl. This method only reloads an
		// already loaded page.
		if (TextUtils.isEmpty(lnbWebLayout.getCurrentWebViewUrl())) // 현재 로드된 URL이 없다면
			return;
		lnbWebLayout.reload();
	}

	/**
	 * The current page URL is passed into the page function, quoted without escaping.
	 */
	protected void openTalkScreen() {
		Logger.d("++ openTalkScreen()");
		runJavaScript("fn_ssfTalkOpen('" + currentPageUrl + "')");
	}

	/**
	 * Plays only on MainActivity and only while the static flag is false. This class sets the flag
	 * but never clears it.
	 */
	public void playFnbAnimation() {
		Logger.d("++ playFnbDiverAnimation()");
		if (!(hostActivity instanceof MainActivity))
			return;

		if (fnbLayout != null) {
			if (!MainActivity.FNB_LOTTIE_ANIMATION_PLAY) {
				MainActivity.FNB_LOTTIE_ANIMATION_PLAY = true;
				fnbLayout.playDiverAnimation();
			}
		}
	}

	/**
	 * A non-home link from a selected more-menu item reloads this screen in place when the flagged
	 * tab can be selected; any other item navigates.
	 */
	public void initMoreMenu() {
		if (gnbLayout != null) {
			gnbLayout.setMoreMenuListener(new IClickItemListener<MoreMenu>() {
				@Override
				public void onClickItem(MoreMenu menu) {
					if (menu == null)
						return;

					String linkUrl = menu.getOutptLinkUrl();
					if (!UrlUtils.isHomePageUrl(linkUrl) && menu.isSelected() && isMoveFirstTab(true)) {
						openBrandUrl(linkUrl);
					} else {
						openUrl(linkUrl);
					}
				}
			});
		}
	}

	public void openSearch() {
		openSearchLayout("");
	}
	///////////////////////////////////////////////////// Search Layout
	// /////////////////////////////////////////////////////////////
	protected void openSearchLayout(String keyword) {
		Logger.e("ADSU", "++ Search Type 1 : openSearchLayout() keyword = "+keyword);

		String brandName = "";
		if(gnbLayout != null && !TextUtils.isEmpty(brandShopId)) brandName = gnbLayout.getBrandName();

		if(searchLayout != null) {
			boolean existBanner = bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE;
			searchLayout.show(brandName, existBanner, keyword);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.d("ADSU",">> BaseGnbActivity > Search Type 1 : openSearchLayout > requestProductSearch()");
				ApiManager.sharedManager().requestProductSearch(new Callback<ApiResponse<SearchData>>() {
					@Override
					public void onFailure(Call<ApiResponse<SearchData>> call, Throwable t) {
						Logger.d("++ onFailure()");
						closeSearchLayout(false);
					}

					@Override
					public void onResponse(Call<ApiResponse<SearchData>> call, Response<ApiResponse<SearchData>> response) {
						Logger.d("ADSU","++ BaseGnbActivity > requestProductSearch() > onResponse()");

						if (response.body() != null && response.body().getData() != null) {
							if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE ) {
								SearchData searchData = response.body().getData();
								searchLayout.setData(searchData);
								return;
							}
							Logger.d("++ onResponse() IGNORE");
						}
						closeSearchLayout(false);
					}
				}, brandShopId);
			}
		},100);

	}

	protected abstract void onMainTabSelected(int position, @Nullable MainTabs tabInfo);

	/**
	 * The classic layer is checked first. The GNB layer is always closed without animation,
	 * whatever the flag says.
	 */
	protected boolean closeSearchLayout(boolean isAnimation) {
		Logger.d("ADSU", "++ closeSearchLayout()");
		if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.hide(isAnimation);
			return true;
		}

		if(gnbLayout != null && gnbSearchLayout != null && gnbSearchLayout.isOpened()) {
			gnbSearchLayout.close();
			return true;
		}

		return false;
	}

	protected boolean closeGnbSearchLayout(boolean isAnimation) {
		Logger.d("++ closeGnbSearchLayout()");
		if (gnbLayout != null && gnbSearchLayout != null && gnbSearchLayout.isOpened()) {
			gnbSearchLayout.close();
			return true;
		}

		return false;
	}
	/**
	 * Receives the target URL from a successful payment result.
	 */
	public abstract void changeUrl(String url);
	///////////////////////////////////////////////////////////////////////////////////
	public void requestData(String linkUrl, boolean isGnb, boolean isLnb, boolean isFnb) {
		Logger.d("++ requestData() pageUrl = " + linkUrl);
		Logger.e("bigEvent","(중요) requestData(...) 호출");
		Logger.i("bigEvent","requestData() : pageUrl : " + linkUrl);
		Logger.i("bigEvent","requestData() : isGnb : " + isGnb);
		Logger.i("bigEvent","requestData() : isLnb : " + isLnb);
		Logger.i("bigEvent","requestData() : isFnb : " + isFnb);
		if (isGnb) {
			requestGnbData(linkUrl);
		}
		if (isLnb) {
			requestLnbData();
		}
		if (isFnb) {
			requestFnbData(linkUrl);
		}
	}
	/**
	 * Closes every open layer in the same order as back handling, without animation, and keeps
	 * going after the first close instead of stopping there. Unlike back, it never changes tabs,
	 * and the drawer is closed only when closeLnbWeb is true.
	 */
	public void closeAllPopup(boolean closeLnbWeb) {
		Logger.d("++ closeAllPopup() isAll = " + closeLnbWeb);
		if (closeLnbWeb) {
			if (closeDrawerLayout(false)) {
				Logger.d("QualeTra", "CloseAllPopup CloseDrawerLayout");
			}
		}
		if (fnbLayout != null && fnbLayout.closeQuickLink(false)) {
			Logger.d("QualeTra", "CloseAllPopup CloseQuickLink");
		}
		if (closePopupNavigation()) {
			Logger.d("QualeTra", "CloseAllPopup ClosePopupNavigation");
		}
		if (closeSearchLayout(false)) {
			Logger.d("QualeTra", "CloseAllPopup CloseSearchLayout");
		}
		if (closeOptionSelectorLayout(false)) {
			Logger.d("QualeTra", "CloseAllPopup CloseOptionSelectorLayout");
		}
		if(closeDialog()) {
			Logger.d("QualeTra", "CloseAllPopup CloseDialog");
		}
	}

	/**
	 * Sends the log only when both the URL and its parameters are non-empty; all three values are
	 * placed inside single quotes as they are.
	 */
	private void sendNClickLog(String nClickUrl, String script) {
		Logger.d("++ sendNClickLog()");
		Logger.d("nClickLog", "type >>> " + nClickUrl + "   referrer >>>  " + currentPageUrl + " param >>> " + script);

		if (!TextUtils.isEmpty(nClickUrl) && !TextUtils.isEmpty(script)) {
			runJavaScript("call_n_click_logging('" + nClickUrl + "', '" + currentPageUrl + "', '" + script + "')");
		}
	}

	public void requestFnbData(String linkUrl) {
		Logger.d("++ requestFnbData() pageUrl = " + linkUrl);
		if (fnbLayout != null) {
			fnbLayout.requestData(linkUrl, true);
		}
	}
	///////////////////////////////////////////////////// 외부 인터페이스 함수 실행
	///////////////////////////////////////////////////// ///////////////////////////////////////////////////
	private void makeAutoCompleteKeyword(String keyword) {
		Logger.d("++ makeAutoCompleteKeyword");
		ApiManager.sharedManager().requestAutoComplete(new Callback<ApiResponse<AutoCompleteData>>() {
			@Override
			public void onFailure(Call<ApiResponse<AutoCompleteData>> call, Throwable t) {
				Logger.d("++ onFailure()");
			}

			@Override
			public void onResponse(Call<ApiResponse<AutoCompleteData>> call, Response<ApiResponse<AutoCompleteData>> response) {
				Logger.d("++ onResponse() " + "response = " + response.toString());
				if (response.body() != null && response.body().getData() != null) {
					if (searchLayout != null && gnbSearchLayout == null) {
						searchLayout.setAutoCompleteWord(response.body().getData());
					}
					// gnb 검색 레이아웃에서 쓸때
					else if (gnbSearchLayout != null) {
						Logger.d(">> } else if ( gnbSearchLayout != null) {");
						gnbSearchLayout.setAutoCompleteWord(response.body().getData());
					}
				}
			}
		}, keyword);
	}

	/**
	 * The page is told first. The native drawer updates itself directly, while the web drawer
	 * reloads only when this activity is not the one AppConfig.topContext holds.
	 */
	public void refreshMyBrand(String brndShopId, boolean myBrndYn) {
		Logger.d("++ refreshMyBrand()");
		runJavaScript("updateMyBrnd('" + brndShopId + "', '" + (myBrndYn ? "Y" : "N") + "')");

		if (useNativeLnb) {
			if (lnbLayout != null) {
				lnbLayout.updateMyBrand(brndShopId, myBrndYn);
				lnbLayout.refresh();
			}
		} else {
			if (AppConfig.topContext != this) {
				refreshLnbWebData();
			}
		}
	}

	/**
	 * Ignores calls without a product number. A null or "0" count is sent as an empty string, so
	 * wishCnt "0" becomes '' in the page call.
	 */
	public void refreshWishList(String godNo, String wishCnt, boolean wishYn) {
		Logger.d("++ refreshWishList()");
		if (TextUtils.isEmpty(godNo)) {
			Logger.d("Goods info is empty");
			return;
		}

		if (wishCnt == null || wishCnt.equals("0")) {
			wishCnt = "";
		}

		runJavaScript("fn_wishListUpdateForWeb('" + godNo + "', '" + (wishYn ? "Y" : "N") + "', '" + wishCnt + "')");
		onWishListUpdated(godNo, wishCnt, wishYn);
	}

	/**
	 * Dispatches on the lower-cased host of an app URL from the page. Most checks are independent
	 * ifs, so a host that matches several contains tests runs each of them; only goback returns
	 * early. Because the host is lower-cased, the mixed-case searchPageOpen check uses
	 * equalsIgnoreCase.
	 */
	public void handleWebToApp(String linkUrl) {
		Logger.d("++ webToApp()");
		if (TextUtils.isEmpty(linkUrl))
			return;

		Uri uri = Uri.parse(linkUrl);
		String host = null;
		if (uri != null && uri.getHost() != null) {
			host = uri.getHost().toLowerCase();
		}
		Logger.i(logTag, "WebToApp URLs :: " + linkUrl);
		Logger.i(logTag, "WebToApp HOST :: " + host);
		if (host == null)
			return;

		if (host.equals("goback")) {
			// goback forces the flagged GNB tab and does nothing else.
			isMoveFirstTab(true);
			return;
		}
		if (host.contains("mybrandupdate")) {
			String brndId = uri.getQueryParameter("brndId");
			String setYn = uri.getQueryParameter("setYn");
			if (!TextUtils.isEmpty(brndId) && !TextUtils.isEmpty(setYn)) {
				updateMyBrandState(brndId, setYn);
			}
		}
		if (host.contains("wishlistupdate")) {
			String godNo = uri.getQueryParameter("godNo");
			String wishCnt = uri.getQueryParameter("wishCnt");
			String setYn = uri.getQueryParameter("setYn");
			if (!TextUtils.isEmpty(godNo) && !TextUtils.isEmpty(setYn)) {
				updateWishListState(godNo, wishCnt, setYn);
			}
		}
		if (host.equals("fnbshow")) {
			if (fnbLayout != null) {
				fnbLayout.show();
				playFnbAnimation();
			}
		}
		if (host.equals("fnbhide")) {
			if (fnbLayout != null) {
				fnbLayout.hide();
			}
		}
		if (host.equals("ssftalkopen")) {
			openTalkScreen();
		}
		if (host.equals("appupdate")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));
			startActivity(intent);
		}
		// Toggles the stored push consent. Turning it on while system notifications are blocked
		// tells the page false, offers the system settings and leaves the stored value unchanged;
		// turning it off skips the permission check. Otherwise the new value is saved, shown,
		// tracked and sent to the push server.
		if (host.contains("pushflag")) {
			boolean isPushEnabled = PreferenceManager.sharedManager(this).getPushAgree();
			boolean pushFlag = !isPushEnabled;
			Logger.d(">> notificpushFlag= " + pushFlag);
			if (!isPushEnabled) {
				boolean isAllow = AppUtils.isNotificationsPermissionAllow(this);
				Logger.d(">> notification permission isAllow = " + isAllow);
				if (!isAllow) {
					runJavaScript("fn_appPushCheck(false);");
					AppUtils.showAlertDialog(this, "알림을 받기 위해 안드로이드 설정에서 알림을 켜주세요.", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							AppUtils.moveToNotificationSettings(BaseGnbActivity.this);
						}
					});
					return;
				}
			}
			PreferenceManager.sharedManager(this).setPushAgree(pushFlag);
			AppUtils.showPushAgreeMessage(this, pushFlag);
			if (BaseActivity.isDebug) {
				Logger.d("WebView", "PushEnabled: " + pushFlag);
			}
			AnalyticsTracker.event_pushConfAgree(this);
			SsfPushApi.recptnAgr(this);
		}
		if (host.equals("barcode")) {
			openBarcode(SearchBarcodeActivity.SEARCH, null);
		} else if (host.equals("imagesearch")) {
			AppUtils.openImageSearch(this, 1010);
		} else if (host.equalsIgnoreCase("searchPageOpen")) {
			openSearchLayout(uri.getQueryParameter("keyword"));
		}
		if (host.equals("instorebarcode")) {
			openBarcode(SearchBarcodeActivity.INSTORE_SEARCH, null);
		}
		if (host.equals("barcode-store")) {
			try {
				// The barcode screen's title is the decoded shop name and brand name joined by a
				// space.
				openBarcode(SearchBarcodeActivity.STORE_BARCODE, URLDecoder.decode(uri.getQueryParameter("shopName"), "UTF-8") + " "
						+ URLDecoder.decode(uri.getQueryParameter("brndNm"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (host.equals("barcode-stamp")) {
			try {
				String shopName = URLDecoder.decode(uri.getQueryParameter("shopName"), "UTF-8");
				String brndNm = URLDecoder.decode(uri.getQueryParameter("brndNm"), "UTF-8");
				String shopId = URLDecoder.decode(uri.getQueryParameter("shopId"), "UTF-8");
				String brndId = URLDecoder.decode(uri.getQueryParameter("brndId"), "UTF-8");
				// The stamp QR screen gets the same title and also the decoded shop and brand ids.
				openBarcodeWithIds(SearchBarcodeActivity.STORE_QRCODE, shopName + " " + brndNm, shopId, brndId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (host.equals("fileupload")) {
			String inputName = uri.getQueryParameter("inputName");
			Logger.d(logTag, "inputName : " + inputName);
			handleFileUploadInput(inputName);
		}
		if (host.equals("filechooser_kitkat")) {
			String inputName = uri.getQueryParameter("inputName");
			Logger.d(logTag, "inputName : " + inputName);
			handleFileUploadInput(inputName);
		}
		if (host.contains("deviceid_push")) {
			// Passes the device's android_id string and the current push consent as a bare
			// boolean.
			runJavaScript("fn_deviceid_push(\"" + Settings.Secure.getString(getContentResolver(), "android_id") + "\", "
					+ PreferenceManager.sharedManager(this).getPushAgree() + ")");
		}
		if (host.contains("appbackpressed")) {
			onBackPressed();
		} else if (host.contains("appactivityclose")) {
			onBackPressed();
		}
		// Only the first matching barcode host runs, because this chain is else-if.
		if (host.contains("getbarcode_ssf_event")) {
			new BarcodeHelper(hostActivity).getSsfEventBarcode();
		} else if (host.contains("getbarcode_beanpole_event")) {
			new BarcodeHelper(hostActivity).getBeanpoleEventBarcode();
		} else if (host.contains("getbarcode_8sec_event")) {
			new BarcodeHelper(hostActivity).get8secEventBarcode();
		} else if (host.contains("getbarcode_brooks_event")) {
			new BarcodeHelper(hostActivity).get8secEventBarcode();
		} else if (host.contains("usebarcode_ssf_event")) {
			new BarcodeHelper(hostActivity).useSsfEventBarcode();
		} else if (host.contains("usebarcode_beanpole_event")) {
			new BarcodeHelper(hostActivity).useBeanpoleEventBarcode();
		} else if (host.contains("usebarcode_8sec_event")) {
			new BarcodeHelper(hostActivity).use8secEventBarcode();
		} else if (host.contains("usebarcode_brooks_event")) {
			new BarcodeHelper(hostActivity).useBrooksEventBarcode();
		}
	}

	/**
	 * Empty URLs are ignored. Otherwise the URL is applied as if it had arrived in a new intent,
	 * and the page reloads from it.
	 */
	protected void changeBaseUrl(String linkUrl) {
		Logger.d("++ changeBaseUrl() linkUrl = " + linkUrl);
		if (TextUtils.isEmpty(linkUrl))
			return;

		Intent intent = new Intent();
		intent.putExtra("url", linkUrl);
		applyIntent(intent);
		reloadCurrentPage();
	}
	//----------------------------------------
	public abstract String getBaseUrl();

	public void requestGnbData(String linkUrl) {
		Logger.d("++ requestGnbData()");
		if (gnbLayout != null) {
			gnbLayout.requestGnbData(linkUrl, gnbListener);
		}
	}

	public void updateCartCount(int count) {
		Logger.d("++ updateCartCount() count = " + count);
		if (gnbLayout != null) {
			gnbLayout.setCartCount(count);
		}
	}

	public void updateFnbOffset(int offsetX, int offsetY) {
		if (fnbLayout != null) {
			fnbLayout.setOffset(offsetX, offsetY);
		}
	}

	/**
	 * Builds a new GNB search layer on each call, with the keyword from the link's query, and puts
	 * it at child index 1 of the root view, replacing any search layer already there. After 100 ms
	 * it loads only the ad corner. Failures and hidden layers leave the layer as it is, unlike the
	 * classic layer, which closes.
	 */
	public void showGnbSearchLayout(String linkUrl) {
		Logger.e("ADSU","++ Search Type 2 : showGnbSearchLayout() pageUrl= "+linkUrl);
		Logger.d("ADSU","brndShopId : " + brandShopId);

		Uri uri = Uri.parse(linkUrl);
		String  keyword = uri.getQueryParameter("keyword");		// 검색어

		gnbSearchLayout = new SearchLayout(hostActivity);
		gnbSearchLayout.setEnableGnb(true);
		gnbSearchLayout.setClickListener(searchClickListener);
		gnbSearchLayout.setSearchListener(searchListener);
		gnbSearchLayout.setAdSearchListener(adSearchListener);
		gnbSearchLayout.setKeyword(keyword);

		// The root view must exist in this layout, because it is used without a null check.
		ViewGroup parent = findViewById(R.id.root);
		if(parent.getChildAt(1) instanceof SearchLayout) {
			parent.removeViewAt(1);
		}
		parent.addView(gnbSearchLayout, 1);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.d("ADSU",">> BaseGnbActivity > Search Type 2 : showGnbSearchLayout > requestProductSearch()");
				ApiManager.sharedManager().requestProductSearch(new Callback<ApiResponse<SearchData>>() {
					@Override
					public void onFailure(Call<ApiResponse<SearchData>> call, Throwable t) {
						Logger.d("++ onFailure()");
					}

					@Override
					public void onResponse(Call<ApiResponse<SearchData>> call, Response<ApiResponse<SearchData>> response) {
						Logger.d("ADSU", "++ SearchLayout > requestProductSearch() > onResponse()");

						if (response.body() != null && response.body().getData() != null) {
							if (gnbSearchLayout != null && gnbSearchLayout.getVisibility() == View.VISIBLE) {
								SearchData searchData = response.body().getData();
								gnbSearchLayout.setSearchAdCorner(searchData.getSearchAdCorner());
							}else{
								Logger.d("++ onResponse() IGNORE");
							}
						}
					}
				}, brandShopId);
			}
		}, 100);
	}

	///////////////////////////////////////////////////////// 옵션 선택 레이어
	///////////////////////////////////////////////////////// /////////////////////////////////////
	protected boolean closeOptionSelectorLayout(boolean isAnimation) {
		Logger.d("++ closeOptionSelectorLayout()");
		if (optionSelectorLayout != null && optionSelectorLayout.getVisibility() == View.VISIBLE) {
			optionSelectorLayout.hide(isAnimation);
			return true;
		}
		return false;
	}
	///////////////////////////////////////////////////// PopupNavigation
	///////////////////////////////////////////////////// ////////////////////////////////////////
	public boolean closePopupNavigation() {
		Logger.d("++ closePopupNavigation()");
		if (gnbLayout != null) {
			return gnbLayout.closePopupNavigation();
		}
		return false;
	}
	public boolean isGnbPopupShowing() {
		if(gnbLayout != null) {
			return gnbLayout.isPopupShowing();
		}
		return false;
	}
	///////////////////////////////////////////////////// FragmentResult
	///////////////////////////////////////////////////// ////////////////////////////////////////
	private void onFragmentResult(final String requestKey, @NonNull final Bundle result) {
		Logger.d("FULLP", ">> onFragmentResult() requestKey : " + requestKey);

		final String action;

		action = result.getString("bundle_action_key");
		Logger.d("FULLP", ">> onFragmentResult() action : " + action);

		if (action == null) {
			return;
		}

		switch (action) {
		case "onPopupCloseClick":
			Logger.i("FULLP", ">> action > FullPopupAction.POPUP_CLOSE_CLICK");
			if (this instanceof MainActivity) {
				playFnbAnimation();
			}
			break;

		case "onOpenUrl":
			Logger.i("FULLP", ">> action > FullPopupAction.OPEN_URL");
			final String webLinkUrl;
			final PopupData popupData;
			final DspPopupList popupItem;

			webLinkUrl = result.getString("bundle_web_link_url_key");
			popupData = result.getParcelable("bundle_popup_data_key");

			Logger.d("FULLP", ">> setFragmentResultListener() webLinkUrl : " + webLinkUrl);
			Logger.d("FULLP", ">> setFragmentResultListener() popupData : " + popupData);

			if (TextUtils.isEmpty(webLinkUrl)) {
				return;
			}

			popupItem = popupData != null && !popupData.getDspPopupList().isEmpty()
					? popupData.getDspPopupList().get(0)
					: null;

			if (popupItem == null) {
				Logger.e("FULLP", ">> DspPopupList(popupItem) is NULL!");
				return;
			}

			// 팝업 클릭 로그
			final String actionLogging = popupItem.getPopupClickActionLoggingFunc();
			Logger.d("FULLP", ">> actionLogging : " + actionLogging);
			if (!TextUtils.isEmpty(actionLogging)) {
				runJavaScript(actionLogging);
			}

			Logger.d("FULLP", ">> popupTpCd : " + popupData.getPopupTpCd());
			Logger.d("FULLP", ">> popupCode : " + popupItem.getPopupCode());

			// Analytics here uses the popup's link, while onPopupClick below records
			// currentPageUrl.
			AnalyticsTracker.event_popupClick(webLinkUrl, popupData.getPopupTpCd(), popupItem.getPopupCode(), "banner");

			// 팝업 링크 연결
			Logger.d("FULLP", ">> linkUrl : " + webLinkUrl);
			if (webLinkUrl.startsWith("javascript:")) {
				runJavaScript(webLinkUrl);
			} else {
				openUrl(webLinkUrl);
			}
			break;

		case "onPopupClick":
			Logger.i("FULLP", ">> action > FullPopupAction.POPUP_CLICK");
			final PopupData popupData2;
			final DspPopupList popupItem2;
			final String cnncUrl;

			popupData2 = result.getParcelable("bundle_popup_data_key");

			Logger.d("FULLP", ">> PopupData : " + popupData2);

			popupItem2 = popupData2 != null && !popupData2.getDspPopupList().isEmpty()
					? popupData2.getDspPopupList().get(0)
					: null;

			if (popupItem2 == null) {
				Logger.e("FULLP", ">> DspPopupList(popupItem) is NULL!");
				return;
			}

			// 팝업 클릭 로그
			final String actionLogging2 = popupItem2.getPopupClickActionLoggingFunc();
			Logger.d("FULLP", ">> actionLogging : " + actionLogging2);
			if (!TextUtils.isEmpty(actionLogging2)) {
				runJavaScript(actionLogging2);
			}

			Logger.d("FULLP", ">> popupTpCd : " + popupData2.getPopupTpCd());
			Logger.d("FULLP", ">> popupCode : " + popupItem2.getPopupCode());

			AnalyticsTracker.event_popupClick(currentPageUrl, popupData2.getPopupTpCd(), popupItem2.getPopupCode(), "banner");

			cnncUrl = popupItem2.getDspPopupImg().getCnncUrl();
			Logger.d("FULLP", ">> linkUrl : " + cnncUrl);
			if (!TextUtils.isEmpty(cnncUrl) && cnncUrl.startsWith("javascript:")) {
				runJavaScript(cnncUrl);
			} else {
				openUrl(cnncUrl);
			}
			break;

		case "onPopupTodayCloseClick":
			Logger.i("FULLP", ">> action > FullPopupAction.POPUP_TODAY_CLOSE_CLICK");
			final PopupData popupData3;
			final String popupTpCd;
			final String displayPopupSn;
			final String expsrCyclTpCd;
			String script;

			popupData3 = result.getParcelable("bundle_popup_data_key");

			Logger.d("FULLP", ">> PopupData : " + popupData3);

			if (popupData3 == null) {
				Logger.e("FULLP", ">> PopupData is null!!");
				return;
			}

			popupTpCd = popupData3.getPopupTpCd();
			displayPopupSn = popupData3.getDisplayPopupSn();
			expsrCyclTpCd = popupData3.getExpsrCyclTpCd();

			// Example: type "A" and serial "12" give setPopupCloseToday('A', '12'); a non-empty
			// cycle "D" adds a third argument, giving setPopupCloseToday('A', '12', 'D').
			script = "setPopupCloseToday('" + popupTpCd + "', '" + displayPopupSn + "'";

			if (!TextUtils.isEmpty(expsrCyclTpCd)) {
				script += ", '" + expsrCyclTpCd + "'";
			}

			script += ")";

			Logger.d("FULLP", ">> script : " + script);

			runJavaScript(script);

			if (this instanceof MainActivity) {
				playFnbAnimation();
			}
			break;
		}
	}
	private void initFragmentResultListener() {
		Logger.d("FULLP", "++ BaseGnbActivity > initFragmentResultListener()");
		// Registered with this activity as lifecycle owner, so results arrive only while it is at
		// least started.
		getSupportFragmentManager().setFragmentResultListener("full_screen_popup_request_key", this, this::onFragmentResult);
	}
	///////////////////////////////////////////////////// ETC
	///////////////////////////////////////////////////// /////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayoutId());

		getWindow().setStatusBarColor(Color.WHITE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		initGnbListener();
		initLnbListener();
		initFnbListener();
		initFooterListener();
		initView();
		bindGnbSearchButton();
		initFragmentResultListener();

		// 메인이 아닌 페이지에서는 GNB 가 스크롤에 따라 숨고 나타난다.
		if (!TextUtils.isEmpty(currentPageUrl) && gnbLayout != null) {
			Uri uri = Uri.parse(currentPageUrl);
			Logger.d(">> ########## uri.getLastPathSegment() = "+uri.getLastPathSegment() );
			if (uri.getLastPathSegment() != null && !uri.getLastPathSegment().equalsIgnoreCase("main")) {
				AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) gnbLayout.getLayoutParams();
				params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
				gnbLayout.setLayoutParams(params);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lnbWebLayout != null) {
			// Releases the web drawer together with the screen.
			lnbWebLayout.destroy();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (fnbLayout != null) {
			fnbLayout.pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (bannerLayout != null) {
			bannerLayout.resume();
		}
		if (gnbLayout != null) {
			gnbLayout.resume();
		}

		if (fnbLayout != null) {
			fnbLayout.resume();
			Logger.i("TGOOD", ">> onResume() > fnbLayout.reloadRecentGoods (최근 갱신)");
			// Recent goods are reloaded on every resume, which picks up a list cleared by logout
			// on another screen.
			fnbLayout.reloadRecentGoods();
		}
		// A pending refresh reloads the page and the drawer and FNB data, then clears the pending
		// flag so the next resume does not repeat it.
		if (needsRefresh()) {
			reloadView();
			requestData(currentPageUrl, false, true, true);
			setRefreshPending(false);
		}
	}
	/**
	 * If nothing was closed, the screen closes. reloadScreen returns RESULT_OK with
	 * key_reload_screen. redirectAuth only passes its flag in the intent given to closeWithResult.
	 */
	@Override
	public void onBackPressed() {
		Logger.d("++ onBackPressed()");
		if (handleBackPress()) {
			return;
		}
		Intent intent = null;
		if (reloadScreen) {
			intent = new Intent();
			intent.putExtra("key_reload_screen", true);
			setResult(RESULT_OK, intent);
		} else if (redirectAuth) {
			intent = new Intent();
			intent.putExtra("key_redirect_auth", true);
		}
		// With neither flag set, the intent passed is null.
		closeWithResult(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("++ onActivityResult() requestCode = " + requestCode);
		// Popup results are ignored. Simple-auth, community and big-event results need RESULT_OK with
		// data, and a redirect-auth flag takes priority over the reload flags.
		if (requestCode == PageNavigator.REQUEST_POPUP) {
			return;
		} else if (requestCode == PageNavigator.REQUEST_SIMPLE_AUTH || requestCode == PageNavigator.REQUEST_COMMUNITY || requestCode == PageNavigator.REQUEST_BIG_EVENT) {
			if (resultCode != RESULT_OK || data == null)
				return;

			if (data.getBooleanExtra("key_redirect_auth", false)) {
				handleRedirectAuth();
				return;
			}

			final boolean reloadView = data.getBooleanExtra("key_reload_view", false);
			final boolean reloadScreen = data.getBooleanExtra("key_reload_screen", false);

			// key_reload_view wins over key_reload_screen when both are set.
			if (reloadView) {
				reloadView();
			} else if (reloadScreen) {
				String redirectUrl = data.getStringExtra("url");
				Logger.d(">> KEY_PARAM_URL redirectUrl = "+redirectUrl);
				redirectUrl = AppUtils.makeHostUrl(redirectUrl);
				boolean isHomePage = UrlUtils.isHomePageUrl(redirectUrl);

				// A home redirect opens home and clears the stack instead of reloading this
				// screen.
				if(isHomePage) {
					PageNavigator.openHomePage(this.hostActivity, true);
					return;
				}

				forceReload = true;
				this.reloadScreen = true;

				// The main screen reloads its page and its drawer and FNB data, and the category
				// list reloads its current page whatever URL came back. Other screens move to the
				// returned URL, or reload when none was given.
				if(this instanceof MainActivity) {
					reloadView();
					requestData(currentPageUrl, false, true, true);
				}
				else if ( this instanceof CategoryListActivity ) {
					reloadCurrentPage();
				}
				else {
					if(TextUtils.isEmpty(redirectUrl)) {
						reloadCurrentPage();
					}else{
						changeBaseUrl(redirectUrl);
					}
				}
			}
		} else if (requestCode == PageNavigator.REQUEST_PAGE || requestCode == PageNavigator.REQUEST_DETAIL) {
			// Page and detail results reload on key_reload_screen. Otherwise only the my page and TV pages
			// refresh their UI.
			if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("key_reload_screen", false)) {
				forceReload = true;
				reloadScreen = true;
				// Raises the reload flags first so that this screen, when closed, passes the
				// reload on to its own caller.
				if (this instanceof MainActivity) {
					reloadView();
					requestData(currentPageUrl, false, true, true);
				} else {
					reloadCurrentPage();
				}
				return;
			}
			if (currentPageUrl.contains("secured/mypage/myPage") || currentPageUrl.contains("display/ssftv/ssfTV")) {
				runJavaScript("fn_refreshAppUi()");
			}
		} else if (requestCode == PageNavigator.REQUEST_PAYMENT) {
			// A successful payment with a target URL moves the page there, and one without a URL
			// reloads it. Success with no data does nothing, and any other result code reloads the
			// page.
			if (resultCode == RESULT_OK) {
				if(data != null) {
					String targetUrl = data.getStringExtra("key_payment_result_url");
					if (TextUtils.isEmpty(targetUrl)) {
						reloadView();
					}else {
						changeUrl(targetUrl);
					}
				}
			} else {
				reloadView();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	//----------------------------------------
	protected abstract int getContentLayoutId();
}
