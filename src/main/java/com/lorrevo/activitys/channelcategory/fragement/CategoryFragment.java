/*
 * Shows a product screen with three panels: a category tree, an A–Z brand list and an A–Z
 * own-brand list, each filled from a JSON reply. When the view is created, the category request
 * goes out with tag 11. Tapping the brand or own-brand tab sends tag 10 or 12, and onSuccess
 * routes each reply by tag to its parser. The brand parsers refill brandList or pritList, and the
 * matching load*View method then attaches a reused panel, assigns section letters, sorts, fills
 * the side bar and sets the adapter. Tapping a third-level category opens a search fragment with
 * that category's name and id.
 */
package com.lorrevo.activitys.channelcategory.fragement;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.adapter.ParentAdapter;
import com.lorrevo.activitys.channelcategory.adapter.PritAdapter;
import com.lorrevo.activitys.channelcategory.adapter.SortAdapter;
import com.lorrevo.activitys.channelcategory.bean.CharacterParser;
import com.lorrevo.activitys.channelcategory.bean.ChildEntity;
import com.lorrevo.activitys.channelcategory.bean.ParentEntity;
import com.lorrevo.activitys.channelcategory.bean.PinyinComparator;
import com.lorrevo.activitys.channelcategory.bean.PritComparator;
import com.lorrevo.activitys.channelcategory.bean.PritModel;
import com.lorrevo.activitys.channelcategory.bean.SortModel;
import com.lorrevo.activitys.home.fragement.SearchFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.views.OwnSideBarView;
import com.lorrevo.views.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its tab TextViews, the group-expand listener for the tree, and
 * the receiver of third-level clicks from ParentAdapter.
 */
@Instrumented
public class CategoryFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener {

    private static final String TAG = "CategoryFragment";
    private ExpandableListView eList;
    private ParentAdapter adapter;
    /**
     * Groups of the category tree. loadViews creates it empty before each category request,
     * parseCategoryData appends to it, and onClickPosition indexes into it.
     */
    private ArrayList<ParentEntity> parents;
    /**
     * Each tab has two TextViews: the plain one takes clicks, and the one ending in 1 is shown
     * instead while that tab is selected.
     */
    private TextView tv_category, tv_brand, tv_brand_own, tv_category1, tv_brand1, tv_brand_own1;
    private TextView tvTopTitle;

    private SortAdapter adapter2;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBarView sideBar;
    /**
     * Shared by both letter panels, so it holds the dialog of whichever panel was loaded last.
     */
    private TextView dialog;
    private ListView sortListView;
    /**
     * After filledData this is the same list object as brandList, so sorting it reorders
     * brandList.
     */
    private List<SortModel> SourceDateList;

