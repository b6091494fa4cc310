/*
 * Builds a screen of tiles that link to other apps. A fixed set of app tiles is styled for the
 * current theme and filtered by region, and a grid of repair-manual promos is built at runtime
 * from the data manager's list. onCreateView only looks up views, and onActivityCreated then
 * styles, fills and wires them, so the lookups must come first. Each tile's click passes a package
 * name to controller.runAppOrOpenPlayMarket.
 */
package com.velbetra.htmlbook.view.page.book.promo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetra.htmlbook.R;
import com.velbetra.htmlbook.Tools;
import com.velbetra.htmlbook.model.RepairManualPromo;
import com.velbetra.htmlbook.view.base.BaseFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DigitalLibraryViewFragment extends BaseFragment {
    private View view;
    private FrameLayout pddExamContainer;
    private View pddContainer;
    private FrameLayout carDrivingContainer;
    private FrameLayout medicalAidContainer;
    private View carTutorialContainer;
    private View myLawyerContainer;
    private View repairManualsTotalContainer;
    private LinearLayout repairManualsContainer;
    /**
     * Fixed-size list of the six app tiles, used only to apply the theme background; the
     * repair-manual section is not in it.
     */
    private List<View> allContainers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.digital_library_view, null);

        pddExamContainer = view.findViewById(R.id.pddExamContainer);
        pddContainer = view.findViewById(R.id.pddContainer);
        carDrivingContainer = view.findViewById(R.id.carDrivingContainer);
        medicalAidContainer = view.findViewById(R.id.medicalAidContainer);
        myLawyerContainer = view.findViewById(R.id.myLawyerContainer);
        carTutorialContainer = view.findViewById(R.id.carTutorialContainer);
        repairManualsTotalContainer = view.findViewById(R.id.repairManualsTotalContainer);
        repairManualsContainer = view.findViewById(R.id.repairManualsContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViewComponents();
        addListeners();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.digital_apps);
    }

    private void setupViewComponents(){
        allContainers = Arrays.asList(pddExamContainer, pddContainer,
                carDrivingContainer, medicalAidContainer, carTutorialContainer, myLawyerContainer);

        for (View component : allContainers){
            component.setBackgroundResource(controller.isWhiteTheme() ? R.drawable.white_rect_with_border_2 : R.drawable.dark_white_rect_with_border_2);
        }

        // When isUserFromUkraine is false, three tiles are set GONE; addListeners still attaches
        // their listeners, but a gone view cannot be tapped.
        if (!controller.isUserFromUkraine()){
            pddExamContainer.setVisibility(View.GONE);
            pddContainer.setVisibility(View.GONE);
            myLawyerContainer.setVisibility(View.GONE);
        }

        setupRepairManualsContainer();
    }

    private void setupRepairManualsContainer() {
        // Locale.equals compares language, country and variant, so only the exact
        // Ukrainian-language, Ukraine-country locale hides the section here; a plain "uk" locale
        // with no country does not. Pro accounts hide it too.
        if (controller.isProAccount() || controller.getSystemLocale().equals(new Locale("uk", "UA"))){
            repairManualsTotalContainer.setVisibility(View.GONE);
            return;
        } else {
            repairManualsTotalContainer.setVisibility(View.VISIBLE);
        }

        List<RepairManualPromo> books = controller.getDataManager().loadRepairManualPromoList();
        int itemCountInOnLine = 3;

        // Clearing first lets this method run again without stacking duplicate rows.
        repairManualsContainer.removeAllViews();
        // Each tile is a third of the screen width after 52 dp is subtracted. For example, a 1080
        // px screen at density 3 gives (1080 - 156) / 3 = 308 px, and the cast drops any fraction.
        int itemWidth = (int) ((controller.getScreenWidth()-Tools.fromDPToPX(controller, 52))/itemCountInOnLine);

        // Ceiling division of the book count by three: 7 books give 2 + 1 = 3 lines, 6 give 2, and
        // an empty list gives 0, which leaves the section visible but empty.
        int lineCount = (books.size()/itemCountInOnLine + (books.size()%itemCountInOnLine > 0 ? 1 : 0));

        for (int i = 0; i < lineCount; i++){
            // A LinearLayout is horizontal by default, so the tiles added to this line sit side by
            // side.
            LinearLayout line = new LinearLayout(controller);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, (int)Tools.fromDPToPX(controller, 13));
            line.setLayoutParams(layoutParams);

            int startIndex = i*itemCountInOnLine;
            // The min cuts the last line short: with 7 books, the third line runs k from 6 to 7
            // and holds one tile.
            for (int k = startIndex; k < Math.min(startIndex + itemCountInOnLine, books.size()); k++){
                RepairManualPromo item = books.get(k);

                View repairManualContainer = LinearLayout.inflate(controller, R.layout.repair_manual_library_item_view, null);

                TextView titleTextView = repairManualContainer.findViewById(R.id.title);
                titleTextView.setText(item.getTitle());

                ImageView coverImageView = repairManualContainer.findViewById(R.id.image);
                // The cover is read from assets by the item's image name; if no drawable comes
                // back, the image view keeps what the layout gave it.
                Drawable drawable = Tools.getDrawableFromAssets("images/repair_manual_promo/"+item.getImage()+".png");
                if(drawable != null){
                    coverImageView.setImageDrawable(drawable);
                }
                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                coverImageView.setLayoutParams(imageViewLayoutParams);

                LinearLayout.LayoutParams bookContainerLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every tile except the first in its line gets a 13 dp left margin, because k % 3
                // is 0 only in the first column.
                bookContainerLayoutParams.setMargins((int)Tools.fromDPToPX(controller,(k % itemCountInOnLine > 0 ? 13 : 0)), 0, 0, 0);
                repairManualContainer.setLayoutParams(bookContainerLayoutParams);

                repairManualContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is captured per iteration, so each tile opens its own package name.
                        controller.runAppOrOpenPlayMarket(item.getPackageName());
                    }
                });

                line.addView(repairManualContainer);
            }
            repairManualsContainer.addView(line);
        }
    }

    /**
     * Package names are fixed per tile, and these listeners are attached whatever the region check
     * decided.
     */
    private void addListeners() {
        pddExamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.pddexamua");
            }
        });

        pddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.pddua");
            }
        });

        carDrivingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.cardriving");
            }
        });

        medicalAidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.medicalaid");
            }
        });

        carTutorialContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.carstructure");
            }
        });

        myLawyerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runAppOrOpenPlayMarket("com.velbetra.lawyer");
            }
        });
    }
}
