/*
 * Shows a publication's articles in a full-screen swipeable pager, one web view per article built
 * from an HTML template, and keeps the toolbar, analytics, sharing and read-aloud speech in step
 * with the selected article. onCreate reads the content, publication and page IDs from the intent.
 * setupViews flattens the pages' contents into one list for the inner adapter. Every page
 * selection then runs stopVoice, updateLayout, updatePage and sendAnalytics in that order.
 * ArticleWebView loads its models once and renders on a background thread by filling template
 * placeholders; refreshAdapter re-renders pages after a font change or when ad markup arrives in
 * the static ad fields. The enrichment button returns the current article's IDs to the caller with
 * ENRICHMENT_OPEN.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsCIM;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAdvertiseHelper;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWSharingTemplateHelper;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.component.reader.ReaderAnalytics;
import com.ixtazo.twpublishing.dao.Advertise;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.model.ReplicaShareUrl;
import com.ixtazo.twpublishing.model.ShareAlert;
import com.ixtazo.twpublishing.model.SharingTemplate;
import com.ixtazo.twpublishing.share.SharingManager;
import com.ixtazo.twpublishing.ui.TWImageViewerActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.FontSizeManager;
import com.ixtazo.twpublishing.utils.HtmlUtils;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.WordsUtils;
import com.ixtazo.twpublishing.utils.consent.ConsentManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mAdapter and mViewPager are set in setupViews, and every click handler, updateLayout,
 * shareArticle and refreshAdapter reach the current article through
 * mAdapter.getArticleAt(mViewPager.getCurrentItem()), so setupViews must have run before any of
 * them.
 */
public class TWArticleLightBoxActivity extends FragmentActivity {

    protected static final String TAG = "LightBoxActivity";

    /**
     * Intent extra keys. CONTENT_ID is read with getInt, while the other two are read with getLong
     * and narrowed to int, so callers must put them with those types; a missing key or a value of
     * another type reads as 0.
     */
    public static final String CONTENT_ID = "contentID";
    public static final String PUBLICATION_PAGE_ID = "publicationPageID";
    public static final String PUBLICATION_ID = "publicationID";

    public static final int REQUEST_CODE = 501;

    // Result code returned when the enrichment button is tapped
    public static final int ENRICHMENT_OPEN = 502;

    /**
     * Ad markup for the top and bottom banner slots. The fields are static, so a value fetched
     * while one lightbox is open stays in the process and is placed into pages rendered by later
     * instances until a newer result replaces it; null leaves the slot empty.
     */
    private static String htmlAdTop;
    private static String htmlAdBottom;
    private ArticleViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TextView txtCategory;

    private TextView txtNumberEnrichments;
    private Button btnEnrichment;
    private TextToSpeech mTextToSpeech;

    private ImageButton mReadButton;

    private ImageButton btnSharing;

    private ImageButton mBackButton;
    private ImageButton mForwardButton;

    /**
     * External reference of the last article whose views were logged by updateLayout. Starting
     * empty means the first article shown gets logged, and later layouts of the same article, such
     * as after a font change or a second call during setup, log nothing.
     */
    private String articleOpenedRef = "";

    /**
     * Sends an "ArticlePopup" / "Click" event with the given label and a value of 0.
     */
    public void fireTrackerEvent(String label) {
        AnalyticsUtils.getInstance(this).trackEvent("ArticlePopup",
                "Click", label,0);
    }

