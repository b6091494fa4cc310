/*
 * Shows tiles for printed books, themed and region-filtered the same way as the digital screen;
 * each click opens a web page through controller.openUrl. Views are looked up in onCreateView and
 * then styled and wired in onActivityCreated, so the lookups must run first. Some tiles open a
 * fixed page. Others choose their page at click time from a controller check, so a change in that
 * check's answer between clicks changes the target.
 */
package com.velbetra.htmlbook.view.page.book.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbetra.htmlbook.R;
import com.velbetra.htmlbook.view.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class PaperLibraryViewFragment extends BaseFragment {
    private View view;
    /**
     * Bound to the view whose id is examContainer.
     */
    private View testContainer;
    private View pdd1Container;
    private View pdd2Container;
    private View carDrivingContainer;
    private View carStructureContainer;
    private View medicalAidContainer;
    private View lawyerContainer;
    /**
     * Seven tiles, all given the theme background; their order in this list has no effect.
     */
    private List<View> allContainers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.paper_library_view, null);
        testContainer = view.findViewById(R.id.examContainer);
        pdd1Container = view.findViewById(R.id.pdd1Container);
        pdd2Container = view.findViewById(R.id.pdd2Container);
        carDrivingContainer = view.findViewById(R.id.carDrivingContainer);
        carStructureContainer = view.findViewById(R.id.carStructureContainer);
        medicalAidContainer = view.findViewById(R.id.medicalAidContainer);
        lawyerContainer = view.findViewById(R.id.lawyerContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupComponents();
        addListeners();
    }

    private void setupComponents(){
        allContainers = Arrays.asList(testContainer, pdd1Container, pdd2Container, carDrivingContainer,
                medicalAidContainer, carStructureContainer, lawyerContainer);

        // The background is chosen from isWhiteTheme each time setup runs, so a theme change shows
        // only after the view is set up again.
        for (View component : allContainers){
            component.setBackgroundResource(controller.isWhiteTheme() ? R.drawable.white_rect_with_border_2 : R.drawable.dark_white_rect_with_border_2);
        }

        // These four tiles are set GONE when isUserFromUkraine is false, so their listeners only
        // matter when it is true.
        if (!controller.isUserFromUkraine()){
            testContainer.setVisibility(View.GONE);
            pdd1Container.setVisibility(View.GONE);
            pdd2Container.setVisibility(View.GONE);
            lawyerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener calls openUrl with a literal address, so changing a target means editing the
     * string here.
     */
    private void addListeners() {
        testContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed target with no branch; setupComponents hides this tile unless
                // isUserFromUkraine is true.
                controller.openUrl("https://bizlit.com.ua/ru/avtoliteratura/testy-za-pravylamy-dorozhnogo-ruhu-ukrainy-21.html?utm_source=partner&tracking=609e323bbd032");
            }
        });

        pdd1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pdd1 and pdd2 choose between two pages using controller.isUA. This is a
                // different check from the isUserFromUkraine test that decides whether these tiles
                // are shown at all.
                if(controller.isUA()){
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/pravyla-dorozhnogo-ruhu-ukrainy-2022.html?utm_source=partner&tracking=609e323bbd032");
                }else{
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/pravila-dorozhnogo-dvizhenija-ukrainy-2022-s-kommentarijami-i-illjustracijami.html?utm_source=partner&tracking=609e323bbd032");
                }
            }
        });

        pdd2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller.isUA()) {
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/pravyla-dorozhnogo-ruhu-ukrainy-2022-iljustrovanyj-navchalnyj-posibnyk.html?utm_source=partner&tracking=609e323bbd032");
                }else{
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/pravila-dorozhnogo-dvizhenija-ukrainy-2022.html?utm_source=partner&tracking=609e323bbd032");
                }
            }
        });

        carDrivingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setupComponents does not hide this tile or the next two, which branch on
                // isUserFromUkraine: true opens one shop's page and false opens another shop's
                // page, each address with its own tracking parameter.
                if(controller.isUserFromUkraine()) {
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/uchebnik-po-vozhdeniju-avtomobilja-izdanie-trete.html?utm_source=partner&tracking=609e323bbd032");
                }else{
                    controller.openUrl("https://buyautobook.ru/uchebniki/vozhdenie/uchebnik-po-vozhdeniju-avtomobilja-velbetra?tracking=60a277cb321e6");
                }
            }
        });

        carStructureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller.isUserFromUkraine()) {
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/uchebnik-po-ustrojstvu-avtomobilja-izdanie-vtoroe.html?utm_source=partner&tracking=609e323bbd032");
                }else{
                    controller.openUrl("https://buyautobook.ru/uchebniki/ustroystvo/uchebnik-po-ustrojstvu-avtomobilja-velbetra?tracking=60a277cb321e6");
                }
            }
        });

        medicalAidContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller.isUserFromUkraine()) {
                    controller.openUrl("https://bizlit.com.ua/avtoliteratura/jekstrennaja-pomoshh-pri-dtp.html?utm_source=partner&tracking=609e323bbd032");
                }else{
                    controller.openUrl ("https://buyautobook.ru/uchebniki/medpomosh-dtp/medicinskaja-pomoshh-pri-dtp?tracking=60a277cb321e6");
                }
            }
        });

        lawyerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the exam tile, this has a fixed target and can only be tapped when
                // setupComponents left it visible.
                controller.openUrl("https://bizlit.com.ua/ru/avtoliteratura/vash-advokat-na-dorozi-bez-konfliktiv.html?utm_source=partner&tracking=609e323bbd032");
            }
        });
    }
}
