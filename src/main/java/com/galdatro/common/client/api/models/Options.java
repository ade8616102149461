/*
 * Holds settings as Option wrappers around strings, and Gson binds each field to a hyphenated JSON
 * key. create turns typed booleans and ints into that string form, "yes"/"no" for flags and
 * decimal text for numbers. The getters decode it back with isTruthy or Integer.parseInt. Every
 * getter dereferences its Option field, so it throws NullPointerException when that field is null.
 */
package com.galdatro.common.client.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Options implements Serializable {

    /**
     * The value field has package access and no getter, so code outside this package can read it
     * only through the Options getters.
     */
    public static class Option implements Serializable {

        String value;

        public Option(String value) {
            this.value = value;
        }
    }

    /**
     * The annotation ties this field to the JSON key view-live; hyphenated keys cannot be Java
     * identifiers, so each field below carries its own annotation.
     */
    @SerializedName("view-live")
    private Option viewLive;

    @SerializedName("live-ignore-schedule")
    private Option liveIgnoreSchedule;

    @SerializedName("hours-open")
    private Option hoursOpen;

    @SerializedName("hours-close")
    private Option hoursClose;

    @SerializedName("live-after-hours")
    private Option liveAfterHours;

    @SerializedName("live-weekend")
    private Option liveWeekend;

    @SerializedName("has-audio")
    private Option hasAudio;

    @SerializedName("has-history")
    private Option hasHistory;

    @SerializedName("history-after-hours")
    private Option historyAfterHours;

    @SerializedName("history-past-days")
    private Option historyPastDays;

    @SerializedName("limit-view-duration")
    private Option limitViewDuration;

    @SerializedName("has-clips")
    private Option hasClips;

    @SerializedName("has-room-changes")
    private Option hasRoomChanges;

    @SerializedName("has-requests")
    private Option hasRequests;

    @SerializedName("has-admin-display")
    private Option hasAdminDisplay;

    @SerializedName("has-scheduler")
    private Option hasScheduler;

    @SerializedName("has-admin-reports")
    private Option hasAdminReports;

    @SerializedName("has-options")
    private Option hasOptions;

    @SerializedName("marketing-login-redirect")
    private Option marketingLoginRedirect;

    /**
     * Encodes a flag as the text that isTruthy checks: true gives "yes" and false gives "no".
     */
    public static Option booleanOption(boolean value) {
        return new Option(value ? "yes" : "no");
    }

    /**
     * Encodes a number in decimal, for example 30 gives "30" and -1 gives "-1", which
     * Integer.parseInt in the getters reads back unchanged.
     */
    public static Option intOption(int value) {
        return new Option(Integer.toString(value));
    }

    public static Options create(
        boolean viewLive,
        boolean liveIgnoreSchedule,
        String hoursOpen,
        String hoursClose,
        boolean liveAfterHours,
        boolean liveWeekend,
        boolean hasAudio,
        boolean hasHistory,
        boolean historyAfterHours,
        int historyPastDays,
        int limitViewDuration,
        boolean hasClips,
        boolean hasRoomChanges,
        boolean hasRequests,
        boolean hasAdminDisplay,
        boolean hasScheduler,
        boolean hasAdminReports,
        boolean hasOptions,
        String marketingLoginRedirect
    ) {
        // The arguments follow the constructor's positional order exactly. The two hour strings
        // and the redirect go in unconverted, so a null there becomes an Option with a null value
        // rather than a null Option.
        return new Options(
            booleanOption(viewLive),
            booleanOption(liveIgnoreSchedule),
            new Option(hoursOpen),
            new Option(hoursClose),
            booleanOption(liveAfterHours),
            booleanOption(liveWeekend),
            booleanOption(hasAudio),
            booleanOption(hasHistory),
            booleanOption(historyAfterHours),
            intOption(historyPastDays),
            intOption(limitViewDuration),
            booleanOption(hasClips),
            booleanOption(hasRoomChanges),
            booleanOption(hasRequests),
            booleanOption(hasAdminDisplay),
            booleanOption(hasScheduler),
            booleanOption(hasAdminReports),
            booleanOption(hasOptions),
            new Option(marketingLoginRedirect)
        );
    }

    /**
     * Only the exact lowercase text "yes" counts as true; null, "no", "Yes", "true" and "1" all
     * return false.
     */
    private boolean isTruthy(String value) {
        return value != null && value.equals("yes");
    }

    public boolean hasAudio() {
        return isTruthy(hasAudio.value);
    }

    public boolean viewLive() { return isTruthy(viewLive.value); }
    public boolean liveIgnoreSchedule() { return isTruthy(liveIgnoreSchedule.value); }
    public boolean liveAfterHours() { return isTruthy(liveAfterHours.value); }
    public boolean liveWeekend() { return isTruthy(liveWeekend.value); }

    /**
     * Returns the stored text as is, with no parsing or format check.
     */
    public String getHoursOpen() {
        return hoursOpen.value;
    }

    public String getHoursClose() {
        return hoursClose.value;
    }

    public boolean hasHistory() {
        return isTruthy(hasHistory.value);
    }

    public boolean historyAfterHours() {
        return isTruthy(historyAfterHours.value);
    }

    /**
     * Parses the stored text as an int and widens it to long, for example "45" gives 45L; a null
     * or non-numeric value such as "45m" throws NumberFormatException.
     */
    public long getViewDurationLimit() {
        return Integer.parseInt(limitViewDuration.value);
    }

    public boolean hasClips() {
        return isTruthy(hasClips.value);
    }

    /**
     * Uses the same parse as getViewDurationLimit but keeps the result as an int, for example "7"
     * gives 7; null or non-numeric text throws NumberFormatException.
     */
    public int historyPastDays() {
        return Integer.parseInt(historyPastDays.value);
    }

    public boolean hasAdminReports() {
        return isTruthy(hasAdminReports.value);
    }

    public String getMarketingLoginRedirect() {
        return marketingLoginRedirect.value;
    }

    /**
     * Stores each Option reference as given without null checks, so a null argument fails only
     * later, in the matching getter.
     */
    public Options(
        Option viewLive,
        Option liveIgnoreSchedule,
        Option hoursOpen,
        Option hoursClose,
        Option liveAfterHours,
        Option liveWeekend,
        Option hasAudio,
        Option hasHistory,
        Option historyAfterHours,
        Option historyPastDays,
        Option limitViewDuration,
        Option hasClips,
        Option hasRoomChanges,
        Option hasRequests,
        Option hasAdminDisplay,
        Option hasScheduler,
        Option hasAdminReports,
        Option hasOptions,
        Option marketingLoginRedirect
    ) {
        this.viewLive = viewLive;
        this.liveIgnoreSchedule = liveIgnoreSchedule; 
        this.hoursOpen = hoursOpen; 
        this.hoursClose = hoursClose; 
        this.liveAfterHours = liveAfterHours; 
        this.liveWeekend = liveWeekend; 
        this.hasAudio = hasAudio; 
        this.hasHistory = hasHistory; 
        this.historyAfterHours = historyAfterHours; 
        this.historyPastDays = historyPastDays; 
        this.limitViewDuration = limitViewDuration; 
        this.hasClips = hasClips; 
        this.hasRoomChanges = hasRoomChanges; 
        this.hasRequests = hasRequests; 
        this.hasAdminDisplay = hasAdminDisplay; 
        this.hasScheduler = hasScheduler; 
        this.hasAdminReports = hasAdminReports; 
        this.hasOptions = hasOptions; 
        this.marketingLoginRedirect = marketingLoginRedirect; 
    }
}
