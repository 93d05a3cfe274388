/*
 * Hosts the app's main screen. A user who has not finished setup is sent to the welcome screen;
 * everyone else gets a three-tab pager for summary, health and success. Banner and interstitial
 * ads load unless the RevenueCat "Pro" entitlement is active, and an interstitial, once loaded, is
 * shown on a page change and then replaced. An intent carrying the go-to-success extra jumps to
 * the success tab, whether it arrives at creation or later through onNewIntent. An OK result from
 * settings tells the success fragment to refresh. The toolbar menu starts the ad-removal purchase,
 * opens settings, or shares a text summary built from Time's figures, which is rendered to a PNG
 * and offered through a chooser.
 */
package com.zennomex.trimax.goodbyesmoking.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.health.HealthFragment;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;
import com.zennomex.trimax.goodbyesmoking.settings.SettingsActivity;
import com.zennomex.trimax.goodbyesmoking.success.SuccessFragment;
import com.zennomex.trimax.goodbyesmoking.summary.SummaryFragment;
import com.zennomex.trimax.goodbyesmoking.welcome.WelcomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener{

    /**
     * Sizes both arrays and the adapter's count; setupViewPager and checkIntent hard-wire indices
     * 0 to 2, with 2 being the success tab.
     */
    private final int PAGE_COUNT = 3;
    /**
     * Matched in onActivityResult to recognise the return from SettingsActivity.
     */
    private final int REQUEST_CODE_SETTINGS_CHANGED = 1;
    private ViewPager viewPager;
    private int selectedTab;
    /**
     * Filled in setupViewPager, then overwritten by the adapter's instantiateItem with the
     * instances the pager actually shows.
     */
    private Fragment[] fragments;
    private String[] fragmentTitles;
    private AdView mAdView;
    private NativeAd nativeAd;
    /**
     * Null until a load succeeds, and null again after each show or failed load; showInterstitial
     * only acts when it is set.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //settings not set yet, go to welcome
        if(!Settings.getBooleanValue("setSettings", false)){
            finish();
            startActivity(new Intent(this, WelcomeActivity.class));
            return;
        }

        setContentView(R.layout.activity_main);

        //Init admob ads - interstitial happens onPageSelected
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Must run before onNewIntent on the next line, because checkIntent calls
        // viewPager.setCurrentItem.
        setupViewPager();

        AlarmScheduler.getNotifs();
        // Passes the launching intent through the same path as later ones, so the go-to-success
        // extra also works on a cold start.
        onNewIntent(getIntent());

        //RevenueCat
        Purchases.setLogLevel(LogLevel.DEBUG);
        Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build());
        // The answer arrives asynchronously, so until it does mAdView stays null and no
        // interstitial is loaded.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo purchaserInfo) {
                // With no active entitlement at all, ads are loaded.
                if (purchaserInfo.getEntitlements().getActive().isEmpty()) {
                    loadAdmob();
                    loadInterstitial();
                } else {
                    // Only an active entitlement named "Pro" suppresses ads; any other active
                    // entitlement still gets them.
                    if(purchaserInfo.getEntitlements().get("Pro").isActive()) {
                    } else {
                        loadAdmob();
                        loadInterstitial();
                    }
                }
            }

            @Override
            public void onError(PurchasesError error) {
                // When the customer info cannot be fetched, the user is treated as not having Pro.
                loadAdmob();
                loadInterstitial();
            }
        });

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        //Create the menu
        toolbar.inflateMenu(R.menu.main);
        // The activity itself handles the menu items, in onMenuItemClick.
        toolbar.setOnMenuItemClickListener(this);
    }

    private void loadAdmob() {

        // Only set here, so for Pro users mAdView stays null; the lifecycle methods below check
        // for that.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void loadInterstitial(){

        // The load is asynchronous; its result reaches mInterstitialAd through the callbacks, and
        // a failure clears it so showInterstitial does nothing.
        InterstitialAd.load(this,"ADMOB_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        // Does nothing for Pro users, while the first load is still pending, or after a failed
        // load.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            // An interstitial shows once, so the next one is loaded.
            mInterstitialAd = null;
            loadInterstitial();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        // Null when ads were never loaded, either for Pro users or before the customer info has
        // come back.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity. */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    //If the activity is not destroyed before recreation from a notification, then the onNewIntent is called instead of onCreate.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); //replace the intent returned by getIntent
        checkIntent(getIntent().getExtras());
    }

    private void checkIntent(Bundle extras){
        if(extras != null){
            // Only the int value 1 selects the tab; a missing key reads as 0, and index 2 is the
            // SuccessFragment created in setupViewPager.
            if(extras.getInt(Constants.INTENT_EXTRA_GO_TO_SUCCESS, 0) == 1){
                selectedTab = 2;
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled settings screen changes nothing; only RESULT_OK makes the success page
        // refresh.
        if(requestCode == REQUEST_CODE_SETTINGS_CHANGED && resultCode == Activity.RESULT_OK){
            updateSuccess();
        }
    }

    private void updateSuccess(){
        // Stops at the first SuccessFragment; in practice that is index 2, which instantiateItem
        // keeps pointing at the instance on screen.
        for(Fragment f : fragments){
            if(f != null && f instanceof SuccessFragment){
                ((SuccessFragment)f).settingsChanged();
                break;
            }
        }
    }

    private void removeAds(){
        // Fetches the current offering and buys its first package; the toast appears only when
        // "Pro" is active after the purchase, and both error callbacks are empty, so a failure
        // shows no message.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // With no current offering, nothing is purchased.
                if(offerings.getCurrent() != null) {
                    // current offering contains products
                    List<com.revenuecat.purchases.Package> packages = offerings.getCurrent().getAvailablePackages();
                    Purchases.getSharedInstance().purchase(
                            new PurchaseParams.Builder(MainActivity.this, packages.get(0)).build(),
                            new PurchaseCallback() {
                                @Override
                                public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                    if(customerInfo.getEntitlements().get("Pro").isActive()) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noadsok), Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onError(PurchasesError purchasesError, boolean b) {
                                }
                            }
                    );
                }
            }
            @Override
            public void onError(PurchasesError purchasesError) {
            }
        });
    }

    private void shareStatus(){
        // Produces a leading blank line, the app name, then one "label value." line per figure, in
        // this order: quit date, time smoke-free, cigarettes not smoked, money saved and life
        // gained.
        String shareText = "";
        Resources res = getResources();
        shareText += "\n" + res.getString(R.string.app_name) + "\n";
        shareText += res.getString(R.string.date_of_quitting)
                + " "
                + Time.getQuitDateFormatted()
                + ".\n";
        shareText += res.getString(R.string.it_is)
                + " "
                + Time.getDurationNotSmokedSoFar(this)
                + ".\n";
        shareText += res.getString(R.string.num_cigs_i_didnt_smoke)
                + " "
                + (int)Time.getNumCigarettesNotSmoked()
                + ".\n";
        shareText += res.getString(R.string.money_i_saved)
                + " "
                + Time.getSavedMoney()
                + ".\n";
        shareText += res.getString(R.string.time_added_to_my_life)
                + " "
                + Time.formatDuration(this, Time.getSavedLife(), false)
                + ".";
        // Errors from writing or sharing the image show a toast with their message, or with a
        // plain one when they carry none.
        try {
            share(this, getResources().getString(R.string.share_title), shareText);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage() != null ? e.getMessage() : res.getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void setupViewPager(){
        // The order of this array sets the tab indices that checkIntent and updateSuccess depend
        // on.
        fragments = new Fragment[PAGE_COUNT];
        fragments[0] = new SummaryFragment();
        fragments[1] = new HealthFragment();
        fragments[2] = new SuccessFragment();
        fragmentTitles = new String[PAGE_COUNT];
        Resources res = getResources();
        fragmentTitles[0] = res.getString(R.string.tab_summary);
        fragmentTitles[1] = res.getString(R.string.tab_health);
        fragmentTitles[2] = res.getString(R.string.tab_success);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new CustomFragmentPagerAdapter());
        // The activity listens itself, so every page selection goes through onPageSelected and
        // showInterstitial.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        showInterstitial();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled; any other item falls through to false.
        switch (item.getItemId()) {
            case R.id.menu_item_noads:
                removeAds();
                return true;
            case R.id.menu_item_settings:
                Intent chooseSettings = new Intent(MainActivity.this, SettingsActivity.class);
                // The result comes back through onActivityResult under
                // REQUEST_CODE_SETTINGS_CHANGED.
                startActivityForResult(chooseSettings, REQUEST_CODE_SETTINGS_CHANGED);
                overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
                return true;
            case R.id.menu_item_share:
                shareStatus();
                return true;
            default:
                return false;
        }
    }

    /**
     * An inner, non-static class, so it reads and writes the activity's fragments and
     * fragmentTitles arrays directly.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        public CustomFragmentPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in setupViewPager.
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager shows the fragments that the fragment manager restored,
            // not the new ones; keeping what it shows lets updateSuccess reach that
            // SuccessFragment.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the string resources loaded in setupViewPager, at the same index as
            // the fragments.
            return fragmentTitles[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the activity, so the
        // pager and its state stay as they were.
        moveTaskToBack(true);
    }

    /**
     * Renders the message as a PNG and saves it in the app's folder on external storage, named by
     * the current time in millis. The MediaStore copy of the bitmap is what gets shared, together
     * with the same text.
     */
    public static void share(Activity activity, String title, String message) throws Exception {

        // Save the image on external storage, in the app's own folder: from Android 10 apps may not
        // write to the storage root
        Bitmap bitmap = writeTextOnBitmap(message);
        // For example, the app's external files directory plus "/<current millis>.png"; the
        // time-based name keeps each share from overwriting an earlier one.
        File imgPath = new File(activity.getExternalFilesDir(null) + "/"
                + System.currentTimeMillis() + ".png");
        FileOutputStream fos = new FileOutputStream(imgPath);
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();

        // Share Intent
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                activity.getContentResolver(), bitmap, "title", null));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type matches the PNG placed in EXTRA_STREAM; the same message also goes along
        // as EXTRA_TEXT.
        share.setType("image/png");
        activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share_dialog_title)));
    }

    private static Bitmap writeTextOnBitmap(String text) {
        // The text wraps at this fixed width of 400 px; the height follows from however many lines
        // the layout needs.
        int width = 400;
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(18f);
        paint.setAntiAlias(true);
        StaticLayout staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = staticLayout.getHeight();
        // RGB_565 has no alpha channel; the white fill below gives the black text a solid
        // background.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawPaint(p);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        return bitmap;
    }
}
