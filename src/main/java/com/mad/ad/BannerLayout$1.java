package com.mad.ad;

import android.webkit.WebView;

import unnamed.BaseWebViewClient;

/**
 * WebViewClient баннера: по окончании загрузки страницы выставляет флаг pageLoaded
 */
final class BannerLayout$1 extends BaseWebViewClient {

	private BannerLayout bannerLayout;

	BannerLayout$1(BannerLayout layout) {
		bannerLayout = layout;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// Set after the base handling, once the page has finished loading.
		bannerLayout.pageLoaded = true;
	}
}
