/*
 * Hosts a shake-game web page in a WebView and reacts to two custom URL markers that the page
 * navigates to. "toseeaward:" opens MyAccountCouponFragment over this fragment. "shakecomplete:"
 * carries comma-separated fields, which are parsed into the code, price, jsessionId, time and
 * activeId fields. If the carried session equals the application's session id, invalate sends a
 * voucher request with tag 1. Its success sends a record request with tag 2, and that success
 * reloads the WebView with a result page built from the parsed values. If the session does not
 * match, a toast appears and the activity is asked to select tab 103.
 */
package com.lorrevo.activitys.home;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.MyAccountCouponFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摇一摇jsbridge
 */
public class ShakeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ShakeFragment";
    private WebView contentView;
    private TextView titleNameTextV;
    private HomeFragmentActivity activity;
    private String htmlUrl;
    private String titleName;
    private ImageButton ibtnLeft, ib_share;
    private SharedPreferences preferences;
    private String verName;
    /**
     * Holds the whole matching URL segment, which is appended as is to later query strings.
     */
    private String code;
    /**
     * price2 is the segment text after ':' and price is the value after '=' inside it; for
     * example, "p:x=12" gives price2 "x=12" and price "12".
     */
    private String price, price2;
    private String uid;
    /**
     * activeId keeps the whole segment, and activeId2 keeps only the part after its first '='.
     */
    private String activeId, activeId2;
    private String time;
    private CustomApplication application;
    private String jsessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zsms_webview, null);
        activity = (HomeFragmentActivity) getActivity();
        preferences = activity.getSharedPreferences("LORREVO", activity.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        application = (CustomApplication) activity.getApplication();
        // Arguments are optional; without them htmlUrl and titleName stay null.
        if (getArguments() != null) {
            htmlUrl = getArguments().getString("url");
            titleName = getArguments().getString("titleName");
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for the whole host window, not only for this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化界面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(final View view) {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        titleNameTextV = (TextView) view.findViewById(R.id.title_name_textview);
        ib_share = (ImageButton) view.findViewById(R.id.ib_share);
        // The share button from the shared layout is hidden on this screen.
        ib_share.setVisibility(View.GONE);
        titleNameTextV.setText(titleName);
        contentView = (WebView) view.findViewById(R.id.web_content);
        contentView.getSettings().setUseWideViewPort(true);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setAppCacheEnabled(false);
        contentView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        contentView.loadUrl(htmlUrl);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by substring, so the marker can appear anywhere in the URL. The
                // coupon screen is added next to this hidden fragment in center_layout_1, and the
                // back stack entry lets Back reveal it again.
                if (url.contains("toseeaward:")) {
                    FragmentTransaction trasAction = getFragmentManager().beginTransaction();
                    MyAccountCouponFragment fragment = new MyAccountCouponFragment();
                    trasAction.hide(ShakeFragment.this).add(R.id.center_layout_1, fragment, "mcouponFragment");
                    trasAction.addToBackStack(null);
                    trasAction.commit();
                } else if (url.contains("shakecomplete:")) {
                    // Splits the marker URL on commas and tests each segment by substring; a
                    // segment that contains several keywords fills every matching field.
                    String[] lollipopSave = url.split(",");
                    List<String> aaList = new ArrayList<String>();
                    aaList = Arrays.asList(lollipopSave);
                    for (int i = 0; i < aaList.size(); i++) {
                        if (aaList.get(i).contains("code")) {
                            code = aaList.get(i);
                        }
                        if (aaList.get(i).contains("price")) {
                            price2 = aaList.get(i).split(":")[1];
                            String[] priceArr = price2.split("=");
                            price = priceArr[1];
                        }
                        if (aaList.get(i).contains("jsessionId")) {
                            // Needs at least two '=' characters and takes the third piece, so
                            // "a=b=XYZ" becomes "JSESSIONID=XYZ", the form compared below.
                            String[] jsessionIdArr = aaList.get(i).split("=");
                            jsessionId = "JSESSIONID=" + jsessionIdArr[2];
                        }
                        if (aaList.get(i).contains("time")) {
                            time = aaList.get(i);
                        }
                        if (aaList.get(i).contains("activeId")) {
                            activeId = aaList.get(i);
                            activeId2 = activeId.split("=")[1];
                        }
                    }

                    // Only a session match continues to the voucher request; any mismatch skips
                    // all network calls.
                    if (jsessionId.equals(application.getSessionId())) {
                        invalate();
                    } else {
                        Toast.makeText(getActivity(), "登录已过期或者已在其他地方登录,请重新登录", 0).show();
                        activity.onTabSelected(103);
                    }

                }
                // Returning true for either marker stops the WebView from navigating to it; every
                // other URL loads normally.
                return url.contains("toseeaward:") || url.contains("shakecomplete:");
            }
        });

    }

    public void invalate() {
        // The raw code segment becomes the whole query string of the voucher assign call.
        String urls = "https://www.shopweb.example/infinitycommercewebservices/v1/infinity/voucher/assign?" + code;
        // The stored mobiToken is sent as the X-Token header, or an empty value if none is saved.
        String token = preferences.getString("mobiToken", "");
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(urls, null, false, 1, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 1) {
            // The member id falls back from "uid" to "number" when "uid" is empty.
            uid = preferences.getString("uid", "");
            if (uid.equals("")) {
                uid = preferences.getString("number", "");
            }
            // Each inserted segment already has the form name=value, so it joins the query
            // directly; tag 2 sends the reply to the next branch.
            String urls = "http://app.shopapi.example:20000/rest/shake/d?" + code + "&" + price2 + "&memberId=" + uid + "&" + activeId + "&type=1&" + time + "&v=" + verName;
            stringRequest(urls, false, 2, null);
        }
        if (tag == 2) {
            // Final step of the chain: it loads the result page built from activeId2, the rebuilt
            // session string, uid and price.
            String htmlurl = "http://app.shopapi.example:20000/shop/active/shake.html?b=" + activeId2 + "&c=" + jsessionId + "&a=" + uid + "&d=" + price + "&v=" + verName;
            contentView.loadUrl(htmlurl);
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        // Only delegates, so a failed tag 1 or tag 2 request ends the chain and the page is not
        // reloaded.
        super.onResponseError(error, tag);
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            this.getFragmentManager().popBackStack();
        }

    }

    @Override
    public String getFragmentName() {
        return "ContentWebFragment";
    }
}
