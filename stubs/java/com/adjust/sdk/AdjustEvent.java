/*
 * Stand-in for the measurement SDK's event (Adjust 4.x AdjustEvent): an event token with an
 * optional revenue, kept in memory.
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + (revenue == null ? "" : " revenue=" + revenue + " " + currency);
    }
}
