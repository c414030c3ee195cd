/*
 * Shows one page in a WebView under a toolbar whose title is given by the caller. newInstance
 * stores the title and a page type in the arguments, and onCreate reads them back. onCreateView
 * inflates and binds the views, then onViewCreated sets up the toolbar and loads the URL that
 * getUrlForType picks for the type. A loading indicator is shown before the load starts and hidden
 * when a page finishes; a failure of the main page hides the WebView and shows a toast. handleBack
 * steps back through the WebView history before popping the fragment back stack.
 */
package com.telteren.myk.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telteren.myk.R;
import com.telteren.myk.util.FragmentNavigator;
import com.wang.avi.AVLoadingIndicatorView;

public class BackActionFragment extends BaseFragment {

    private WebView webView;
    private AVLoadingIndicatorView loadingIndicator;

    private String toolbarTitle;
    private int webViewType;

    /**
     * Title and type travel in the arguments Bundle, so they survive the system recreating the
     * fragment.
     */
    public static BackActionFragment newInstance(String toolbarTitle, int webViewType) {
        BackActionFragment fragment = new BackActionFragment();
        Bundle args = new Bundle();
        args.putString("extra_arg_toolbar_title", toolbarTitle);
        args.putInt("extra_arg_web_view_type", webViewType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            toolbarTitle = getArguments().getString("extra_arg_toolbar_title");
            // Type 0, the default when the key is absent, matches no case in getUrlForType, which
            // then throws IllegalArgumentException.
            webViewType = getArguments().getInt("extra_arg_web_view_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupWebView();
    }

    private void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
    }

    private void setupToolbar(View view) {

        // The casts require the host to be an AppCompatActivity. The title is drawn in the custom
        // tv_title view, which is why the action bar's own title is turned off.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(toolbarTitle);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The up arrow goes to FragmentNavigator.navigateBack rather than handleBack, so it leaves
        // the screen without stepping through the WebView history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.navigateBack(getActivity());
            }
        });
    }

    private void setupWebView() {
        // JavaScript is enabled before the first URL is loaded, so the first page can already run
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        showLoading();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // This overload runs for any failed resource, so only a failure of the main page
                // hides the WebView. getContext is checked because the
                // callback can arrive after the fragment is detached.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.INVISIBLE);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Unable to open the page(network is not available)", Toast.LENGTH_SHORT).show();
                    }
                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returning false lets this WebView load every link the page follows, instead of
                // handing the link off elsewhere.
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This callback fires for every finished page, including pages reached through
                // links or goBack, while the indicator is shown only once, in setupWebView.
                hideLoading();
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(getUrlForType(webViewType));
    }

    // 1 privacy policy, 2 EULA, 3 refund and return, 4 terms and conditions, 5 legacy camera help
    private String getUrlForType(int webViewType) {
        switch (webViewType) {
            case 1:
                return "file:///android_res/raw/" + getString(R.string.privacy_policy_html);
            case 2:
                return "file:///android_res/raw/" + getString(R.string.end_user_agreement_html);
            case 3:
                return "file:///android_res/raw/" + getString(R.string.refund_and_return_html);
            case 4:
                return "file:///android_res/raw/" + getString(R.string.terms_and_conditions_html);
            case 5:
                return getString(R.string.legacy_camera_guide_help_url);

        }

        // Any other type ends up here, including the default 0.
        throw new IllegalArgumentException("Invalid type");
    }

    private void showLoading() {
        loadingIndicator.smoothToShow();
    }

    private void hideLoading() {
        loadingIndicator.hide();
    }

    /**
     * Goes back one WebView history entry when there is one. Only when the WebView has no earlier
     * entry is the fragment popped.
     */
    public void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            FragmentNavigator.popBackStackIfAny(getFragmentManager());
        }
    }
}
