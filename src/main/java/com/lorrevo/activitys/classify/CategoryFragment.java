/*
 * Builds a product-classification screen with three panels: a category tree, a lettered brand list
 * and a lettered own-brand list, switched by three tab labels. Setup requests the category data at
 * once; the two brand panels are requested only when their tab is tapped. Each request carries a
 * tag, and onSuccess uses it to choose a parser. Tag 11 builds a three-level entity tree for the
 * expandable list, while tags 10 and 12 refill a flat model list and rebuild a panel. That rebuild
 * gives each item a sort letter from its name's pinyin, hands the distinct letters to a side bar
 * and binds a sorted adapter. Tapping a leaf of the tree opens HomeSeekFragment for that leaf's
 * name and id.
 */
package com.lorrevo.activitys.classify;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.classify.adapter.ParentAdapter;
import com.lorrevo.activitys.classify.letter.CharacterParser;
import com.lorrevo.activitys.classify.letter.OwnSideBar;
import com.lorrevo.activitys.classify.letter.PinyinComparator;
import com.lorrevo.activitys.classify.letter.PritAdapter;
import com.lorrevo.activitys.classify.letter.PritComparator;
import com.lorrevo.activitys.classify.letter.SideBar;
import com.lorrevo.activitys.classify.letter.SortAdapter;
import com.lorrevo.activitys.classify.model.ChildEntity;
import com.lorrevo.activitys.classify.model.ParentEntity;
import com.lorrevo.activitys.classify.model.PritModel;
import com.lorrevo.activitys.classify.model.SortModel;
import com.lorrevo.activitys.home.HomeSeekFragment;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener {
    private static final String TAG = "CategoryFragment";
    private ExpandableListView eList;
    private ParentAdapter adapter;
    private ArrayList<ParentEntity> parents;
    private SortAdapter adapter2;
    private PritAdapter adapter3;
    private View child;
    private View letter;
    private View prit;
    ExpandableListView exList;
    private ListView sortListView;
    private TextView dialog;
    private ListView pritListView;
    private SideBar sideBar;
    private OwnSideBar ownBar;
    private CharacterParser characterParser;
    private CharacterParser characterParser1;
    /**
     * After loadLetterView this is the same list object as count, because filledData returns its
     * argument unchanged.
     */
    private List<SortModel> SourceDateList;
    private List<PritModel> PritDateList;
    private PinyinComparator pinyinComparator;
    private PritComparator pritComparator1;
    private LinearLayout show_list;
    private LinearLayout show_letter;
    private LinearLayout show_private;

    private TextView tvTopTitle;
    private TextView tv_category;
    private TextView tv_brand;
    private TextView tv_brand_own;
    private TextView tv_category1;
    private TextView tv_brand1;
    private TextView tv_brand_own1;
    private List<SortModel> count;
    private List<PritModel> count1;
    private Boolean yesNo = true;
    private Boolean yesNo1 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes are not resolved against a container;
        // the fragment framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_classify_layout, null);
        return view;
    }

    private void initViews(View view) {

        tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
        tvTopTitle.setText("产品分类");

        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_brand = (TextView) view.findViewById(R.id.tv_brand);
        tv_brand_own = (TextView) view.findViewById(R.id.tv_brand_own);
        tv_category1 = (TextView) view.findViewById(R.id.tv_category1);
        tv_brand1 = (TextView) view.findViewById(R.id.tv_brand1);
        tv_brand_own1 = (TextView) view.findViewById(R.id.tv_brand_own1);

        // These lists must exist before any tag 10 or 12 response arrives. Each response clears
        // and refills its list.
        count = new ArrayList<SortModel>();
        count1 = new ArrayList<PritModel>();

        // loadViews creates the parents list that the tag 11 response appends to, and starts that
        // request.
        loadViews();

        show_list = (LinearLayout) view.findViewById(R.id.show_list);
        show_letter = (LinearLayout) view.findViewById(R.id.show_letter);
        show_private = (LinearLayout) view.findViewById(R.id.show_private);
        // Each panel layout is inflated with attachToRoot false, so it must be added explicitly;
        // only the tree panel is added here, while the letter and private panels are added when
        // their data arrives.
        child = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_member, show_list, false);
        letter = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_classify_letter, show_letter, false);
        prit = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_classify_priva, show_private, false);
        show_list.addView(child);
        eList = (ExpandableListView) view.findViewById(R.id.list);
        tv_category.setOnClickListener(this);
        tv_brand.setOnClickListener(this);
        tv_brand_own.setOnClickListener(this);
    }

    private void loadLetterView() {

        // Panels are switched only if the brand tab is still the selected one, so a response that
        // arrives after the user moved to another tab does not take over the screen.
        if (tv_brand1.getVisibility() == View.VISIBLE) {
            show_list.setVisibility(View.GONE);
            show_private.setVisibility(View.GONE);
            show_letter.setVisibility(View.VISIBLE);
        }
        // A view can only have one parent, so the container is emptied before letter is added
        // again here.
        show_letter.removeAllViews();
        show_letter.addView(letter);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) letter.findViewById(R.id.sidrbar);
        dialog = (TextView) letter.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 means no row carries that letter, so the list is left where it
                // is.
                int position = adapter2.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        // Ids such as sidrbar and country_lvcountry are looked up inside the inflated panel rather
        // than the fragment view, because both letter layouts reuse the same ids.
        sortListView = (ListView) letter.findViewById(R.id.country_lvcountry);
        // sideBar must already be assigned here, since filledData pushes the letter set into it;
        // filledData labels count in place, and the sort below reorders count as well.
        SourceDateList = filledData(count);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter2 = new SortAdapter(getActivity(), SourceDateList, this);
        sortListView.setAdapter(adapter2);
    }

    private void loadLetterView1() {

        if (tv_brand_own1.getVisibility() == View.VISIBLE) {
            show_list.setVisibility(View.GONE);
            show_letter.setVisibility(View.GONE);
            show_private.setVisibility(View.VISIBLE);
        }
        show_private.removeAllViews();
        show_private.addView(prit);

        characterParser1 = CharacterParser.getInstance();
        pritComparator1 = new PritComparator();

        // The own-brand panel has its own side bar type and listener, but it follows the same
        // steps as loadLetterView.
        ownBar = (OwnSideBar) prit.findViewById(R.id.sidrbar);
        dialog = (TextView) prit.findViewById(R.id.dialog);
        ownBar.setTextView(dialog);
        // 设置右侧触摸监听
        ownBar.setOnTouchingLetterChangedListeners(new OwnSideBar.OnTouchingLetterChangedListeners() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter3.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    pritListView.setSelection(position);
                }
            }
        });
        pritListView = (ListView) prit.findViewById(R.id.country_lvcountry);
        // As with the brand panel, ownBar must be set before filledData1 runs, and the sort
        // reorders count1 itself.
        PritDateList = filledData1(count1);
        Collections.sort(PritDateList, pritComparator1);

        adapter3 = new PritAdapter(getActivity(), PritDateList, this);
        pritListView.setAdapter(adapter3);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // Expected shape: an object whose "subcategories" array holds groups. Each group has name,
        // id and its own "subcategories" array, and each child has one more such array, giving
        // three levels. A category without a nested array is a leaf and gets an empty list.
        if (tag == 11) {
            try {
                JSONObject obj = new JSONObject(response);
                // A missing top-level array throws JSONException, which is caught below, so no
                // adapter is bound in that case.
                JSONArray jsonArray = obj.getJSONArray("subcategories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mobj = new JSONObject(jsonArray.getString(i));

                    String name = mobj.optString("name");

                    // optString returns an empty string for a missing name, so groups with no name
                    // are skipped along with those whose name is empty.
                    if (!name.equals("")) {
                        ParentEntity parent = new ParentEntity();
                        parent.setGroupName(name);
                        // The group's id is stored through setUrl, and this is the only place the
                        // group id is kept.
                        parent.setUrl(mobj.optString("id"));

                        JSONArray jsonArray1 = mobj.has("subcategories") ? mobj.getJSONArray("subcategories") : new JSONArray();

                        ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
                        for (int j = 0; j < jsonArray1.length(); j++) {

                            JSONObject mobj1 = new JSONObject(jsonArray1.getString(j));

                            ChildEntity child = new ChildEntity();

                            String name1 = mobj1.optString("name");
                            String id1 = mobj1.optString("id");
                            child.setGroupName(name1);
                            child.setId(id1);

                            JSONArray jsonArray2 = mobj1.has("subcategories") ? mobj1.getJSONArray("subcategories") : new JSONArray();

                            // These two lists are parallel, so index k in childNames matches index
                            // k in childId; onClickPosition relies on this to pair a name with its
                            // id.
                            ArrayList<String> childNames = new ArrayList<String>();
                            ArrayList<String> childId = new ArrayList<String>();


                            for (int k = 0; k < jsonArray2.length(); k++) {
                                JSONObject mobj2 = new JSONObject(jsonArray2.getString(k));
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
                        // Groups are appended to the list that loadViews created; nothing here
                        // clears it first.
                        parents.add(parent);
                        continue;
                    } else {
                        continue;
                    }
                }
                eList.setOnGroupExpandListener(this);
                adapter = new ParentAdapter(getActivity(), parents, this);
                eList.setAdapter(adapter);

                adapter.setOnChildTreeViewClickListener(this);

                // Every group is expanded once it is bound, so the whole second level shows
                // without taps.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    eList.expandGroup(i);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag == 10) {
            try {
                // Clearing first makes a repeated response replace the brand list rather than
                // append to it.
                count.clear();
                // Expected shape: an outer array of inner arrays, where only element 1 of each
                // inner array is read. That element is an array of objects with name and code,
                // e.g. [[x, [{"name":…,"code":…}, …]], …], so every such object becomes one
                // SortModel.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = new JSONArray(array.getString(i));
                    for (int j = 0; j < array1.length(); j++) {
                        if (j != 1) {
                            continue;
                        }
                        // The inner loop reaches this point only for j == 1; any other element of
                        // the inner array is skipped.
                        JSONArray array2 = new JSONArray(array1.getString(j));
                        int bb = array2.length();
                        for (int x = 0; x < bb; x++) {
                            SortModel sortModel = new SortModel();
                            JSONObject jsonObject = new JSONObject(array2.getString(x));
                            String name = jsonObject.optString("name");
                            String code = jsonObject.optString("code");
                            sortModel.setName(name);
                            sortModel.setCode(code);
                            count.add(sortModel);
                        }
                    }
                }
                loadLetterView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 12) {
            try {
                // Same shape and same refill rule as the tag 10 branch, but the items go into
                // count1 for the own-brand panel.
                count1.clear();
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = new JSONArray(array.getString(i));
                    for (int j = 0; j < array1.length(); j++) {
                        if (j != 1) {
                            continue;
                        }
                        JSONArray array2 = new JSONArray(array1.getString(j));
                        int bb = array2.length();
                        for (int x = 0; x < bb; x++) {
                            PritModel pritModel = new PritModel();
                            JSONObject jsonObject = new JSONObject(array2.getString(x));
                            String name = jsonObject.optString("name");
                            String code = jsonObject.optString("code");
                            pritModel.setName(name);
                            pritModel.setCode(code);
                            count1.add(pritModel);
                        }
                    }
                }
                loadLetterView1();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    //为数据填充首字母，并把去重排序后的字母交给侧边栏
    private List<SortModel> filledData(List<SortModel> date) {
        for (int i = 0; i < date.size(); i++) {
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getName());
            // Only the first pinyin character is used: a pinyin starting with "z" gives "Z", while
            // one starting with a digit fails the [A-Z] test and is labelled "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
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
        // The HashSet pass drops duplicates but loses order, so the sort that follows restores it.
        // For example, the labels B, #, B, A become the set {A, B, #} in any order, then sort to
        // #, A, B, because '#' sorts before the uppercase letters.
        removeDuplicate(datas);
        Collections.sort(datas);
        int size = datas.size();
        String[] arr = datas.toArray(new String[size]);
        // The side bar is given only the letters that actually occur, so it never offers a letter
        // with no rows.
        sideBar.setbStrings(arr);


        return date;

    }

    /**
     * Deduplicates the given list in place through a HashSet; the resulting order is unspecified,
     * so callers sort afterwards.
     */
    public void removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Mirrors filledData for own-brand items, using characterParser1 and pushing the letters to
     * ownBar instead of sideBar.
     */
    private List<PritModel> filledData1(List<PritModel> date) {
        for (int i = 0; i < date.size(); i++) {
            //汉字转换成拼音
            String pinyin = characterParser1.getSelling(date.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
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
        int size = datas.size();
        String[] arr = datas.toArray(new String[size]);
        ownBar.setbStrings(arr);
        return date;

    }

    private void loadViews() {
        parents = new ArrayList<ParentEntity>();
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/catalogs/infinityProductCatalog/Online/categories/app_category?options=SUBCATEGORIES";
        // Tag 11 sends the response to the category-tree branch of onSuccess.
        stringRequest(url, true, 11, null);
    }

    private void loadLetter() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/brand/brandlist";
        // Tag 10 sends the response to the brand-list branch, which refills count and rebuilds the
        // letter panel.
        stringRequest(url, true, 10, null);
    }

    private void loadPrivate() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/brand/brandlist?componentUid=InfinityOwnbrandlistingComponent_1";
        // Tag 12 sends the response to the own-brand branch, which refills count1 and rebuilds the
        // private panel.
        stringRequest(url, true, 12, null);
    }

    @Override
    public String getFragmentName() {
        return "CategoryFragment";
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }


    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {
        // parentPosition picks the top group, groupPosition the second-level entry, and
        // childPosition the leaf; because names and ids are parallel lists, the same childPosition
        // yields the matching id.
        String childName = parents.get(parentPosition).getChilds().get(groupPosition).getChildNames().get(childPosition).toString();
        String childId = parents.get(parentPosition).getChilds().get(groupPosition).getChildId().get(childPosition).toString();
        HomeSeekFragment seekFragment = new HomeSeekFragment();
        FragmentTransaction trans;
        trans = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("childName", childName);
        bundle.putString("childId", childId);
        bundle.putString("brand", "brand");
        seekFragment.setArguments(bundle);
        // replace removes any fragment in that container, and the back-stack entry lets Back bring
        // this screen back.
        trans.replace(R.id.center_layout_2, seekFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public void onClick(View v) {
        // Each tab has two labels: the plain one carries the click listener, and the "1" twin is
        // shown while that tab is selected. Selecting a tab hides its plain label, shows its twin
        // and restores the other two tabs.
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
            // yesNo starts true and is set to true again, so each tap on the brand tab clears the
            // panel and sends a new request. The panel becomes visible only when loadLetterView
            // runs on the response.
            if (yesNo) {
                // The old panel view and data are dropped so the previous list is not shown while
                // the new request is pending.
                show_letter.removeAllViews();
                count.clear();
                loadLetter();
                yesNo = true;
            } else {
                show_list.setVisibility(View.GONE);
                show_private.setVisibility(View.GONE);
                show_letter.setVisibility(View.VISIBLE);
            }

            tv_category.setVisibility(View.VISIBLE);
            tv_category1.setVisibility(View.GONE);
            tv_brand.setVisibility(View.GONE);
            // Making tv_brand1 visible here, before the response arrives, is what lets
            // loadLetterView's visibility check show the letter panel.
            tv_brand1.setVisibility(View.VISIBLE);
            tv_brand_own.setVisibility(View.VISIBLE);
            tv_brand_own1.setVisibility(View.GONE);
        } else if (v == tv_brand_own) {
            // Works like the brand tab: yesNo1 stays true, so each tap re-requests, and
            // loadLetterView1 shows the panel only if tv_brand_own1 is visible by then.
            if (yesNo1) {
                show_private.removeAllViews();
                count1.clear();
                loadPrivate();
                yesNo1 = true;
            } else {
                show_list.setVisibility(View.GONE);
                show_private.setVisibility(View.VISIBLE);
                show_letter.setVisibility(View.GONE);
            }
            tv_brand_own.setVisibility(View.GONE);
            // tv_brand_own1 is made visible here, synchronously, so it is already set when
            // loadLetterView1 checks it on the response.
            tv_brand_own1.setVisibility(View.VISIBLE);
            tv_category.setVisibility(View.VISIBLE);
            tv_category1.setVisibility(View.GONE);
            tv_brand1.setVisibility(View.GONE);
            tv_brand.setVisibility(View.VISIBLE);

        }
    }

}
