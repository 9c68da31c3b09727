// Stand-in for the offerwall SDK's MessageStrings: the texts that the page shows in its dialogs.
// They go inside '...' of JavaScript, so none holds an apostrophe.
package com.igaworks.adpopcorn;

public class MessageStrings {
    private static final MessageStrings instance = new MessageStrings();

    public String parseErrorMessage = "The campaign data could not be read.";
    public String errorMessage = "A network error occurred. Please try again.";
    public String rewardSuccessMessage = "The reward has been paid.";
    public String rewardErrorMessage = "The reward was already paid or could not be paid.";
    public String rewardUnavailableMessage = "This campaign is not available now.";
    public String emptyResponseMessage = "The server sent no answer.";
    public String notInstalledMessage = "The app is not installed.";
    public String executeAppMessage = "Open the app to get the reward.";
    public String joinLimitMessage = "This campaign has reached its limit.";
    public String openFailedMessage = "No app can open this link.";

    public static MessageStrings getInstance() {
        return instance;
    }
}
