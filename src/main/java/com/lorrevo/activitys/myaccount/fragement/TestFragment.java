/*
 * A fragment that, when created, casts its host activity to HomeActivity and opens the "LORREVO"
 * preferences, then builds its screen by inflating the item_paytype layout and returning it
 * unchanged. The fields for the list, adapter, empty-state layout and ID are declared but are
 * given no values in the code here. onCreate runs before onCreateView, so homeActivity and
 * preference are set before the view exists. Hosting this fragment in any activity other than
 * HomeActivity makes the cast throw ClassCastException.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.adapter.AdderessManageAdapter;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.components.BaseFragment;

import java.util.List;

public class TestFragment extends BaseFragment{
    private ImageButton ibtnLeft;
    private RefreshListView show_site;
    private TextView tv_site_insert;
    private AdderessManageAdapter siteAdapter;
    private List<SiteModel> siteList;
    private RelativeLayout rl_noaddress;
    private HomeActivity homeActivity;
    private SharedPreferences preference;
    private String ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fixes which activity may host this fragment, and the result is kept for later
        // calls such as getSharedPreferences.
        homeActivity = (HomeActivity) getActivity();
        // Reads the private "LORREVO" preferences file, which is shared with any other code that
        // opens it by the same name.
        preference = homeActivity.getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is inflated without being attached, and the fragment
        // framework adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.item_paytype, null);
        return view;
    }

    @Override
    public String getFragmentName() {
        // The name is a fixed literal, so renaming this class does not change what BaseFragment
        // receives.
        return "MyAccountSiteManageFragment";
    }
}
