package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order as the game gives it to payQuadaNia. The amount is in fen (1/100 yuan).
 */
public class ZTPayInfo {
    private String gameId;
    private String orderId;
    private String productId;
    private String productName;
    private String moneyName;
    private String zoneId;
    private String charName;
    private String extra;
    private int amount;
    private int exchangeRatio;

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getMoneyName() { return moneyName; }
    public void setMoneyName(String moneyName) { this.moneyName = moneyName; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getCharName() { return charName; }
    public void setCharName(String charName) { this.charName = charName; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getExchangeRatio() { return exchangeRatio; }
    public void setExchangeRatio(int exchangeRatio) { this.exchangeRatio = exchangeRatio; }

    /**
     * The extra text parsed as JSON; null when it is missing or not a JSON object.
     */
    public JSONObject getJsonExtra() {
        try {
            return extra == null ? null : new JSONObject(extra);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ZTPayInfo{gameId=" + gameId + ", orderId=" + orderId + ", productId=" + productId
                + ", productName=" + productName + ", amount=" + amount + ", zoneId=" + zoneId + '}';
    }
}