    /**
     * Stops the application's transition timer while this screen is in front; onPause starts it
     * again, so the two calls come in pairs around each foreground period.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TWApplication)getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TWApplication)getApplication()).startActivityTransitionTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_dialog_layout);

        // Orientation lock only applies on phones
        if (!TWUtils.isHoneycombTablet(getApplicationContext())) {
            if (TWAppManager.isArticleLightboxOrientationLockedOnPhone(getApplicationContext())) {
                // Orientation is left unchanged on Android 8.0 (API 26)
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        // setup TTS (Read article)--------
        if (TWAppManager.voiceOverEnabled(getApplicationContext())) {
            // The engine is created only when voice-over is enabled. stopVoice and the read button
            // sit behind the same voiceOverEnabled check, which keeps them away from the field
            // while it is null.
            mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int initStatus) {
                    if (initStatus == TextToSpeech.SUCCESS) {
                        Log.d("TTS", "initialized with status: " + initStatus);
                        // Sets the configured reading locale. A missing or unsupported language is
                        // only logged and nothing else is changed.
                        int langResult = mTextToSpeech.setLanguage(TWAppManager.getReadLocale(getApplicationContext()));
                        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS error", "This Language is not supported");
                        }
                    } else {
                        Log.e("TTS error", "Initilization Failed!");
                    }
                }
            });

            // setup progress listener for tts
            mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d(TAG, "utterance start: " + utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    // Progress callbacks may arrive off the UI thread, hence runOnUiThread before
                    // touching the button. Only the final silent utterance queued by the read
                    // button carries an ID, so this callback marks the end of the whole reading
                    // rather than of one piece.
                    Log.d(TAG, "utterance done: " + utteranceId);
                    // speech finished, switch back to play
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mReadButton.setImageResource(R.drawable.ic_action_playing);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    // On an error the button goes back to the play icon, so the user can start the
                    // reading again.
                    Log.d(TAG, "utterance errror: " + utteranceId);
                    // something went wrong, switch back to play
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mReadButton.setImageResource(R.drawable.ic_action_playing);
                        }
                    });
                }
            });
        }

        // Decides the orientation a second time, this time using isTablet rather than
        // isHoneycombTablet. Because it runs after the block above, its choice is the one that
        // stays requested: portrait on a locked phone, sensor-driven otherwise, and nothing at all
        // on API 26.
        if (!TWUtils.isTablet(getApplicationContext())
                && TWAppManager.isArticleLightboxOrientationLockedOnPhone(getApplicationContext())) {
            // Orientation is left unchanged on Android 8.0 (API 26)
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        // One page view per lightbox opening. Per-article tracking happens in updateLayout and
        // sendAnalytics.
        AnalyticsUtils.getInstance(this).trackPageView("ArticlePopup");

        // getExtras() must return a bundle, so the launching intent has to carry at least one
        // extra.
        int contentID = getIntent().getExtras().getInt(CONTENT_ID);
        int publicationID = (int) getIntent().getExtras().getLong(PUBLICATION_ID);
        int publicationPageId = (int) getIntent().getExtras().getLong(PUBLICATION_PAGE_ID);

        // setupViews must come before downloadAdvertise, because the ad callbacks call
        // refreshAdapter, which needs mAdapter and mViewPager and a web view for the current
        // position.
        setupViews(contentID, publicationID, publicationPageId);
        downloadAdvertise();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes true so the speech engine is shut down as well as stopped.
        stopVoice(true);
    }

    private void setupViews(int contentID, int publicationID, int publicationPageId) {
        // The category label is shown only on tablets whose configuration asks for it; on phones
        // it is always hidden.
        txtCategory = (TextView) findViewById(R.id.txtCategory);

        // Display ALB category only if needed.
        if (TWUtils.isHoneycombTablet(getApplicationContext())) {
            if (!TWAppManager.displayALBcategory(getApplicationContext())) {
                txtCategory.setVisibility(View.GONE);
            } else {
                txtCategory.setVisibility(View.VISIBLE);
            }
        }
        else
            txtCategory.setVisibility(View.GONE);

        txtNumberEnrichments = (TextView) findViewById(R.id.txtNumberEnrichments);
        btnEnrichment = (Button) findViewById(R.id.btnEnrichment);
        btnEnrichment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current article's content and page IDs under the same key strings as
                // CONTENT_ID and PUBLICATION_PAGE_ID, with ENRICHMENT_OPEN as the result code,
                // then closes the lightbox so the caller can open the enrichments.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("contentID", mAdapter.getArticleAt(mViewPager.getCurrentItem()).getContentID());
                returnIntent.putExtra("publicationPageID", mAdapter.getArticleAt(mViewPager.getCurrentItem()).getPublicationPageID());
                setResult(ENRICHMENT_OPEN, returnIntent);
                finish();
            }
        });

        btnSharing = (ImageButton) findViewById(R.id.buttonShare);
        btnSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });


        ImageButton fontChangeButton = ((ImageButton) findViewById(R.id.buttonFontChange));
        fontChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get current index, change index and update selected font + broadcast change
                int newIndex = FontSizeManager.getSelectedFontIndex(getApplicationContext()) + 1;
                // Moves to the next font size and wraps around to the first. With four size
                // values, index 3 becomes 4 % 4 = 0.
                newIndex = newIndex % FontSizeManager.getSizeValues(getApplicationContext()).length;
                // Saves and broadcasts the new index first, because refreshContent reads the
                // selected size when it renders; refreshAdapter then re-renders the visible page
                // at once and the others shortly after.
                FontSizeManager.setAndBroadcastFont(getApplicationContext(), newIndex);
                // refresh currently opened article
                refreshAdapter();
            }
        });
        // The font button is only shown when the configuration enables font sizing in articles;
        // its listener is attached either way.
        fontChangeButton.setVisibility(TWAppManager.fontsizeInArticleEnabled(this) ? View.VISIBLE : View.GONE);

        mBackButton = (ImageButton) findViewById(R.id.buttonBack);

        if (TWAppManager.useColorFilterOnDefaultALBNavigationImages(getApplicationContext())) {
            // SRC_IN replaces the icon's colours with the theme colour while keeping its shape.
            mBackButton.setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check keeps the pager inside 0..getCount()-1. updateLayout also
                // disables and dims the button at either end.
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });

        mForwardButton = (ImageButton) findViewById(R.id.buttonForward);

        if (TWAppManager.useColorFilterOnDefaultALBNavigationImages(getApplicationContext())) {
            mForwardButton.setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }

        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() < mAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });


        mReadButton = (ImageButton) findViewById(R.id.buttonRead);

        // voice script section-------------
        if (TWAppManager.voiceOverEnabled(getApplicationContext())) {
            // The button is only shown when the engine was created in onCreate.
            mReadButton.setVisibility(View.VISIBLE);
            mReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start speaking, or stop
                    if (!mTextToSpeech.isSpeaking()) {
                        // Reads the text item of the article on screen at tap time, so after a
                        // swipe the next tap reads the new article.
                        ContentItem contentItem = ContentHelper.getTextContentItem(mAdapter.getArticleAt(mViewPager.getCurrentItem()).getContentID(), getApplicationContext());

                        ArrayList<String> introTextList = new ArrayList<String>();

                        // The configuration decides whether the subtitle or the title is spoken
                        // first. The intro always follows them.
                        if (TWAppManager.voiceOverSubtitleFirst(getApplicationContext())) {
                            introTextList.add(HtmlUtils.fromHtml(contentItem.getSubTitle()));
                            introTextList.add(HtmlUtils.fromHtml(contentItem.getTitle()));
                        }
                        else {
                            introTextList.add(HtmlUtils.fromHtml(contentItem.getTitle()));
                            introTextList.add(HtmlUtils.fromHtml(contentItem.getSubTitle()));
                        }
                        introTextList.add(HtmlUtils.fromHtml(contentItem.getIntroText()));

                        // this will get us the entire text content
                        String filterClasses =  getResources().getString(R.string.voiceover_inaudible_classes);
                        // The body HTML is passed with a limit of 2000 and the class list from the
                        // voiceover_inaudible_classes string. The returned pieces are spoken after
                        // the intro texts.
                        List<String> voiceTextList = HtmlUtils.fromHtmlNullSafeSplitWithCharLimitAndAvoid(contentItem.getHtmlText(), 2000, filterClasses);

                        ArrayList<String> allTextList = new ArrayList<String>(0);
                        allTextList.addAll(introTextList);
                        allTextList.addAll(voiceTextList);
                        // Removes every empty string and null, so a missing subtitle or intro
                        // produces neither an empty speak call nor an extra pause.
                        allTextList.removeAll(Arrays.asList("", null));

                        // speak each section of text with a pause inbetween
                        for (int i = 0; i < allTextList.size(); i++) {
                            if (i == 0) {
                                // The first piece uses QUEUE_FLUSH and drops anything still
                                // queued. Each later piece is added behind a 750 ms silence. For
                                // example, title, intro and two body chunks give speech, pause,
                                // speech, pause, speech, pause, speech.
                                mTextToSpeech.speak(allTextList.get(i), TextToSpeech.QUEUE_FLUSH, null);
                            }
                            else {
                                // playSilentUtterance exists from API 21 (Lollipop); older devices
                                // use playSilence with the same duration and queue mode.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mTextToSpeech.playSilentUtterance(750, TextToSpeech.QUEUE_ADD, null);
                                }
                                else {
                                    mTextToSpeech.playSilence(750, TextToSpeech.QUEUE_ADD, null);
                                }

                                mTextToSpeech.speak(allTextList.get(i), TextToSpeech.QUEUE_ADD, null);
                            }
                        }

                        // additional silence after the last item, then stop
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A 50 ms silent utterance closes the queue, even when the list was
                            // empty. Its ID is a random UUID with the four dashes removed and
                            // upper-cased, which gives 32 hex characters. Being the only queued
                            // item with an ID, its completion is what resets the button.
                            mTextToSpeech.playSilentUtterance(50, TextToSpeech.QUEUE_ADD, UUID.randomUUID().toString().replaceAll("-","").toUpperCase());
                        }
                        else {
                            HashMap<String,String> audioHashData = new HashMap<String, String>();
                            // Before API 21 the ID travels in the params map under the
                            // "utteranceId" key, with an "ID:" prefix.
                            audioHashData.put("utteranceId", "ID:" + UUID.randomUUID().toString().replaceAll("-","").toUpperCase());
                            mTextToSpeech.playSilence(50, TextToSpeech.QUEUE_ADD, audioHashData);
                        }

                        // switch button to stop
                        mReadButton.setImageResource(R.drawable.ic_action_stop);
                    } else {
                        // stop() clears the whole queue, including the closing silence, so the
                        // button is reset here rather than by the progress listener.
                        mTextToSpeech.stop();
                        // switch button to play
                        mReadButton.setImageResource(R.drawable.ic_action_playing);
                    }
                }
            });
        } else {
            // Hides the read button when voice-over is disabled.
            if (mReadButton != null)
                mReadButton.setVisibility(View.GONE);
        }

        ((ImageButton) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((LinearLayout) findViewById(R.id.cliclableLeft)).setOnClickListener(new View.OnClickListener() {
            // Taps on the areas left and right of the article close the lightbox, the same as the
            // close button.
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((LinearLayout) findViewById(R.id.clickableRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When set, only the page matching publicationPageId contributes articles. Otherwise the
        // articles of every page of the publication are included, in page order.
        boolean singlePageOnly = TWAppManager.showArticlesForCurrentPageOnly(getApplicationContext());

        List<PublicationPageContent> paginatedContent = new ArrayList<PublicationPageContent>();
        List<PublicationPage> pages = ContentPackageHelper.publicationPagesForPublicationId(publicationID, getApplicationContext());
        List<Integer> contentIds = new ArrayList<Integer>();

        // Builds one flat list and keeps only the first occurrence of each content ID. For
        // example, page 1 with A,B and page 2 with B,C give A,B,C, with B tied to page 1.
        for (PublicationPage publicationPage : pages) {
            if (singlePageOnly) {
                if (publicationPage.getPublicationPageID() != publicationPageId)
                {
                    continue;
                }
            }

            for (PublicationPageContent pubpageContent : publicationPage.getPagecontent()) {
                if (!contentIds.contains(pubpageContent.getContentID())) {
                    paginatedContent.add(pubpageContent);
                    contentIds.add(pubpageContent.getContentID());
                }
            }
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The listener is attached before the adapter is set. When the starting index is not 0,
        // the setCurrentItem call below already goes through onPageSelected.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // reset speech engine--------------------------------------------
                stopVoice(false);

                updateLayout();
                // Tells the reader behind the lightbox which page the new article belongs to.
                updatePage(position);

                sendAnalytics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Finds the position of the requested content ID in the flat list. When no entry matches,
        // the loop ends with the list size.
        int currentIndex = 0;
        for (PublicationPageContent content : paginatedContent) {
            if (content.getContentID() == contentID)
                break;

            currentIndex++;
        }

        mAdapter = new ArticleViewPagerAdapter(paginatedContent);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentIndex);

        // Called directly because with a starting index of 0 no page-selected event occurs, and
        // the toolbar would otherwise stay unset.
        updateLayout();
    }

    /**
     * Stops any speech and resets the button icon. With final_shutdown the engine is also
     * released; finish and onDestroy pass true, a page change passes false.
     */
    private void stopVoice(boolean final_shutdown) {
        if (TWAppManager.voiceOverEnabled(getApplicationContext())) {
            mTextToSpeech.stop();
            mReadButton.setImageResource(R.drawable.ic_action_playing);
            if (final_shutdown) mTextToSpeech.shutdown();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Clears the static flag that updatePage sets on every swipe.
        TWHybridReaderFragment.mPageChangedInBackground = false;

        stopVoice(true);

        // Closes with the slide_out_down exit animation and no enter animation.
        overridePendingTransition(0, R.anim.slide_out_down);

    }

    private void updateLayout() {
        // Walks from the current page content to its page, publication, content package and text
        // item. Each result is used without a null check, so all of them must exist for the
        // current article.
        int contentID = mAdapter.getArticleAt(mViewPager.getCurrentItem()).getContentID();
        PublicationPageContent content = mAdapter.getArticleAt(mViewPager.getCurrentItem());
        PublicationPage page = PublicationPageHelper.getPublicationPageForId(content.getPublicationPageID(), getApplicationContext());
        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(page.getPublicationID(), getApplicationContext());
        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), TWArticleLightBoxActivity.this);
        ContentItem item = ContentHelper.getTextContentItem(content.getContentID(), getApplicationContext());

