/*
 * Shows the member-area menu and sends each tapped row to another screen in the container
 * center_layout_1, using values kept in the "LORREVO" preferences. onCreate caches the activity,
 * the preferences and the stored version name, and onViewCreated binds the four rows and the back
 * button to onClick. The personal-page row needs a stored mobiToken and a noVip value other than
 * "true". When both hold, getEncodeUrl sends a request whose reply comes back through onSuccess
 * with tag 11 and opens the member page with the returned value in its query. The other rows open
 * web screens directly, and the back button pops the back stack.
 */
package com.lorrevo.activitys.home;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrevo.R;
import com.lorrevo.activitys.webview.ContentWebFragment;
import com.lorrevo.activitys.webview.LoginAreaWebFragment;
import com.lorrevo.activitys.webview.MemberAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.TimeStamp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class MemberAreaFragment extends BaseFragment implements OnClickListener {
    private LinearLayout llRootLayout;
    private ImageButton ibtnLeft;
    private RelativeLayout mainpagerReLayout;
    /**
     * Copy of the stored noVip preference. The exact string "true" blocks the personal-page path.
     */
    private String noVip;
    private RelativeLayout registRelayout;
    private RelativeLayout needkownRelayout;
    private RelativeLayout specialofferRelayout;
    private static final String TAG = "MemberAreaFragment";

    /**
     * Cast from getActivity in onCreate, so this fragment can only be attached to a
     * HomeFragmentActivity. It is used as the context for preferences and toasts.
     */
    private HomeFragmentActivity homeActivity;
    private SharedPreferences preferences;
    /**
     * Version name read once in onCreate and appended as the v parameter of the request built in
     * getEncodeUrl.
     */
    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeFragmentActivity) getActivity();
        preferences = homeActivity.getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.member_area_layout, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here rather than in onCreate so the value is refreshed whenever the view is
        // recreated, for example after coming back from a login screen that replaced this
        // fragment.
        noVip = preferences.getString("noVip", "");
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        mainpagerReLayout = (RelativeLayout) view.findViewById(R.id.private_main_page);
        registRelayout = (RelativeLayout) view.findViewById(R.id.regist_vipcard);
        needkownRelayout = (RelativeLayout) view.findViewById(R.id.some_needkown);
        specialofferRelayout = (RelativeLayout) view.findViewById(R.id.special_offer_product);
        llRootLayout = (LinearLayout) view.findViewById(R.id.ll_member_area);
        llRootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        ibtnLeft.setOnClickListener(this);
        mainpagerReLayout.setOnClickListener(this);
        registRelayout.setOnClickListener(this);
        needkownRelayout.setOnClickListener(this);
        specialofferRelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        } else if (v == mainpagerReLayout) {
            String token = preferences.getString("mobiToken", "");
            // Both conditions must hold: an empty token sends the user to login, and so does noVip
            // equal to "true". A missing noVip reads as "" and does not block.
            if (token != null && !"".equals(token) && !noVip.equals("true")) {
                getEncodeUrl();
            } else {
                Toast.makeText(homeActivity, "请登录", Toast.LENGTH_SHORT).show();
                // The login screen gets TAG "member" in its arguments. It replaces this fragment,
                // and the back stack entry restores this fragment on back press.
                PhoneVipCardLoginFragment PhoneCardLoginFragment = new PhoneVipCardLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "member");
                PhoneCardLoginFragment.setArguments(bundle);
                FragmentTransaction transactions = getFragmentManager().beginTransaction();
                transactions.replace(R.id.center_layout_1, PhoneCardLoginFragment);
                transactions.addToBackStack(null);
                transactions.commit();
            }
        } else if (v == registRelayout) {
            String url = "http://vip.retailer.example/VIPMember/card_activate1.aspx?from=app";
            LoginAreaWebFragment loginAreaWebFragment = new LoginAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loginAreaWebFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Using add plus hide, unlike replace, keeps this fragment's view alive under the web
            // screen. Popping the back stack reverses both steps and shows it again unchanged.
            transaction.add(R.id.center_layout_1, loginAreaWebFragment);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (v == needkownRelayout) {
            ContentWebFragment contentWebFragment = new ContentWebFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.center_layout_1, contentWebFragment);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (v == specialofferRelayout) {
            String url = "http://city.retailer-vip.example";
            MemberAreaWebFragment webFragment = new MemberAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "specialofferRelayout");
            bundle.putString("titles", "特约商户优惠");
            webFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.center_layout_1, webFragment);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void getEncodeUrl() {
        String uId = preferences.getString("uid", "");
        // The content parameter is the stored uid and the current time joined by a pipe, e.g. uid
        // 42 gives content=42|followed by the time formatted by TimeStamp. An empty uid still
        // sends a request, with content starting at the pipe.
        String url = "http://app.retailer-store.example:20000/rest/aes/encrypt?content=" + uId + "|" + TimeStamp.DateToYMdHmsToString(new Date());
        url = url + "&v=" + verName;
        // Tag 11 routes the reply to the matching case in onSuccess.
        stringRequest(url, false, 11, null);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 11:
                JsonParser parser = new JsonParser();
                JsonObject asJsonObject = parser.parse(response).getAsJsonObject();
                // Expects a JSON object with a string field "object". That value becomes the param
                // of the member page URL.
                String object = asJsonObject.get("object").getAsString();
                String encode = "";
                try {
                    // URL-encoded so characters such as +, / or = in the returned value stay
                    // inside one query parameter. UTF-8 is always available in Java, so the catch
                    // is not reached in practice.
                    encode = URLEncoder.encode(object, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = "http://vip.retailer.example/VIPMember/Member.aspx?param=" + encode + "&from=app";
                LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                webFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replaces rather than adds, so this fragment's view is destroyed and
                // onViewCreated runs again when the user comes back.
                transaction.replace(R.id.center_layout_1, webFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

        }
    }

    @Override
    public String getFragmentName() {
        return "MemberAreaFragment";
    }

}
