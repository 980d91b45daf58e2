/*
 * Builds the support view's menu screen. Each question-and-answer pair becomes one row with no
 * action, and a final row opens the support page.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.riextensions.utilities.Utility;

/**
 * Support (view 530): the common questions with their answers, and a row that opens the support
 * page in the browser.
 */
public class HtmlSupportView extends GUIGameView {
    public static final int VIEW_ID = 530;
    public static final String SUPPORT_URL = "https://support.studio.example/faq";

    /**
     * Each entry is a pair: the question, used as the row title, then its answer.
     */
    public static final String[][] FAQ = {
            {"How do I play?", "Tap what a customer orders, then tap the customer."},
            {"I lost my progress", "Progress is saved on this device as you play."},
            {"How do I remove ads?", "Buy Remove Ads in the store."},
            {"A purchase did not arrive", "It is added as soon as the store confirms the payment."},
    };

    public HtmlSupportView() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        MenuScreen menu = new MenuScreen(VIEW_ID, this, "SUPPORT", 508);
        for (int i = 0; i < FAQ.length; i++) {
            menu.addRow(FAQ[i][0], FAQ[i][1], null);
        }
        // The only row with an action; running it opens SUPPORT_URL through Utility.
        menu.addRow("MORE HELP", "Open the support page", new Runnable() {
            @Override
            public void run() {
                Utility.openUrl(SUPPORT_URL);
            }
        });
        screen = menu;
    }
}
