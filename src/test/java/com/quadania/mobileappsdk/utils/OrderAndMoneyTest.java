/*
 * Pins the money and order-string helpers with fixed inputs: fee formatting of strings and floats,
 * and the two key-value parsers, one for quoted pairs and one for plain URL pairs.
 */
package com.quadania.mobileappsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.Test;

/** jobs.md C18: the money and order-string helpers. */
public class OrderAndMoneyTest {

    @Test
    public void formatFeeKeepsTwoDecimalsAndRefusesNothingButBadInput() {
        // Surrounding spaces are trimmed and the value is rounded to two places, so 12.345 gives
        // 12.35; an unparsable string or a negative float gives 0.00 instead of failing.
        assertEquals("12.35", MoneyUtils.formatFee(" 12.345 "));
        assertEquals("0.00", MoneyUtils.formatFee("abc"));
        assertEquals("0.00", MoneyUtils.formatFee(-3f));
        assertEquals("6.00", MoneyUtils.formatFee(6f));
    }

    @Test
    public void parseReadsQuotedPairsAndParseUrlPlainOnes() {
        Map<String, String> order = ParseOrderUtils.parse("partner=\"2088\"&subject=\"gold\"");
        assertEquals("2088", order.get("partner"));
        assertEquals("gold", order.get("subject"));
        // An empty pair between two ampersands is skipped without losing the pair after it.
        assertEquals("gold", ParseOrderUtils.parse("partner=\"2088\"&&subject=\"gold\"").get("subject"));
        assertTrue(ParseOrderUtils.parse("").isEmpty());
        Map<String, String> url = ParseOrderUtils.parseUrl("a=1&b");
        assertEquals("1", url.get("a"));
        // A key with no equals sign maps to the empty string, not to null.
        assertEquals("", url.get("b"));
    }
}
