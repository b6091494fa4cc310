/*
 * Library screen with two tabs picked by a segment control. The digital tab holds six promoted-app
 * tiles and repair-manual promos; the paper tab holds book tiles that open web pages. onCreateView
 * inflates and binds the views, onViewCreated wires the clicks and adds a badge and a dot to each
 * app tile, and onResume shows badges for new apps and pulses the first one. appPromoAnimationView
 * and animationHandler are shared by the pulse loop and the tile click handlers, which stop the
 * loop once a new app is opened.
 */
package com.norbevan.book.view.library;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevan.book.MainActivity;
import com.norbevan.book.R;
import com.norbevan.book.controller.AppPromoController;
import com.norbevan.book.controller.DataController;
import com.norbevan.book.controller.GooglePlayController;
import com.norbevan.book.model.DataProviderEnum;
import com.norbevan.book.model.RepairManualPromo;
import com.norbevan.book.tools.Tools;
import com.norbevan.book.view.BottomNavigationBaseFragment;
import com.norbevan.book.view.base.SegmentView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LibraryViewFragment extends BottomNavigationBaseFragment {

    private FrameLayout pddContainer;
    private FrameLayout pddExamContainer;
    private FrameLayout carDrivingContainer;
    private FrameLayout medicalAidContainer;
    private FrameLayout myLawyerContainer;
    private FrameLayout carTutorialContainer;
    /**
     * The whole repair-manual section, hidden for the uk-UA locale; repairManualsContainer inside
     * it receives the generated rows.
     */
    private View repairManualsTotalContainer;
    private LinearLayout repairManualsContainer;
    /**
     * Paper-library tiles, each opening a fixed web page in the browser.
     */
    private View pdd0Container;
    private View pdd1Container;
    private View pdd2Container;
    private View testContainer;
    private View bookCarDrivingContainer;
    private View carStructureContainer;
    private View bookMedicalAidContainer;
    private View lawyerContainer;
    private SegmentView segmentView;
    private View digitalLibraryContainer;
    private View paperLibraryContainer;

    private AppPromoController appPromoController;
    /**
     * The dot of the one tile that is pulsing, or null. Clearing it ends the delayed restart loop.
     */
    private View appPromoAnimationView;
    /**
     * Position i is matched with appPromoController.getAppPackage(i) in both addListeners and
     * updateViewComponents, so the order matters.
     */
    private List<FrameLayout> appContainerList;
    /**
     * Holds the one-second delayed restart of the pulse; it is replaced on each cycle and cleared
     * on click.
     */
    private Handler animationHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not resolved against container.
        view = inflater.inflate(R.layout.library_view_layout, null);
        // Binding happens here so that the fields exist before onViewCreated uses them.
        getViewComponentsFromLayout(view);
        return view;
    }

    private void getViewComponentsFromLayout(View view) {
        pddContainer = view.findViewById(R.id.pddContainer);
        pddExamContainer = view.findViewById(R.id.pddExamContainer);
        carDrivingContainer = view.findViewById(R.id.carDrivingContainer);
        medicalAidContainer = view.findViewById(R.id.medicalAidContainer);
        myLawyerContainer = view.findViewById(R.id.myLawyerContainer);
        carTutorialContainer = view.findViewById(R.id.carTutorialContainer);
        repairManualsTotalContainer = view.findViewById(R.id.repairManualsTotalContainer);
        repairManualsContainer = view.findViewById(R.id.repairManualsContainer);
        testContainer = view.findViewById(R.id.examContainer);
        pdd0Container = view.findViewById(R.id.pdd0Container);
        pdd1Container = view.findViewById(R.id.pdd1Container);
        pdd2Container = view.findViewById(R.id.pdd2Container);
        bookCarDrivingContainer = view.findViewById(R.id.bookCarDrivingContainer);
        carStructureContainer = view.findViewById(R.id.carStructureContainer);
        bookMedicalAidContainer = view.findViewById(R.id.bookMedicalAidContainer);
        lawyerContainer = view.findViewById(R.id.lawyerContainer);
        segmentView = view.findViewById(R.id.segmentView);
        digitalLibraryContainer = view.findViewById(R.id.digitalLibraryContainer);
        paperLibraryContainer = view.findViewById(R.id.paperLibraryContainer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appPromoController = new AppPromoController();
        // Built after the views are bound and before addListeners and
        // setupDigitalLibraryViewComponents, which both iterate over it.
        appContainerList = Arrays.asList(pddContainer, pddExamContainer, carDrivingContainer, carTutorialContainer, medicalAidContainer, myLawyerContainer);
        addListeners();
        setupDigitalLibraryViewComponents();
        setupRepairManualsContainer();
    }

    private void setupDigitalLibraryViewComponents() {
        for (FrameLayout container : appContainerList) {
            ImageView imageView = new ImageView(controller);
            // The tags let updateViewComponents find these two children again through
            // Tools.getViewWithTag.
            imageView.setTag("newImageView");
            imageView.setImageResource(R.drawable.img_new);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(Tools.fromDPToPX(60), Tools.fromDPToPX(60)));
            container.addView(imageView);

            View animationView = new View(controller);
            animationView.setTag("animationView");
            animationView.setBackgroundResource(R.drawable.anim_circle);
            // A 5dp dot centred in the tile; it is the view the scale_up_card animation runs on.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Tools.fromDPToPX(5), Tools.fromDPToPX(5));
            layoutParams.gravity = Gravity.CENTER;
            animationView.setLayoutParams(layoutParams);
            container.addView(animationView);
        }
    }

    private void setupRepairManualsContainer() {
        // Only an exact uk-UA locale hides the section. "uk" with another country, or with no
        // country, still shows it.
        if (controller.getSystemLocale().equals(new Locale("uk", "UA"))) {
            repairManualsTotalContainer.setVisibility(View.GONE);
        } else {
            repairManualsTotalContainer.setVisibility(View.VISIBLE);

            DataController dataController = DataController.getInstance();
            // Unchecked cast of the local REPAIR_MANUAL_PROMO data. A null result would throw at
            // size().
            List<RepairManualPromo> repairManualPromoList = (List<RepairManualPromo>) dataController.getDataFromLocal(DataProviderEnum.REPAIR_MANUAL_PROMO);

            // Clears any earlier rows before rebuilding.
            repairManualsContainer.removeAllViews();
            // Three items per row, with 74dp of spacing taken off the screen width. At 3px per dp,
            // 1080px leaves (1080 - 222) / 3 = 286px per item.
            int itemSize = (MainActivity.SCREEN_WIDTH - Tools.fromDPToPX(74)) / 3;
            // Rounds size / 3 up: 7 promos give 2 + 1 = 3 rows, with one item in the last, and an
            // empty list gives no rows.
            int rowsCount = repairManualPromoList.size() / 3 + (repairManualPromoList.size() % 3 > 0 ? 1 : 0);
            for (int i = 0; i < rowsCount; i ++) {
                LinearLayout row = new LinearLayout(controller);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, 0, 0, Tools.fromDPToPX(13));
                row.setLayoutParams(rowParams);
                // Row i takes items 3i to 3i+2 and stops at the end of the list.
                for (int j = i * 3; j < Math.min(i * 3 + 3, repairManualPromoList.size()); j ++) {
                    RepairManualPromo repairManualPromo = repairManualPromoList.get(j);
                    View repairManualView = LinearLayout.inflate(controller, R.layout.repair_manual_library_item_view, null);
                    TextView textView = repairManualView.findViewById(R.id.title);
                    textView.setText(repairManualPromo.getTitle());
                    ImageView imageView = repairManualView.findViewById(R.id.image);
                    // If getDrawableFromAssets returns null, the image from the item layout is
                    // kept.
                    Drawable drawable = Tools.getDrawableFromAssets("images/repair_manual_promo/" + repairManualPromo.getImage() + ".png");
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                    LinearLayout.LayoutParams repairManualViewParams = new LinearLayout.LayoutParams(itemSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // j % 3 is the column, so only the second and third items of a row get a 13dp
                    // left margin.
                    repairManualViewParams.setMargins(Tools.fromDPToPX(j % 3 > 0 ? 13 : 0), 0, 0, 0);
                    repairManualView.setLayoutParams(repairManualViewParams);
                    repairManualView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GooglePlayController googlePlayController = new GooglePlayController();
                            // repairManualPromo is a new variable on each iteration, so each tile
                            // opens its own package.
                            googlePlayController.runAppOrOpenPlayMarket(getContext(), repairManualPromo.getPackageName());
                        }
                    });
                    row.addView(repairManualView);
                }
                repairManualsContainer.addView(row);
            }
        }
    }

    /**
     * Shows the badge on every new app but starts the pulse only on the first new one in list
     * order.
     */
    private void updateViewComponents() {
        // Reset so that the first new app found in this pass claims the pulse.
        appPromoAnimationView = null;
        int index = 0;
        for (FrameLayout container : appContainerList) {
            final String appPackage = appPromoController.getAppPackage(index);
            View newImageView = Tools.getViewWithTag(container, "newImageView");
            if (newImageView != null) {
                boolean isNewApp = appPromoController.isNewApp(appPackage);
                newImageView.setVisibility(isNewApp ? View.VISIBLE : View.GONE);
                View animationImageView = Tools.getViewWithTag(container, "animationView");
                if (animationImageView != null) {
                    // If tiles 1 and 3 are new, tile 1 pulses and tile 3's dot is hidden.
                    if (isNewApp && appPromoAnimationView == null) {
                        appPromoAnimationView = animationImageView;
                        animationImageView.setVisibility(View.VISIBLE);
                        final Animation animation = getResizeAnimation(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Each end posts a restart one second later on the main looper.
                                // The loop runs on until the dot is hidden or
                                // appPromoAnimationView is cleared.
                                animationHandler = new Handler(controller.getMainLooper());
                                animationHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the field rather than a captured view, so a click
                                        // that clears it ends the loop.
                                        if (appPromoAnimationView != null && appPromoAnimationView.getVisibility() == View.VISIBLE) {
                                            appPromoAnimationView.startAnimation(animation);
                                        }
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        appPromoAnimationView.startAnimation(animation);
                    } else {
                        animationImageView.setVisibility(View.GONE);
                    }
                }
            }
            ++index;
        }
    }

    private void addListeners() {
        int index = 0;
        for (final FrameLayout container : appContainerList) {
            // Looked up once per position when the listeners are set.
            final String appPackage = appPromoController.getAppPackage(index);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GooglePlayController googlePlayController = new GooglePlayController();
                    googlePlayController.runAppOrOpenPlayMarket(getContext(), appPackage);
                    // For a new app only: stops the pending restart, cancels and hides the pulse,
                    // records the click with appPromoController and asks controller to update the
                    // library badge.
                    if (appPromoController.isNewApp(appPackage)) {
                        if (animationHandler != null) {
                            // A null token removes every pending callback on this handler,
                            // including the queued restart.
                            animationHandler.removeCallbacksAndMessages(null);
                            animationHandler = null;
                        }
                        if (appPromoAnimationView != null) {
                            if (appPromoAnimationView.getAnimation() != null) {
                                // Cancelling can end the animation and so post another restart.
                                // That runnable stops because the field is set to null just below.
                                appPromoAnimationView.getAnimation().cancel();
                            }
                            appPromoAnimationView.setVisibility(View.GONE);
                            appPromoAnimationView = null;
                        }
                        appPromoController.appClicked(appPackage);
                        controller.updateLibraryBadge();
                    }
                }
            });
            ++index;
        }
        // Paper-library tiles: each opens a fixed product page through
        // controller.openUrlInBrowser.
        testContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/testy-z-pdr-28-vydannja.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        pdd0Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/pdr-2024-z-komentarjamy-ta-iljustracijamy-zelena.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        pdd1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/pdr-ukrainy-2024-z-komentarjamy-ta-iljustracijamy.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        pdd2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/pravyla-dorozhnogo-ruhu-ukrainy-2024-iljustrovanyj-navchalnyj-posibnyk.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        bookCarDrivingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/pidruchnyk-z-vodinnja-avtomobilja-ta-bezpeky-dorozhnogo-ruhu.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        carStructureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/pidruchnyk-z-budovy-avtomobilja-vydannja-tretje.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        bookMedicalAidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/ekstrena-dopomoga-v-razi-dtp-posibnyk-z-porjatunku.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        lawyerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUrlInBrowser("https://bizlit.com.ua/avtoliteratura/vash-advokat-na-dorozi-bez-konfliktiv.html?utm_source=partner&tracking=YOUR_TRACKING_ID");
            }
        });
        // State 0 shows the digital tab, and any other state shows the paper tab.
        segmentView.setOnStateChangedListener((state) -> {
            if (state == 0) {
                digitalLibraryContainer.setVisibility(View.VISIBLE);
                paperLibraryContainer.setVisibility(View.GONE);
            } else {
                digitalLibraryContainer.setVisibility(View.GONE);
                paperLibraryContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private Animation getResizeAnimation(boolean isScaleUp) {
        Animation animation;
        if (isScaleUp) {
            animation = AnimationUtils.loadAnimation(controller, R.anim.scale_up_card);
        } else {
            animation = AnimationUtils.loadAnimation(controller, R.anim.scale_down_card);
        }
        // Keeps the final frame applied after each run, so the dot holds its end state through the
        // one-second pause.
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onViewCreated shows the new-app state again each time the
        // screen returns.
        updateViewComponents();
    }
}