    private OwnSideBarView ownBar;
    private ListView pritListView;
    private List<PritModel> PritDateList;
    private PritAdapter adapter3;
    private CharacterParser characterParser1;
    private PritComparator pritComparator1;
    /**
     * Filled from the tag 10 reply and cleared before each reload. filledData writes section
     * letters onto these same objects.
     */
    private List<SortModel> brandList;
    private List<PritModel> pritList;
    /**
     * When true, a tab click empties the panel and requests the list again. When false, the click
     * only switches which panel is visible.
     */
    private Boolean yesNo = true;
    private Boolean yesNo1 = true;
    private LinearLayout show_list, show_letter, show_private;
    /**
     * Panel layouts inflated once in initViews and reused. letter and prit are moved into their
     * containers on each load.
     */
    private View child, letter, prit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here rather than in onCreate because the lookups need the inflated
        // layout.
        initViews(view);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is not attached here; the framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_classify_layout, null);
    }

    // 初始化
    private void initViews(View view) {
        tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);

        tvTopTitle.setText("产品分类");
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_brand = (TextView) view.findViewById(R.id.tv_brand);
        tv_brand_own = (TextView) view.findViewById(R.id.tv_brand_own);
        tv_category1 = (TextView) view.findViewById(R.id.tv_category1);
        tv_brand1 = (TextView) view.findViewById(R.id.tv_brand1);
        tv_brand_own1 = (TextView) view.findViewById(R.id.tv_brand_own1);
        brandList = new ArrayList<SortModel>();
        pritList = new ArrayList<PritModel>();
        // Sends the category request with tag 11. parseCategoryData uses eList, which is assigned
        // below, so that reply must not be handled before initViews returns.
        loadViews();

        show_list = (LinearLayout) view.findViewById(R.id.show_list);
        show_letter = (LinearLayout) view.findViewById(R.id.show_letter);
        show_private = (LinearLayout) view.findViewById(R.id.show_private);
        // attachToRoot is false, so each view takes its container's layout params without being
        // added yet. letter and prit are attached only when their lists load.
        child = LayoutInflater.from(getActivity()).inflate(R.layout.activity_member, show_list, false);
        letter = LayoutInflater.from(getActivity()).inflate(R.layout.activity_classify_letter, show_letter, false);
        prit = LayoutInflater.from(getActivity()).inflate(R.layout.activity_classify_priva, show_private, false);
        show_list.addView(child);
        // Looked up after child is attached to show_list, so a list inside child's layout is
        // reachable from the fragment root.
        eList = (ExpandableListView) view.findViewById(R.id.list);
        // Only the plain tab views get listeners; the variants ending in 1 are display-only.
        tv_category.setOnClickListener(this);
        tv_brand.setOnClickListener(this);
        tv_brand_own.setOnClickListener(this);
    }

    private void loadLetterView() {
        // tv_brand1 is visible only while the brand tab is selected. A reply that arrives after
        // the user has moved to another tab fills the panel without showing it.
        if (tv_brand1.getVisibility() == View.VISIBLE) {
            show_list.setVisibility(View.GONE);
            show_private.setVisibility(View.GONE);
            show_letter.setVisibility(View.VISIBLE);
        }
        // letter is reused across loads, so it is detached first; otherwise addView would fail on
        // a reload because the view still has a parent.
        show_letter.removeAllViews();
        show_letter.addView(letter);
        // The parser and the side bar must be set before filledData, which reads characterParser
        // and writes the side bar's letters.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBarView) letter.findViewById(R.id.sidrbar);
        dialog = (TextView) letter.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // adapter2 is assigned further down, but the listener reads it only when a letter
                // is touched. A position of -1 means no row has that section, so the list does not
                // move.
                int position = adapter2.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) letter.findViewById(R.id.country_lvcountry);
        // filledData returns the list it was given, so SourceDateList and brandList are one list
        // and the sort below reorders brandList in place.
        SourceDateList = filledData(brandList);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter2 = new SortAdapter(getActivity(), SourceDateList, this);
        sortListView.setAdapter(adapter2);

    }

    private void loadPritLetterView() {
        // Same tab check as loadLetterView, keyed on tv_brand_own1.
        if (tv_brand_own1.getVisibility() == View.VISIBLE) {
            show_list.setVisibility(View.GONE);
            show_letter.setVisibility(View.GONE);
            show_private.setVisibility(View.VISIBLE);
        }
        // Like loadLetterView, the container is cleared first, because adding prit while it still
        // has a parent throws IllegalStateException.
        show_private.removeAllViews();
        show_private.addView(prit);
        // As in loadLetterView, the parser and ownBar are set before filledPritData needs them.
        characterParser1 = CharacterParser.getInstance();
        pritComparator1 = new PritComparator();
        ownBar = (OwnSideBarView) prit.findViewById(R.id.sidrbar);
        // Overwrites the shared dialog field with this panel's view.
        dialog = (TextView) prit.findViewById(R.id.dialog);
        ownBar.setTextView(dialog);
        ownBar.setOnTouchingLetterChangedListeners(new OwnSideBarView.OnTouchingLetterChangedListeners() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter3.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    pritListView.setSelection(position);
                }
            }
        });

        pritListView = (ListView) prit.findViewById(R.id.country_lvcountry);
        // Returns pritList itself, so the sort reorders pritList in place.
        PritDateList = filledPritData(pritList);
        Collections.sort(PritDateList, pritComparator1);
        adapter3 = new PritAdapter(getActivity(), PritDateList, this);
        pritListView.setAdapter(adapter3);
    }

    /**
     * Builds a three-level tree. Top-level subcategories become groups, their subcategories become
     * ChildEntity rows, and the next level becomes parallel name and id lists. A category without a
     * nested "subcategories" array is a leaf and gets an empty list.
     */
    public void parseCategoryData(String response) {
        try {
            // An empty reply builds nothing and sets no adapter.
            if (!StringUtil.isEmpty(response)) {

                // Expected shape:
                // {subcategories:[{name,id,subcategories:[{name,id,subcategories:[{name,id}]}]}]}.
                JSONObject obj = JSONObjectInstrumentation.init(response);
                if (obj.has("subcategories")) {
                    JSONArray jsonArray = obj.getJSONArray("subcategories");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString returns the element's JSON text, which is parsed again into an
                        // object.
                        JSONObject mobj = JSONObjectInstrumentation.init(jsonArray.getString(i));
                        String name = mobj.optString("name");
                        // Top-level entries without a name are skipped, so group indexes in
                        // parents count only named entries. Second- and third-level entries are
                        // kept even when unnamed.
                        if (!name.equals("")) {
                            ParentEntity parent = new ParentEntity();
                            parent.setGroupName(name);
                            parent.setUrl(mobj.optString("id"));
                            JSONArray jsonArray1 = mobj.has("subcategories") ? mobj.getJSONArray("subcategories") : new JSONArray();
                            ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject mobj1 = JSONObjectInstrumentation.init(jsonArray1.getString(j));
                                ChildEntity child = new ChildEntity();
                                String name1 = mobj1.optString("name");
                                String id1 = mobj1.optString("id");
                                child.setGroupName(name1);
                                child.setId(id1);
                                JSONArray jsonArray2 = mobj1.has("subcategories") ? mobj1.getJSONArray("subcategories") : new JSONArray();
                                // Each name and id is added in the same pass, so index k pairs
                                // them; onClickPosition relies on that pairing.
                                ArrayList<String> childNames = new ArrayList<String>();
                                ArrayList<String> childId = new ArrayList<String>();
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject mobj2 = JSONObjectInstrumentation.init(jsonArray2.getString(k));
                                    String name2 = mobj2.optString("name");
                                    String id = mobj2.optString("id");
                                    childNames.add(name2);
                                    childId.add(id);
                                }
                                child.setChildNames(childNames);
                                child.setChildId(childId);
                                childs.add(child);
                            }
                            parent.setChilds(childs);
                            // Appended, so parents must start fresh; loadViews sets a new list
                            // before each category request.
                            parents.add(parent);
                        }
                    }
                    // The adapter is set only after the whole loop. A JSONException anywhere
                    // leaves the tree without an adapter, even though groups parsed before it are
                    // already in parents.
                    eList.setOnGroupExpandListener(this);
                    adapter = new ParentAdapter(getActivity(), this.parents, this, 2);
                    eList.setAdapter(adapter);
                    adapter.setOnChildTreeViewClickListener(this);
                    // Every group starts expanded.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        eList.expandGroup(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // The tags match the request methods: 11 from loadViews, 10 from loadLetter, 12 from
        // loadPrivate.
        if (tag == 11) {
            parseCategoryData(response);
        } else if (tag == 10) {
            try {
                // Expected shape is an array of arrays. Only the element at index 1 of each inner
                // array is read, as an array of {name, code} objects; for example,
                // [[x,[{name,code},{name,code}]]] yields two rows.
                JSONArray array = JSONArrayInstrumentation.init(response);
                brandList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = JSONArrayInstrumentation.init(array.getString(i));
                    for (int j = 0; j < array1.length(); j++) {
                        // Other indexes of each inner array are ignored.
                        if (j == 1) {
                            JSONArray array2 = JSONArrayInstrumentation.init(array1.getString(j));
                            int brandCount = array2.length();
                            for (int x = 0; x < brandCount; x++) {
                                SortModel sortModel = new SortModel();
                                JSONObject jsonObject = JSONObjectInstrumentation.init(array2.getString(x));
                                String name = jsonObject.optString("name");
                                String code = jsonObject.optString("code");
                                sortModel.setName(name);
                                sortModel.setCode(code);
                                // Rows are appended, not replaced. brandList is cleared at the start
                                // of each brand response so entries don't pile up.
                                brandList.add(sortModel);
                            }
                        }
                    }
                }
                // Runs only after every row is parsed; a JSONException skips it, so the brand
                // panel stays empty.
                loadLetterView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 12) {
            try {
                // Same shape as the brand reply, read into PritModel rows.
                JSONArray array = JSONArrayInstrumentation.init(response);
                pritList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = JSONArrayInstrumentation.init(array.getString(i));
                    for (int j = 0; j < array1.length(); j++) {
                        if (j == 1) {
                            JSONArray array2 = JSONArrayInstrumentation.init(array1.getString(j));
                            int brandCount = array2.length();
                            for (int x = 0; x < brandCount; x++) {
                                PritModel pritModel = new PritModel();
                                JSONObject jsonObject = JSONObjectInstrumentation.init(array2.getString(x));
                                String name = jsonObject.optString("name");
                                String code = jsonObject.optString("code");
                                pritModel.setName(name);
                                pritModel.setCode(code);
                                // Appended to pritList, which is cleared at the start of each
                                // own-brand response.
                                pritList.add(pritModel);
                            }
                        }
                    }
                }
                // As with brands, the panel is built only when the whole reply parses.
                loadPritLetterView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets each model's section letter from the first character of
     * characterParser.getSelling(name), upper-cased. A result starting with b gives B; one
     * starting with a digit gives #. An empty result would make substring throw. It then gives the
     * side bar the distinct letters in sorted order and returns the same list it received.
     */
    private List<SortModel> filledData(List<SortModel> date) {
        for (int i = 0; i < date.size(); i++) {
            String pinyin = characterParser.getSelling(date.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                date.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                date.get(i).setSortLetters("#");
            }
        }

        List<String> datas = new ArrayList<String>();
        for (int i = 0; i < date.size(); i++) {
            datas.add(date.get(i).getSortLetters());
        }
        // HashSet drops duplicates but loses order, so the sort is needed. For example, B, A, B, #
        // becomes #, A, B, because # sorts before capital letters.
        removeDuplicate(datas);
        Collections.sort(datas);
        String[] arr = new String[datas.size()];
        arr = datas.toArray(arr);
        sideBar.setbStrings(arr);
        return date;
    }

    /**
     * Works in place on the given list; the order afterwards is whatever order the HashSet
     * iterates in.
     */
    public void removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Same steps as filledData, using characterParser1 and ownBar, so ownBar must be set before
     * this runs.
     */
    private List<PritModel> filledPritData(List<PritModel> date) {
        for (int i = 0; i < date.size(); i++) {
            String pinyin = characterParser1.getSelling(date.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                date.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                date.get(i).setSortLetters("#");
            }
        }

        List<String> datas = new ArrayList<String>();
        for (int i = 0; i < date.size(); i++) {
            datas.add(date.get(i).getSortLetters());
        }
        removeDuplicate(datas);
        Collections.sort(datas);
        String[] arr = new String[datas.size()];
        arr = datas.toArray(arr);
        ownBar.setbStrings(arr);
        return date;
    }

    private void loadViews() {
        // Reset here so a new category reply does not append to the previous groups.
        parents = new ArrayList<ParentEntity>();
        //产品分类
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/catalogs/infinityProductCatalog/Online/categories/app_category?options=SUBCATEGORIES";
        // Tag 11 routes the reply to parseCategoryData.
        stringRequest(url, true, 11, null);
    }

    private void loadLetter() {
        //品牌列表
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/brand/brandlist";
        // Tag 10 routes the reply to the brand branch of onSuccess.
        stringRequest(url, true, 10, null);
    }


    private void loadPrivate() {
        //自有品牌
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/brand/brandlist?componentUid=InfinityOwnbrandlistingComponent_1";
        // Tag 12 routes the reply to the own-brand branch of onSuccess.
        stringRequest(url, true, 12, null);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * 点击孩子第一层
     *
     * @param parentPosition 父类在集合中的位置
     * @param groupPosition  子在父类中的位置
     * @param childPosition  孩子在子集合中的位置
     */
    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {
        // parentPosition picks the group, groupPosition the ChildEntity, and childPosition an
        // index into its paired name and id lists; an index out of range throws.
        String childName = parents.get(parentPosition).getChilds().get(groupPosition).getChildNames().get(childPosition).toString();
        String childId = parents.get(parentPosition).getChilds().get(groupPosition).getChildId().get(childPosition).toString();
        SearchFragment seekFragment = new SearchFragment();
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("childName", childName);
        bundle.putString("childId", childId);
        bundle.putString("brand", "brand");
        bundle.putInt("stateFlag", 2);
        seekFragment.setArguments(bundle);
        // Replaces the fragment in center_layout_2 and puts the transaction on the back stack, so
        // Back returns here. commitAllowingStateLoss lets the commit run after state is saved, at
        // the cost that it may be lost on restore.
        trans.replace(R.id.center_layout_2, seekFragment);
        trans.addToBackStack(null);
        trans.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        // The category tab only switches visibility; its tree was requested once from initViews.
        if (v == tv_category) {
            tv_category.setVisibility(View.GONE);
            tv_category1.setVisibility(View.VISIBLE);
            tv_brand1.setVisibility(View.GONE);
            tv_brand.setVisibility(View.VISIBLE);
            tv_brand_own.setVisibility(View.VISIBLE);
            tv_brand_own1.setVisibility(View.GONE);
            show_list.setVisibility(View.VISIBLE);
            show_private.setVisibility(View.GONE);
            show_letter.setVisibility(View.GONE);
        } else if (v == tv_brand) {
            // With yesNo true, the panel and brandList are emptied and the list is requested
            // again; onSuccess then rebuilds the panel through loadLetterView.
            if (yesNo) {
                show_letter.removeAllViews();
                brandList.clear();
                loadLetter();
                yesNo = true;
            } else {
                show_list.setVisibility(View.GONE);
                show_private.setVisibility(View.GONE);
                show_letter.setVisibility(View.VISIBLE);
            }
            // Tab views switch at once, before the reply arrives, so tv_brand1 is already visible
            // when loadLetterView checks it.
            tv_category.setVisibility(View.VISIBLE);
            tv_category1.setVisibility(View.GONE);
            tv_brand.setVisibility(View.GONE);
            tv_brand1.setVisibility(View.VISIBLE);
            tv_brand_own.setVisibility(View.VISIBLE);
            tv_brand_own1.setVisibility(View.GONE);
        } else if (v == tv_brand_own) {
            // Same reload path for own brands, through loadPrivate and then loadPritLetterView.
            if (yesNo1) {
                show_private.removeAllViews();
                pritList.clear();
                loadPrivate();
                yesNo1 = true;
            } else {
                show_list.setVisibility(View.GONE);
                show_private.setVisibility(View.VISIBLE);
                show_letter.setVisibility(View.GONE);
            }
            tv_brand_own.setVisibility(View.GONE);
            tv_brand_own1.setVisibility(View.VISIBLE);
            tv_category.setVisibility(View.VISIBLE);
            tv_category1.setVisibility(View.GONE);
            tv_brand1.setVisibility(View.GONE);
            tv_brand.setVisibility(View.VISIBLE);
        }
    }
}
