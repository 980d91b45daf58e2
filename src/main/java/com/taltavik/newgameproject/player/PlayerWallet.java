package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's currency balances (0 = gold / PC, 1 = cash / RC), saved through Storage.
 */
public class PlayerWallet {
    public static final int COINS = 0;
    public static final int GOLD = 1;
    public static final int CURRENCY_COUNT = 2;
    private static final String KEY_BALANCE = "wallet_balance_";

    private static int[] balances = new int[CURRENCY_COUNT];

    public static void load() {
        balances = new int[CURRENCY_COUNT];
        for (int i = 0; i < CURRENCY_COUNT; i++) {
            try {
                balances[i] = Integer.parseInt(Storage.getValue(KEY_BALANCE + i, "0"));
            } catch (NumberFormatException e) {
                balances[i] = 0;
            }
        }
    }

    private static void save(int currency) {
        Storage.setValue(KEY_BALANCE + currency, "" + balances[currency]);
        Storage.save();
    }

    public static int getCurrency(int currency) {
        return getBalance(currency);
    }

    public static int getBalance(int currency) {
        if (currency < 0 || currency >= CURRENCY_COUNT) return 0;
        return balances[currency];
    }

    public static void addCurrency(int amount, int currency) {
        if (currency < 0 || currency >= CURRENCY_COUNT) return;
        balances[currency] = Math.max(0, balances[currency] + amount);
        save(currency);
    }

    /** Takes amount from the balance; false (nothing taken) when it is too small. */
    public static boolean spend(int amount, int currency) {
        if (!canAfford(amount, currency)) return false;
        addCurrency(-amount, currency);
        return true;
    }

    /**
     * Whether cost can be paid. The second argument is the button's price entry: a currency index
     * when it names one, otherwise the gold balance pays.
     */
    public static boolean canAfford(float cost, int currency) {
        int c = currency >= 0 && currency < CURRENCY_COUNT ? currency : GOLD;
        return balances[c] >= cost;
    }

    /** The price written in a button's data ("250" or "price=250"); 0 when none is readable. */
    public static int getPrice(String item) {
        if (item == null) return 0;
        String digits = item.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 0;
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
