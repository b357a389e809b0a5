/*
 * Shows the member-area menu inside HomeActivity and sends each tapped row to another fragment in
 * the center_layout_1 container. onCreate caches the preferences store and the app version name.
 * onViewCreated binds the back button and the four rows to this listener, and onClick acts on
 * whichever view was tapped. The member home page needs a login: with no mobiToken, or with noVip
 * set to "true", the phone login fragment is shown. Otherwise getEncodeUrl sends the uid and the
 * current time to an encrypt endpoint, and onSuccess opens the member page with the result.
 */
package com.lorrevo.activitys.slidemenu;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.slidemenu.vipcard.PhoneVipCardLoginFragment;
import com.lorrevo.activitys.webview.fragement.ContentWebFragment;
import com.lorrevo.activitys.webview.fragement.LoginAreaWebFragment;
import com.lorrevo.activitys.webview.fragement.MemberAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.TimeStamp;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class MemberAreaFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "MemberAreaFragment";
    private ImageButton ibtnLeft;
    private RelativeLayout mainpagerReLayout;//主页
    private RelativeLayout registRelayout;//注册
    private RelativeLayout needkownRelayout;//须知
    private RelativeLayout specialofferRelayout;//特约商户优惠
    private LinearLayout llRootLayout;
    private HomeActivity homeActivity;
    private SharedPreferences preferences;
    private String verName;
    private String noVip;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (HomeActivity)getActivity();
        preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        // The version name is read from the verName key of the private LORREVO preferences. When
        // that value is empty, the code falls back to getVerName(homeActivity).
        verName=preferences.getString("verName","");
        if(StringUtil.isEmpty(verName)){
            verName=getVerName(homeActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_area_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // noVip is read each time the view is created, so a value saved while this view exists is
        // only seen after the view is rebuilt.
        noVip = preferences.getString("noVip","");
        ibtnLeft = (ImageButton)view.findViewById(R.id.ibtnLeft);
        mainpagerReLayout = (RelativeLayout)view.findViewById(R.id.private_main_page);
        registRelayout = (RelativeLayout)view.findViewById(R.id.regist_vipcard);
        needkownRelayout = (RelativeLayout)view.findViewById(R.id.some_needkown);
        specialofferRelayout = (RelativeLayout)view.findViewById(R.id.special_offer_product);
        llRootLayout = (LinearLayout)view.findViewById(R.id.ll_member_area);
        llRootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        ibtnLeft.setOnClickListener(this);
        mainpagerReLayout.setOnClickListener(this);
        registRelayout.setOnClickListener(this);
        needkownRelayout.setOnClickListener(this);
        specialofferRelayout.setOnClickListener(this);

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        if(v == ibtnLeft){
            // Pops the top back-stack entry, which returns to the fragment shown before this one.
            getFragmentManager().popBackStack();
        }else if(v == mainpagerReLayout){
            //主页
            String token = preferences.getString("mobiToken","");
            // A login is required when the token is empty or noVip is the string "true". Example:
            // token "abc" with noVip "" takes the else branch and calls getEncodeUrl.
            if(token == null || "".equals(token) || noVip.equals("true")){
                ToastUtil.show(homeActivity, "请登录");
                PhoneVipCardLoginFragment phoneVipCardLoginFragment = new PhoneVipCardLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "member");
                phoneVipCardLoginFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Unlike the other rows, this uses replace instead of add-and-hide. This
                // fragment's view is therefore destroyed, and onViewCreated runs again, rereading
                // noVip, when the user comes back.
                transaction.replace(R.id.center_layout_1, phoneVipCardLoginFragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go ahead even after the activity
                // has saved its state, at the cost of losing the change if that state is later
                // restored.
                transaction.commitAllowingStateLoss();
            }else{
                getEncodeUrl();
            }

        }else if(v == registRelayout){
            //注册
            String url = "http://vip.shop.example/VIPMember/card_activate1.aspx?from=app";
            LoginAreaWebFragment loginAreaWebFragment = new LoginAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loginAreaWebFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.center_layout_1,loginAreaWebFragment);
            // Adding the new fragment on top and hiding this one keeps this fragment's views and
            // state alive. Popping the back stack removes the web fragment and shows this one
            // again without rebuilding it.
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        }else if(v == needkownRelayout){
            //须知
            ContentWebFragment contentWebFragment = new ContentWebFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.center_layout_1, contentWebFragment);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

        }else if(v == specialofferRelayout) {
            String url = "http://city.shop.example";//商户优惠
            MemberAreaWebFragment memberAreaWebFragment = new MemberAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title","specialofferRelayout");
            bundle.putString("titles", "特约商户优惠");
            memberAreaWebFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.center_layout_1, memberAreaWebFragment);
            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }

    }

    private void getEncodeUrl() {
        // The content is built from the uid preference, not from mobiToken, joined by '|' to the
        // current time formatted by TimeStamp. Example: uid "42" gives content=42|<formatted
        // time>. The tag 11 passed to stringRequest is the value onSuccess switches on.
        String token = preferences.getString("uid","");
        String url = "http://app.shop.example:20000"+"/rest/aes/encrypt?content=" + token +'|'+ TimeStamp.DateToYMdHmsToString(new Date())+"&v="+verName;
        stringRequest(url, false, 11,null);
    }
    @Override
    protected <T> void onSuccess(String object, int tag) {
        super.onSuccess(object, tag);
        // Only tag 11 is handled here; any other tag gets just the superclass call.
        switch (tag){
            case 11:
                if(!StringUtil.isEmpty(object)){
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    // The body must be a JSON object, because getAsJsonObject throws otherwise.
                    JsonObject json = parser.parse(object).getAsJsonObject();  //创建JsonObject对象
                    String objectdata = "";
                    if(json.has("object")){
                        objectdata = json.get("object").getAsString();
                        String param = "";
                        // Nothing happens when the object field is missing or empty.
                        if(!StringUtil.isEmpty(objectdata)){
                            try {
                                // The value is URL-encoded so any reserved characters in the
                                // returned text survive as the param query value. UTF-8 is always
                                // supported, so the catch is not expected to run; if it did, param
                                // would stay empty and the page would still open.
                                param = URLEncoder.encode(objectdata, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            //会员主页
                            String url = "http://vip.shop.example/VIPMember/Member.aspx?param="+param+"&from=app";
                            LoginAreaWebFragment loginAreaWebFragment = new LoginAreaWebFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("url",url);
                            loginAreaWebFragment.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.add(R.id.center_layout_1, loginAreaWebFragment);
                            transaction.hide(this);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }
                break;
        }
    }
}