        // Log Screen
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Date patterns: yyyy-MM-dd for datePub, dd/MM/yyyy for the TEL article view, dd-MM-yyyy
        // for the screen name, and yyyyMMdd for the article view log.
        SimpleDateFormat arraySdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfAct = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdfJSNum = new SimpleDateFormat("yyyyMMdd");
        String datePub = sdf.format(contentPackage.getContentPackagePublicationDate());

        // Get pubType
        String publicationType = "";
        // Publication type label: a fixed label for the main publication of a daily package, the
        // package name for the main publication of any other package, and the publication's own
        // name for a supplement.
        if (contentPackage.isDailyContentPackage() && publication.isMain()) {
            publicationType = "Journal Numérique";
        } else {
            if (publication.isMain()) {
                publicationType = contentPackage.getContentPackageName();
            } else {
                publicationType = publication.getPublicationName();
            }
        }

        // Get SubToken (2 lasts digits)
        String subToken = "";
        // Keeps only the last two characters of the package's download token; an empty token
        // leaves subToken empty.
        if (!contentPackage.getDownloadToken().isEmpty()) {
            String downloadToken  = contentPackage.getDownloadToken();
            subToken = downloadToken.substring(downloadToken.length() - 2);
        }

        // only track if the article differs from the one already tracked
        if (!articleOpenedRef.equalsIgnoreCase(HtmlUtils.fromHtml(item.getExternalContentItemReference()).toString())) {

            // Firebase
            String pubCat = "";
            // "Main" only for the main publication of a daily package; everything else counts as
            // "Supplement".
            if (contentPackage.isDailyContentPackage() && publication.isMain()) {
                pubCat = "Main";
            }
            else {
                pubCat = "Supplement";
            }
            // The main publication is reported as "Journal", a supplement under its own name.
            String pubName = "";
            if (publication.isMain()) {
                pubName = "Journal";
            }
            else {
                pubName = publication.getPublicationName();
            }
            // The word count sent here is the sum of the words in the title, intro and body after
            // HTML is turned into text, passed as a string.
            FirebaseManager.getInstance().logScreenArticleJN(
                    item.getTitle().toString(),
                    datePub,
                    "" +
                            (WordsUtils.getNumberOfWords(HtmlUtils.fromHtml(item.getTitle()).toString())
                                    + WordsUtils.getNumberOfWords(HtmlUtils.fromHtml(item.getIntroText()).toString())
                                    + WordsUtils.getNumberOfWords(HtmlUtils.fromHtml(item.getHtmlText()).toString())),
                    item.getAuthor(),
                    publicationType
                    );

            // Log ArticleView
            FirebaseManager.getInstance().logArticleView("" + page.getPageNumber(),
                    publication.getPublicationName(),
                    sdfJSNum.format(contentPackage.getContentPackagePublicationDate()),
                    "Replica",
                    pubCat,
                    TWLoginHelper.getSubscriptionReference(getApplicationContext()),
                    page.getExternalPageReference(),
                    item.getExternalContentItemReference(),
                    HtmlUtils.fromHtml(item.getTitle()).toString());

            // Log TEL ArticleView
            FirebaseManager.getInstance()
                    .logTelArticleView("Lightbox",
                            page.getExternalPageReference(),
                            subToken,
                            arraySdf.format(contentPackage.getContentPackagePublicationDate()),
                            page.getPageCategory(),
                            pubName,
                            HtmlUtils.fromHtml(item.getTitle()).toString(),
                            HtmlUtils.fromHtml(item.getExternalContentItemReference()).toString(),
                            true);

            // CIM and Xiti
            TWAnalyticsCIM.getInstance().sendPageView(page.getPageCategory(),
                    "Replica", HtmlUtils.fromHtml(item.getExternalContentItemReference()).toString());
            // The screen name is built as prefix + " : " + page category + "::lightbox::" + title
            // text + "_" + subToken + "_" + date as dd-MM-yyyy. It is sent once with type "tel"
            // and once with type "par".
            String tagalbPrefix = this.getString(R.string.alb_category_prefix) + " : " + page.getPageCategory();
            String nameitem = tagalbPrefix + "::lightbox::" + HtmlUtils.fromHtml(item.getTitle()).toString() + "_" + subToken + "_" + sdfAct.format(contentPackage.getContentPackagePublicationDate());
            TWAnalyticsXiti.getInstance().sendScreenViewType(nameitem, "tel");
            TWAnalyticsXiti.getInstance().sendScreenViewType(nameitem, "par");
            // A third screen view is named publication type, then yyyy-MM-dd date, then the raw
            // title, joined with dashes.
            TWAnalyticsXiti.getInstance().sendScreenView(publicationType + "-" + datePub + "-" + item.getTitle().toString());

            // remember last opened article ref
            articleOpenedRef = HtmlUtils.fromHtml(item.getExternalContentItemReference()).toString();
        }

