package com.garnenix.membersapp.common.utils;

import java.util.Calendar;

/**
 * Client-side card checks: the number passes the Luhn check and the expiry month has not ended.
 */
public class CardValidator {

    /** True when the number is all digits (spaces allowed) and its Luhn sum is a multiple of 10. */
    public static boolean validateCardNumber(String cardNumber) {
        if (cardNumber == null) return false;
        String digits = cardNumber.replace(" ", "");
        if (digits.length() < 12 || !digits.matches("[0-9]+")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** True for a month 01-12 of a four-digit year that is this month or later. */
    public static boolean validateExpiryDate(String month, String year) {
        int m;
        int y;
        try {
            m = Integer.parseInt(month);
            y = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            return false;
        }
        if (m < 1 || m > 12) return false;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        return y > currentYear || (y == currentYear && m >= now.get(Calendar.MONTH) + 1);
    }
}
