/*
 * Keeps one shared Strings object of default English interface texts, and picks a language out of
 * server texts that arrive as JSON maps. getStrings hands every caller the same instance, so a
 * change to one of its public fields is seen by all later readers. getLocalisedString parses the
 * text only when it looks like a JSON object, and falls back to the input whenever parsing fails.
 */
package im.getsocial.sdk.core.strings;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK's texts. Texts from the server may come in several languages at once, as a JSON object
 * from language code to text.
 */
public class Localisation {
    /**
     * Created once when the class loads, and shared by every caller of getStrings.
     */
    private static final Strings strings = new Strings();

    public static Strings getStrings() {
        return strings;
    }

    /**
     * Picks the device language's text, else the English one, else the first, where the text is a
     * JSON object of languages; any other text is returned as it is.
     */
    public static String getLocalisedString(String text) {
        // A null text, or one whose trimmed form does not start with a brace, skips parsing.
        // Leading spaces are tolerated, so " {"en":"Hi"}" is still treated as a language map.
        if (text == null || !text.trim().startsWith("{")) {
            return text;
        }
        try {
            // Malformed input such as "{not json" throws here, and the catch below hands back the
            // original text.
            JSONObject languages = new JSONObject(text);
            // Only the language part of the locale is used, so German set for Austria looks up
            // "de" and never a region key.
            String language = Locale.getDefault().getLanguage();
            if (languages.has(language)) {
                return languages.getString(language);
            }
            if (languages.has("en")) {
                return languages.getString("en");
            }
            // With neither the device language nor English present, the key the iterator yields
            // first wins; org.json promises no key order, so which one that is stays open. An
            // empty object "{}" gives an empty string rather than the input.
            return languages.length() > 0 ? languages.getString(languages.keys().next()) : "";
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Default texts as public, mutable fields read by name. The tests compare shown messages
     * against these fields, for example ErrorNoInternet, rather than against literal text.
     */
    public static class Strings {
        public String CommentsMoreCommentsButton = "Load older comments";
        public String CreateGroupTitle = "New group";
        public String EditGroupTitle = "Edit group";
        public String EmailTitle = "Email";
        public String Followers = "Followers";
        public String Following = "Following";
        public String GroupChatAddParticipants = "Add participants";
        public String GroupChatNoName = "Please give the group a name.";
        public String GroupChatNoParticipants = "A group needs at least two participants.";
        public String GroupChatRemoveUser = "Remove from group";
        public String GroupNameHint = "Group name";
        public String LogInConnectWithFacebook = "Connect with Facebook";
        public String OrText = "or";
        public String PasswordTitle = "Password";
        public String ProfileSendChatMessageButton = "Send a message";
        public String SaveButton = "Save";
        public String SignUpEmailEmptyErrorMessage = "Please enter your email.";
        public String SignUpEmailInUseErrorMessage = "This email is already in use.";
        public String SignUpEmailInvalidErrorMessage = "This email is not valid.";
        public String SignUpPassword2Placeholder = "Repeat password";
        public String SignUpPasswordEmptyErrorMessage = "Please enter a password.";
        public String SignUpPasswordInvalidErrorMessage = "The password needs at least 6 characters.";
        public String SignUpPasswordMismatchErrorMessage = "The passwords do not match.";
        public String SignUpTitle = "Sign up";
        public String SignUpUsernameEmptyErrorMessage = "Please choose a username.";
        public String SignUpUsernameInUseErrorMessage = "This username is already taken.";
        public String SignUpUsernamePlaceholder = "Username";
        public String TermsAndConditions = "Terms & Conditions";
        public String TermsAndConditionsText = "By signing up, you accept our Terms & Conditions";
        /**
         * Singular and plural link words come in pairs. The feed tests expect "1 " followed by
         * ViewLikeLink for a single like.
         */
        public String ViewCommentLink = "comment";
        public String ViewCommentsLink = "comments";
        public String ViewLikeLink = "like";
        public String ViewLikesLink = "likes";
        public String ActivitiesTitle = "Activities";
        public String ActivityTitle = "Post";
        public String ActivitiesInputPlaceholder = "Share something...";
        public String CommentsInputPlaceholder = "Write a comment...";
        public String ActivitiesEmptyTitle = "No posts yet";
        public String ActivitiesEmptyText = "Be the first to post something.";
        public String ImageChooserTitle = "Choose an image";
        public String InviteFriendsTitle = "Invite friends";
        public String NotificationsTitle = "Notifications";
        public String NotificationLike = "liked your post";
        public String NotificationComment = "commented on your post";
        public String NotificationFollow = "started following you";
        /**
         * ErrorGeneric is the text the feed tests expect in the toast after a refused request.
         */
        public String ErrorGeneric = "Something went wrong. Please try again.";
        public String ErrorNoInternet = "No internet connection.";
        public String ErrorFacebook = "Facebook login failed.";
    }
}