        // Category label with the category name highlighted
        String category = this.getString(R.string.alb_category_prefix) + " : " + page.getPageCategory();
        // The colour span covers the category name inside the label. With prefix "Cat" and
        // category "Sport", the label "Cat : Sport" has the name at 6..11, and those offsets
        // colour "SPORT" in the upper-cased "CAT : SPORT".
        int indexTagColor = category.indexOf(page.getPageCategory());
        int lastIndexTagColor = indexTagColor + page.getPageCategory().length();
        String categoryUpper = category.toUpperCase();
        SpannableString ss1 = new SpannableString(categoryUpper);
        List<String> words = Arrays.asList(categoryUpper.split(" "));
        int color = this.getResources().getColor(R.color.alb_category_color);
        // SPAN_EXCLUSIVE_EXCLUSIVE colours exactly the characters between the two indexes and
        // nothing added at either edge.
        ss1.setSpan(new ForegroundColorSpan(color), indexTagColor, lastIndexTagColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtCategory.setText(ss1);

        // With three articles at index 0, back is disabled at half opacity and forward is enabled
        // at full opacity; at index 2 it is the other way round.
        mBackButton.setEnabled(mViewPager.getCurrentItem() > 0);
        mBackButton.setAlpha(mViewPager.getCurrentItem() > 0 ? 1f : .5f);
        mForwardButton.setEnabled(mViewPager.getCurrentItem() < mAdapter.getCount() - 1);
        mForwardButton.setAlpha(mViewPager.getCurrentItem() < mAdapter.getCount() - 1 ? 1f : .5f);

        // The enrichment button and its counter are hidden when enrichment is unavailable or the
        // article has no extra items.
        if (!TWAppManager.isReplicaEnrichmentAvailable(getApplicationContext())) {
            btnEnrichment.setVisibility(View.GONE);
            txtNumberEnrichments.setVisibility(View.GONE);
        } else {
            // The counter shows how many extra items the current article has on its page.
            List<ContentItem> extraItems = PublicationPageHelper.getExtraContentItemsForContentID(contentID, null, this, content.getPublicationPageID());
            if (null != extraItems && extraItems.size() > 0) {
                btnEnrichment.setVisibility(View.VISIBLE);
                txtNumberEnrichments.setVisibility(View.VISIBLE);
                txtNumberEnrichments.setText("" + extraItems.size());

                // Manage different icon for enrichment
                String contentPrevious = extraItems.get(0).getContentType();
                // Compares every item's type with the first one's, treating "image/url" and
                // "ContentItemImageEnrichment" as the same kind. For example, [image/url,
                // ContentItemImageEnrichment] stays single-type and gets the image icon, while
                // [image/url, video/url] sets the flag and gets the plus icon.
                boolean severalTypeEnrichment = false;
                for (int i = 0; i < extraItems.size(); i++) {
                    String contentCurrent = extraItems.get(i).getContentType();
                    if (
                            !contentPrevious.equalsIgnoreCase(contentCurrent)
                                    && !("image/url".equalsIgnoreCase(contentCurrent) && contentPrevious.equalsIgnoreCase("ContentItemImageEnrichment"))
                                    && !(contentPrevious.equalsIgnoreCase("image/url") && "ContentItemImageEnrichment".equalsIgnoreCase(contentCurrent))
                    ) {
                        severalTypeEnrichment = true;
                        break;
                    }
                }
                // A single type other than image, video or ad leaves the button's background as it
                // was.
                if (severalTypeEnrichment) {
                    btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_plus));
                } else {
                    if (contentPrevious.equalsIgnoreCase("image/url") || contentPrevious.equalsIgnoreCase("ContentItemImageEnrichment")) {
                        btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_image));
                    } else if (contentPrevious.equalsIgnoreCase("video/url")) {
                        btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_video));
                    } else if (contentPrevious.equalsIgnoreCase("ad/url")) {
                        btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_link));
                    }
                }
            } else {
                btnEnrichment.setVisibility(View.GONE);
                txtNumberEnrichments.setVisibility(View.GONE);
            }
        }

        // SHARING ---------------------------------------------------
        // Replica
        ContentItem shareUrlItem = ContentHelper.getShareUrlContentItem(contentID, getApplicationContext());
        // The share button shows when sharing in articles is on, replica URLs are allowed, sharing
        // consent is granted and the saved ReplicaShareUrl has a non-empty Description.
        ReplicaShareUrl replicaShareUrl = ReplicaShareUrl.restore(getApplicationContext());
        boolean showShareBtn = false;

        // Test Flag SHARE in article enabled
        if (TWAppManager.shareInArticleEnabled(this) == true) {
            // Test if Replica url is ok, and ok for consent
            if ((TWAppManager.allowReplicaUrl(getApplicationContext()) == true
                    && ConsentManager.getInstance().isSharingConsentGranted()) && replicaShareUrl != null
                    && replicaShareUrl.Description != null && replicaShareUrl.Description.length() > 0) {
                showShareBtn = true;
            }
        }
        // Test if we have an url overload for this content item
        if (shareUrlItem != null && shareUrlItem.getTitle() != null && !shareUrlItem.getTitle().equals("")) {
            // A share-URL content item with a non-empty title shows the button regardless of those
            // flags.
            showShareBtn = true;
        }

        // Show/hide Share Button
        if (showShareBtn) {
            btnSharing.setVisibility(View.VISIBLE);
        }
        else {
            btnSharing.setVisibility(View.GONE);
        }
        // ----------------------------------------------------------------------------
    }

    private void updatePage(int position) {
        // Sets the reader fragment's static flag and broadcasts the page ID of the article now
        // shown; finish clears the flag again.
        long pageId = mAdapter.getArticleAt(position).getPublicationPageID();
        TWHybridReaderFragment.mPageChangedInBackground = true;
        TWHybridReaderFragment.broadcastUpdatePage(TWArticleLightBoxActivity.this, pageId);
    }

    public void shareArticle() {
        // GET OBJECTS HERE
        PublicationPageContent content = mAdapter.getArticleAt(mViewPager.getCurrentItem());
        PublicationPage page = PublicationPageHelper.getPublicationPageForId(content.getPublicationPageID(), getApplicationContext());
        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(content.getPublicationID(), getApplicationContext());
        ContentItem item = ContentHelper.getTextContentItem(content.getContentID(), getApplicationContext());

        // We control if we have a url to link in email
        String replicaUrl = null;
        String standardUrl = null;
        ReplicaShareUrl replicaShareUrl = ReplicaShareUrl.restore(getApplicationContext());
        if (replicaShareUrl != null) {
            // Both URLs are built from the saved ReplicaShareUrl with the same IDs and texts, one
            // for general sharing and one for email. Both stay null when nothing has been saved.
            replicaUrl = replicaShareUrl.getUrl(publication.getContentPackageID() + "", publication.getPublicationID() + "", page.getPageNumber() + "", content.getContentID() + "", item.getIntroText(), item.getTitle(), content.getPublicationPageID() + "");
        }
        if (replicaShareUrl != null) {
            standardUrl = replicaShareUrl.getUrlForEmail(publication.getContentPackageID() + "", publication.getPublicationID() + "", page.getPageNumber() + "", content.getContentID() + "", item.getIntroText(), item.getTitle(), content.getPublicationPageID() + "");
        }


        // calculate url overload
        String urlOverload = null;
        // The title of the share-URL content item serves as the URL to share when replica sharing
        // is not used.
        ContentItem shareUrlItem = ContentHelper.getShareUrlContentItem(content.getContentID(), getApplicationContext());
        if (shareUrlItem != null) {
            urlOverload = shareUrlItem.getTitle();
        }


        // FINALLY, open sharing dialog
        SharingManager.SharingCallback sharingCallback = new SharingManager.SharingCallback() {
            // Nothing is done with the package looked up after sharing.
            @Override
            public void onSharingDone(long packageId, String type) {
                // look up the shared content package
                ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(packageId, getApplicationContext());
            }
        };

        // Replica sharing goes straight to the share sheet. Otherwise sharing goes through the
        // share-URL item and a fetched template, and when neither applies the tap does nothing.
        if (TWAppManager.allowReplicaUrl(getApplicationContext()) && replicaUrl != null) { // -------------------------
            if (publication != null) {
                SharingManager sharingManager = new SharingManager();
                // Subject: the share prefix string, the app name and the article title, converted
                // from HTML to text below.
                String subject = getString(R.string.share_article_app_name_prefix) + " " + getString(R.string.app_name) + " - " + item.getTitle();
                // Title and intro are each converted from HTML, and the trailing breaks become
                // line breaks between them.
                String strBody = Html.fromHtml(item.getTitle() + "<br><br>") + Html.fromHtml(item.getIntroText() + "<br><br>").toString();

                sharingManager.share(
                    TWArticleLightBoxActivity.this,
                    publication.getContentPackageID(),
                    false,
                    true,
                    replicaUrl,
                    standardUrl,
                    Html.fromHtml(subject).toString(),
                    strBody,
                    sharingCallback);
                // Logged as soon as the share sheet is opened, not when sharing completes.
                FirebaseManager.getInstance().logSocialShare();
            } else {
                log(TAG, "sharing is not possible, publication is null");
            }
        } else {
            // if we had an url, get straight to it

            if (urlOverload != null) { // ---------------------------------------------------------
                // In this branch replicaUrl is non-null only when replica URLs are disallowed, and
                // it is then preferred over the overload URL.
                ShareAlert shareAlert = new ShareAlert();
                ShareAlert.ShareArticle shareArticle = new ShareAlert.ShareArticle();
                shareArticle.url = replicaUrl != null ? replicaUrl : urlOverload;
                shareArticle.title = item.getTitle();
                shareArticle.introduction = item.getIntroText();
                shareAlert.shareArticle = shareArticle;
                if (publication != null) {
                    // The publication date is formatted as dd-MM-yyyy for the template.
                    shareArticle.publicationDate = ContentPackageHelper
                            .getFormattedPubicationDateWithPattern(publication.getContentPackage().getContentPackagePublicationDate(), "dd-MM-yyyy", getApplicationContext());
                }

                // The template arrives asynchronously. The message built from it by
                // getReturnMessage supplies the URL, title and description to share.
                TWSharingTemplateHelper.OnSharingTemplateListener sharingTemplateListener = new TWSharingTemplateHelper.OnSharingTemplateListener() {
                    @Override
                    public void onSharingTemplateFetched(SharingTemplate sharingTemplate) {
                        log(TAG, "sharingTemplate = " + sharingTemplate);
                        SharingTemplate.ReturnMessage message = sharingTemplate.getReturnMessage(shareAlert);
                        log(TAG, "message = " + message);

                        SharingManager sharingManager = new SharingManager();
                        if (message != null) {
                            if (publication != null) {
                                sharingManager.share(
                                    TWArticleLightBoxActivity.this,
                                    publication.getContentPackageID(),
                                    true,
                                    false,
                                    message.url,
                                    message.url,
                                    Html.fromHtml(message.title).toString(),
                                    Html.fromHtml(message.description).toString(),
                                    sharingCallback);

                                // Both the TEL click event and the social share are logged only
                                // after a message was built and the share sheet opened.
                                FirebaseManager.getInstance().logTelClickEvent("partager", "lightbox");
                                FirebaseManager.getInstance().logSocialShare();
                            } else {
                                log(TAG, "sharing is not possible, publication is null");
                            }
                        } else {
                            log(TAG, "sharing message is null!");
                        }
                    }

                    @Override
                    public void onSharingTemplateError(String message) {
                        // A template fetch error is shown to the user as a toast and nothing is
                        // shared.
                        TWToastUtil.showTWToast(getApplicationContext(), message);
                    }
                };
                TWSharingTemplateHelper twSharingTemplateHelper = new TWSharingTemplateHelper(getApplicationContext(), sharingTemplateListener);
                // Starts the fetch; sharing happens only later, inside the listener.
                twSharingTemplateHelper.getSharingTemplate(false);
            }
        }
    }

    private void sendAnalytics(int position) {
        // Per-article analytics on page change. The text item is reached through the Content
        // record of the content ID.
        PublicationPageContent thisPageContent = mAdapter.getArticleAt(position);
        PublicationPage thisPage = PublicationPageHelper.getPublicationPageForId(thisPageContent.getPublicationPageID(), this);
        ContentPackagePublication thisPublication = PublicationHelper.publicationForPublicationId(thisPageContent.getPublicationID(), this);

        ContentItem item = ContentHelper.getTextContentItem((int) ContentHelper.getContentForContentID(thisPageContent.getContentID(), getApplicationContext()).getContentID(), getApplicationContext());


        // Everything is skipped when the publication cannot be found.
        if (thisPublication != null) {
            ReaderAnalytics.getInstance().sendDreOpenArticleEvent(thisPublication.getContentPackageID(), thisPublication.getPublicationID(),
                    thisPage, thisPageContent.getContentID());
            // The screen title is yyyyMMdd date + "::" + normalized publication name +
            // "::lightbox_" + page number + "_" + dashed title. It is sent with type "lmo" and
            // with type "vim".
            String publicationAnalyticsOverload = ContentPackageHelper.getFormattedPubicationDateWithPattern(thisPublication.getContentPackage().getContentPackagePublicationDate(),
                            "yyyyMMdd", getApplicationContext()) + "::" + TWAnalyticsXiti.normalizeString(thisPublication.getPublicationName());
            String detailAnalyticsOverload = "lightbox" + "_" + thisPage.getPageNumber() + "_" + HtmlUtils.fromHtmlWithDash(item.getTitle());
            String title = publicationAnalyticsOverload + "::" + detailAnalyticsOverload;

            TWAnalyticsXiti.getInstance().sendScreenViewType(title, "lmo");
            TWAnalyticsXiti.getInstance().sendScreenViewType(title, "vim");
        }
    }

    private void refreshAdapter() {
        // Re-renders the visible page at once and the other live pages after a delay.
        mAdapter.refresh(mViewPager.getCurrentItem());
    }




    /**
     * Pages through the flat article list, with one ArticleWebView per live position.
     */
    private class ArticleViewPagerAdapter extends PagerAdapter {

        private List<PublicationPageContent> mPublicationPageContents;

        /**
         * Maps pager position to the web view currently created for it. instantiateItem and
         * destroyItem keep it limited to the pages the pager holds.
         */
        private LinkedHashMap<Integer, ArticleWebView> mWebViews;

        public ArticleViewPagerAdapter(List<PublicationPageContent> contents) {
            mPublicationPageContents = contents;
            mWebViews = new LinkedHashMap<Integer, ArticleWebView>();
        }

        public PublicationPageContent getArticleAt(int position) {
            // A position past the end of the list, or a missing list, gives null.
            if (mPublicationPageContents != null && position < mPublicationPageContents.size()) {
                return mPublicationPageContents.get(position);
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // create webview to display content item
            ArticleWebView webView = new ArticleWebView(container.getContext(), getArticleAt(position));
            webView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // The view is added to the container and recorded before being returned, so refresh
            // can find it.
            container.addView(webView);
            mWebViews.put(position, webView);
            return webView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the entry keeps refresh away from a web view that is no longer attached.
            mWebViews.remove(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return mPublicationPageContents != null ? mPublicationPageContents.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so identity comparison is
            // enough.
            return view == object;
        }

        /**
         * Re-renders the current page first, then the other live pages 300 ms later on a Handler
         * bound to the calling thread's Looper, so the visible page is not held up by the others.
         */
        public void refresh(final int currentPage) {
            // The current position must have a web view in the map; the pager creates one for the
            // page it shows.
            mWebViews.get(currentPage).refreshContent();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int key : mWebViews.keySet()) {
                        ArticleWebView webView = mWebViews.get(key);
                        if (key != currentPage)
                            webView.refreshContent();
                    }
                }
            }, 300);
        }
    }

    /**
     * Renders a single article. The class is static, so it holds no reference to the activity
     * beyond its Context and reads the ad markup only through the static fields.
     */
    private static class ArticleWebView extends WebView {

        private ContentPackagePublication mPublication;
        private PublicationPage mPublicationPage;
        private PublicationPageContent mPublicationPageContent;
        private Content mContent;
        private ContentItem mContentItem;
        private List<ContentItem> mContentItemImages;
        private Handler mHandler;

        public ArticleWebView(Context context, PublicationPageContent pageContent) {
            super(context);

            init(pageContent);
            // mHandler delays opening the image viewer and lets repeated taps cancel a pending
            // launch.
            mHandler = new Handler();
        }

        public void init(final PublicationPageContent pageContent) {
            // The models are loaded once here; refreshContent re-renders from these cached objects
            // and re-reads only the settings, the template and the ad fields.
            mContent = ContentHelper.getContentForContentID(pageContent.getContentID(), this.getContext());
            mContentItem = ContentHelper.getTextContentItem((int) mContent.getContentID(), this.getContext());
            mPublicationPage = PublicationPageHelper.getPublicationPageForId(pageContent.getPublicationPageID(), this.getContext());
            mContentItemImages = ContentHelper.getImageContentItems(pageContent.getContentID(), this.getContext());
            mPublication = PublicationHelper.publicationForPublicationId(pageContent.getPublicationID(), this.getContext());
            mPublicationPageContent = pageContent;

            // JavaScript is needed for the template's scripts and for the touch messages sent
            // through alerts; file access lets the page load the local image files.
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setAllowFileAccess(true);

            // Configure to intercept clicks
            this.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "ARTICLE DETAIL " + url);
                    // With a network connection the tapped link opens in the in-app web view, and
                    // true stops this view from navigating. Offline, false lets the web view
                    // handle the URL itself.
                    if (TWUtils.haveNetworkConnection(getContext())) {
                        // Open the link in the in-app web view
                        Intent intent = new Intent(getContext(), TWWebviewActivity.class);
                        intent.putExtra(TWWebviewActivity.WEB_URL, url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            this.setWebChromeClient(new WebChromeClient() {
                // Time of the last "touchStart" message, used to tell a tap from a drag.
                long touchStartTimestamp;
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Log.d(TAG, "message " + message);
                    // The template reports touches through alert messages. "touchStart" and
                    // "touchMove" arrive by name, and any other message is a touch end whose text
                    // is the index of the touched image.
                    if ("touchStart".equals(message)) {
                        // disable parent scrolling.
                        touchStartTimestamp = System.currentTimeMillis();
                        Log.d(TWArticleLightBoxActivity.class.getSimpleName(), "touch start "+message);
                        // Stops the pager from intercepting, so a drag inside the page stays with
                        // the web view instead of swiping articles.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Confirming answers the alert so the script continues, and returning true
                        // means no dialog is shown.
                        result.confirm();
                    } else if ("touchMove".equals(message)) {
                        Log.d(TWArticleLightBoxActivity.class.getSimpleName(), "touch end "+message);
                        result.confirm();
                    } else {
                        // touch end (touch up)

                        // put a delay so we wait a bit to have touch move fired properly.
                        result.confirm();
                        // Pager interception is restored 300 ms after the touch ends, so a touch
                        // move still in flight is handled first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }, 300);
                        Log.d(TWArticleLightBoxActivity.class.getSimpleName(), "touch time ="+(System.currentTimeMillis()-touchStartTimestamp));
                        // A touch end within 150 ms of its start counts as a tap; for example 120
                        // ms opens the viewer, 400 ms does not.
                        if (System.currentTimeMillis()-touchStartTimestamp<150) {
                            openFullscreenImageViewer(Integer.valueOf(message), pageContent);
                        }
                    }
                    return true;
                }
            });

            // The first render happens as soon as the view is set up.
            refreshContent();
        }

        public void refreshContent() {

            // Template loading and placeholder filling run on a new thread. Only the final load is
            // posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Tablets use the separate template only when the configuration asks for
                        // it; every other case uses the phone template.
                        String fileName = TWUtils.isTablet(getContext()) && TWAppManager.useSeparateAlbOnTablet(getContext()) ? "article/articleTemplate_tablet.html" : "article/articleTemplate.html";

                        String html = TWUtils.loadFile(fileName, false, getContext());


                        String subtitle;
                        String introduction;
                        String title;
                        String contentHtml;
                        String publicationName;
                        String category;
                        String author;

                        // Images are only shown when the configuration allows PDF article images
                        // and the article has at least one; otherwise the photo block is hidden
                        // and the images placeholder becomes an empty object.
                        if (TWAppManager.pdfArticleImagesAvailable(ArticleWebView.this.getContext()) && mContentItemImages.size() != 0) {
                            html = html.replace("@PHOTOHIDDEN@", "");
                            JSONArray images = new JSONArray();
                            StringBuilder indicators = new StringBuilder(100);
                            for (ContentItem image : mContentItemImages) {
                                JSONObject json = new JSONObject();
                                try {
                                    // Each image entry holds its file path, its position in the
                                    // list and its caption HTML. A failure to build an entry is
                                    // logged and that entry is left out.
                                    json.put("url", ContentHelper.filePathForContentItemId(mPublicationPageContent.getPublicationID(), (int) image.getContentItemId(), ArticleWebView.this.getContext()));
                                    json.put("index", mContentItemImages.indexOf(image));
                                    json.put("caption", image.getHtmlText());
                                    images.put(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // One indicator span per image.
                                indicators.append("<span></span>");
                            }
                            html = html.replace("@IMAGES@", images.toString());
                            // Indicators are inserted only for two or more images, so a single
                            // image shows none.
                            html = mContentItemImages.size() > 1 ? html.replace("@INDICATORS@", indicators.toString()) : html.replace("@INDICATORS@", "");
                        } else {
                            html = html.replace("@PHOTOHIDDEN@", "style=\"display: none;\"");
                            html = html.replace("@IMAGES@", "{}");
                        }

                        title = mContentItem.getTitle();
                        subtitle = mContentItem.getSubTitle();

                        introduction = mContentItem.getIntroText();
                        publicationName = mPublication.getPublicationName();
                        category = mPublicationPage.getPageCategory();

                        // The font size chosen through FontSizeManager is applied in pixels.
                        html = html.replace("@FONTSIZE@", FontSizeManager.getSelectedFontSize(getContext()) + "px");

                        // Category is replaced only when the template contains the placeholder.
                        if (html.contains("@CATEGORY@")) {
                            html = html.replace("@CATEGORY@", category);
                        }


                        // Each optional field falls back to an empty string, because
                        // String.replace throws on a null replacement and an unfilled placeholder
                        // would show up as literal text.
                        if (title != null && title.length() > 0) {
                            html = html.replace("@TITLE@", title);
                        } else {
                            html = html.replace("@TITLE@", "");
                        }
                        if (subtitle != null && subtitle.length() > 0) {
                            html = html.replace("@SUBTITLE@", subtitle);
                        } else {
                            html = html.replace("@SUBTITLE@", "");
                        }
                        String supTitle  = mContentItem.getSupTitle();
                        if (supTitle != null && supTitle.length() > 0) {
                            html = html.replace("@SUPTITLE@", supTitle);
                        } else {
                            html = html.replace("@SUPTITLE@", "");
                        }
                        if (introduction != null && introduction.length() > 0) {
                            html = html.replace("@INTRODUCTION@", introduction);
                        } else {
                            html = html.replace("@INTRODUCTION@", "");
                        }
                        contentHtml = mContentItem.getHtmlText();
                        if (contentHtml != null && contentHtml.length() > 0) {
                            // Escaped bold tags are removed from the body text before it is
                            // inserted.
                            contentHtml = contentHtml.replace("&lt;B&gt;","").replace("&lt;/B&gt;","");
                            html = html.replace("@TEXT@",contentHtml);
                        } else {
                            html = html.replace("@TEXT@", "");
                        }
                        // Get Author ----------------------------
                        ContentItem contentItemAuthor = ContentHelper.getAuthorContentItem(mContentItem.getContentID().intValue(), getContext());
                        // The author from the dedicated author item wins; the text item's author
                        // is used only when that item or its author is missing.
                        if (contentItemAuthor != null && contentItemAuthor.getAuthor() != null) {
                            // Prefer the dedicated author content item
                            author = contentItemAuthor.getAuthor();
                        }
                        else {
                            // Otherwise use the author of the text item
                            author = mContentItem.getAuthor();
                        }

                        if (author != null && !author.isEmpty()) {
                            html = html.replace("@AUTHOR@",author);
                        }
                        else {
                            html = html.replace("@AUTHOR@", "");
                        }

                        // Ad slots take whatever markup the static fields hold at render time.
                        // Pages rendered before an ad arrives are redrawn by refreshAdapter when
                        // it does.
                        if (htmlAdBottom != null) {
                            html = html.replace("@BANNERBOTTOM@", htmlAdBottom);
                        }
                        else {
                            html = html.replace("@BANNERBOTTOM@", "");
                        }
                        if (htmlAdTop != null) {
                            html = html.replace("@BANNERTOP@",htmlAdTop);
                        }
                        else {
                            html = html.replace("@BANNERTOP@", "");
                        }
                        // A final copy is needed to hand the HTML to the posted Runnable.
                        final String finalHtml = html;

                        // The load is posted to the view's UI thread, because WebView methods must
                        // be called there.
                        ArticleWebView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // Relative paths in the template resolve against the app's article
                                // asset folder.
                                ArticleWebView.this.loadDataWithBaseURL("file:///android_asset/article/", finalHtml, "text/html", "UTF-8", null);
                            }
                        });
                    } catch (IOException e) {
                        // If the template cannot be read, the page keeps what it showed before.
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Opens the full-screen image viewer at the tapped image after a 100 ms delay.
         */
        private void openFullscreenImageViewer(final int index, final PublicationPageContent pageContent) {
            AnalyticsUtils.getInstance(getContext()).trackEvent("ArticlePopup", "Click", "ImageFullscreen",0);

            // Clearing pending callbacks first means several taps within 100 ms start only one
            // viewer.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The image list is read again here rather than taken from mContentItemImages;
                    // a null list opens nothing.
                    List<ContentItem> contentItemImages = ContentHelper.getImageContentItems(pageContent.getContentID(), getContext());
                    if (contentItemImages != null) {
                        ArrayList<TWContentItem> images = new ArrayList<TWContentItem>();

                        for (ContentItem contentItemImage : contentItemImages) {
                            Log.d(TAG, "html text " + contentItemImage.getHtmlText());
                            TWContentItem twContentItem = new TWContentItem(contentItemImage.getContentItemId());
                            twContentItem.setContentType("ContentItemImage");
                            // Each image is passed with its absolute file path and its caption
                            // HTML.
                            twContentItem.setContentItemPath(ContentHelper.filePathForContentItemId(pageContent.getPublicationID(), (int) contentItemImage.getContentItemId(), getContext()).getAbsolutePath());
                            twContentItem.setHtmlText(contentItemImage.getHtmlText());
                            images.add(twContentItem);
                        }

                        // The viewer receives the whole image list, the "from_pdf" flag and the
                        // index to open at.
                        Intent intent = new Intent(getContext(), TWImageViewerActivity.class);
                        intent.putExtra("images", images);
                        intent.putExtra("from_pdf", true);
                        intent.putExtra("open_index", index);

                        // NEW_TASK lets the start work whatever kind of Context the view holds.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            }, 100);
        }
    }

    /**
     * Requests the top and bottom ads with two separate helpers. Each result is stored in its
     * static field and triggers a re-render; errors are only logged.
     */
    private void downloadAdvertise() {
        TWAdvertiseHelper helper = new TWAdvertiseHelper(this);
        helper.setOnAdvertiseHelperListener(new TWAdvertiseHelper.onAdvertiseHelperListener() {
            @Override
            public void onApiException(TWApiException exception) {
                log(TAG, "ADVERTISE ERROR - " + exception);
            }

            @Override
            public void onAdvertiseResult(Advertise advertise) {
                log(TAG, "ADVERTISE TOP OK- " + advertise.getBodyXhtml());
                // Stored before the null check, so a result without markup clears the slot for
                // later renders.
                htmlAdTop = advertise.getBodyXhtml();
                if (htmlAdTop != null) {
                    refreshAdapter();
                }
            }
        });
        helper.downloadAdvertiseForNewsDetail("top");

        TWAdvertiseHelper helper1 = new TWAdvertiseHelper(this);
        helper1.setOnAdvertiseHelperListener(new TWAdvertiseHelper.onAdvertiseHelperListener() {
            @Override
            public void onApiException(TWApiException exception) {
                log(TAG, "ADVERTISE ERROR - " + exception);
            }

            @Override
            public void onAdvertiseResult(Advertise advertise) {
                log(TAG, "ADVERTISE BOTTOM OK- " + advertise.getBodyXhtml());
                // Same handling as the top ad, for the bottom slot.
                htmlAdBottom = advertise.getBodyXhtml();

                if (htmlAdBottom != null) {
                    refreshAdapter();
                }
            }
        });
        helper1.downloadAdvertiseForNewsDetail("bottom");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager position under the "currentIndex" key.
        outState.putInt("currentIndex", mViewPager.getCurrentItem());
    }

    // Fragment start =================================================
    public static class ArticleImageFragment extends Fragment {

        /**
         * Position taken from the fragment's arguments.
         */
        private int mPosition;

        /**
         * The position is passed through arguments so it is kept when the fragment is recreated.
         */
        public static ArticleImageFragment newInstance(int position) {
            ArticleImageFragment f = new ArticleImageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // putInt stores a boxed Integer, so reading it back with getSerializable and casting
            // works; without arguments the position is 0.
            mPosition = getArguments() != null ? (Integer) getArguments().getSerializable("position") : 0;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int position = getArguments() != null ? (Integer) getArguments().getSerializable("position") : 0;

            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from a container.
            View v = inflater.inflate(R.layout.article_image_layout, null, false);

            return v;
        }
        // Fragment end =================================================
    }



    /**
     * The TAG parameter hides the class constant, so callers choose the log tag.
     */
    private void log(String TAG, String message) {
        Log.d(TAG, message);
    }

}
