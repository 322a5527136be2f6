/*
 * Shows a searchable country list and hands the tapped country back to the caller as string
 * extras. afterViews binds the adapter and starts a background load from countryUtils; only that
 * first load also asks countryUtils for an update, and a local refresh broadcast reloads the list
 * later. Each edit of the search box cancels any running search, then either restores the full
 * list or runs a prefix search on a background thread, with results cached per keyword. Every list
 * change reaches the adapter through notifyDataAdapter on the UI thread, and both back paths and
 * an item tap end in handleBackpress.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.CountryAdapter;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.util.CountryUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ICountryUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@SuppressLint("Registered")
@EActivity(R.layout.activity_country_list)
public class SelectCountryActivity extends BaseActivity {
    @ViewById(R.id.rl_root)
    RelativeLayout rlRoot;
    @ViewById(R.id.lstCountry)
    ListView mListCountry;

    @Bean
    CountryAdapter countryAdapter;
    @Bean(CountryUtils.class)
    ICountryUtils countryUtils;

    @ViewById(R.id.txt_title)
    TextView mTitle;
    @ViewById(R.id.edit_search)
    EditText mViewSerach;

    @ViewById(R.id.search_enable)
    ImageView mSearchEnableIcon;
    @ViewById(R.id.search_disable)
    RelativeLayout mSearchDisableIcon;

    /**
     * Maps a trimmed keyword to its matches; loadCountryData swaps in a new map whenever fresh
     * data arrives so results computed from an older list are not reused. Keys are weak, so an
     * entry can be dropped once its keyword string is unreferenced, and doSearch then simply
     * recomputes it.
     */
    private WeakHashMap<String, List<CountryData>> searchResultCache = new WeakHashMap<String, List<CountryData>>();
    /**
     * List shown when the search text is empty; null until a load returns data.
     */
    private List<CountryData> wholeCountryData = null;

    private CountryData mCountrySelected = null;

    /**
     * List that doSearch scans; loadCountryData points it at the same object as wholeCountryData.
     */
    private List<CountryData> whoeCounrtyWithoutGroup = null;

    /**
     * Cleared on selection before the search text is reset, so that reset does not start another
     * search while the screen is closing.
     */
    private boolean shouldDoSearch = true;

    @SuppressLint("InflateParams")
    @AfterViews
    void afterViews() {
        initView();
        countryAdapter.init();
        mListCountry.setAdapter(countryAdapter);
        // Passing true makes the load also call updateCountryDatas, so the update runs only from
        // this first load and not from broadcast reloads.
        loadCountryData(true);
        mViewSerach.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows the enabled icon and hides the disabled layout; losing focus does
                // the reverse.
                mSearchEnableIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                mSearchDisableIcon.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }
        });

        mViewSerach.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter's key-up hides the keyboard and is consumed; every other event,
                // Enter's key-down included, returns false and reaches the EditText as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    Utils.autoCloseKeyboard(SelectCountryActivity.this, mViewSerach);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Background
    void updateCountryDatas() {
        countryUtils.updateCountries();
    }

    private void initView() {
        mTitle.setText(R.string.select_region);
        mViewSerach.setText("");
    }

    @ItemClick(R.id.lstCountry)
    void onCounrtySelected(int position) {
        Utils.autoCloseKeyboard(SelectCountryActivity.this, mViewSerach);
        // Item is read from the list's adapter; anything that is not a CountryData is ignored and
        // the screen stays open.
        Object mObject = mListCountry.getAdapter().getItem(position);
        if (mObject instanceof CountryData) {
            shouldDoSearch = false;
            mViewSerach.setText("");
            mCountrySelected = (CountryData) mObject;
            handleBackpress();
        }
    }

    @AfterTextChange({R.id.edit_search})
    void onSearch(Editable text, TextView view) {
        if (shouldDoSearch) {
            // Trimming makes "ca " and "ca" share one cache entry, and whitespace-only input shows
            // the full list.
            String keyWorld = text.toString().trim();
            // Cancels a search still in progress so an older, slower keyword cannot overwrite the
            // newer result; true lets a running task be interrupted.
            BackgroundExecutor.cancelAll("searchTask", true);
            if (TextUtils.isEmpty(keyWorld)) {
                notifyDataAdapter(wholeCountryData);
            } else {
                doSearch(keyWorld);
            }
        }
    }

    @Receiver(actions = {"me.torrenor.mobilecg_country_refresh"}, local = true)
    void receiveCountryRefresh() {
        // Reloads with first set to false, so no further update is requested.
        loadCountryData(false);
    }

    @Background
    void loadCountryData(boolean first) {
        List<CountryData> countrys = countryUtils.getAllCountries();
        // A null result leaves the current list, cache and adapter unchanged.
        if (countrys != null) {
            whoeCounrtyWithoutGroup = countrys;
            wholeCountryData = countrys;
            searchResultCache = new WeakHashMap<String, List<CountryData>>();
            notifyDataAdapter(wholeCountryData);
            if (first) {
                updateCountryDatas();
            }
        }
    }

    @Background(id = "searchTask")
    void doSearch(String keyWord) {
        // A hit skips the scan, e.g. typing "ch", then "chi", then deleting back to "ch" reuses
        // the stored "ch" list while it remains in the map.
        List<CountryData> searchData = searchResultCache.get(keyWord);
        if (searchData == null) {
            List<CountryData> firstSeachResult = new ArrayList<CountryData>();
            if (whoeCounrtyWithoutGroup != null) {
                for (CountryData country : whoeCounrtyWithoutGroup) {
                    // Case-insensitive prefix match on the English or local name: keyword "Ind"
                    // becomes "ind" and matches names starting with those letters, not names that
                    // merely contain them.
                    if (Utils.toLowerCase(country.getNameEn()).startsWith(Utils.toLowerCase(keyWord))
                            || Utils.toLowerCase(country.getNameLocal()).startsWith(Utils.toLowerCase(keyWord))) {
                        firstSeachResult.add(country);
                    }
                }
            }
            searchData = firstSeachResult;
            // Empty results are cached too, so repeating a keyword with no matches also skips the
            // scan.
            searchResultCache.put(keyWord, searchData);
        }

        notifyDataAdapter(searchData);
    }

    /**
     * Background methods call this, and the adapter must be changed on the UI thread.
     */
    @UiThread
    void notifyDataAdapter(List<CountryData> mObject) {
        countryAdapter.setData(mObject);
        countryAdapter.notifyDataSetChanged();
    }

    @Click(R.id.btn_action_back)
    void backPress() {
        handleBackpress();
    }

    @Override
    public boolean needLogin() {
        return false;
    }


    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    private void handleBackpress() {
        Intent intent = new Intent();
        // Plain back leaves the intent without extras but still returns RESULT_OK, so the caller
        // can tell there was no choice only by the missing extras.
        if (mCountrySelected != null) {
            intent.putExtra("country_id", String.valueOf(mCountrySelected.getId()));
            intent.putExtra("country", mCountrySelected.getNameEn());
            // Id and code are turned into strings before being put in the intent.
            intent.putExtra("country_code", mCountrySelected.getCode()+"");
            intent.putExtra("country_abb", mCountrySelected.getAbb());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
