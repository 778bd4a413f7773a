/*
 * Builds and binds one post row: a header with avatar, owner name, optional badge, text and
 * relative time, then an optional image and action button, a bottom bar with like count, comment
 * count and like toggle, a divider and a hidden "load more comments" button. The constructor only
 * builds the view tree and wires clicks; setResource must then be called to attach a post
 * resource. setResource subscribes one observer to each of the post, its owner, its likes summary,
 * its like status and, if present, its comments summary. Each observer refreshes only its own
 * widgets, both when called directly and whenever its resource changes. Clicks lead to other
 * screens through the ContentView passed to the constructor, or out to GetSocial callbacks and the
 * event bus.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.content.CoreEntityList;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.operations.GetImage;
import im.getsocial.sdk.core.resources.CommentsSummary;
import im.getsocial.sdk.core.resources.LikeStatus;
import im.getsocial.sdk.core.resources.LikesSummary;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Game;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppressed because the view needs a ContentView and so has no constructor taking only a Context.
 */
@SuppressLint("ViewConstructor")
public class Activity extends LinearLayout
{
    /**
     * These bitmaps are read from the GetSocial configuration when the class loads, so that
     * configuration must exist before this view is first used; all rows share the same instances.
     */
    private static final Bitmap DEFAULT_AVATAR = GetSocial.getConfiguration().getBitmap("avatar.default-image");
    private static final Bitmap PLACEHOLDER_ACTIVITY_IMAGE = GetSocial.getConfiguration().getBitmap("activity-image.default-name");
    private static final Bitmap VERIFIED_ACCOUNT_BADGE = GetSocial.getConfiguration().getBitmap("verified-account-badge.bg-image");

    private AvatarView avatar;
    private MultiTextView name;
    private ImageView gameBadge;
    private TextView time;
    private TextView content;
    private AssetButton button;
    private FrameLayout extrasContainer;
    private ImageView image;

    private Like like;
    private Likes likes;
    private Comments comments;
    private AssetButton loadMore;

    private View divider;
    /**
     * When true, the row sits inside a post's own detail screen: tapping the row does nothing and
     * the comment counter is hidden.
     */
    private boolean commentsViewBehaviour;

    /**
     * The bound resources, held so their observers can be removed when a different post is bound.
     */
    private im.getsocial.sdk.core.resources.entities.Activity activity;
    private CoreEntity owner;
    private LikesSummary likesSummary;
    private LikeStatus likeStatus;
    private CommentsSummary commentsSummary;

    /**
     * Builds the whole view tree once; nothing is bound until setResource runs, so the row first
     * shows default images and empty text.
     */
    public Activity(Context context, final ContentView contentView)
    {
        super(context);

        setContentDescription("Post container");
        setOrientation(VERTICAL);

        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Reads the field at click time, so later calls to setCommentsViewBehaviour take
                // effect without rebinding the listener.
                if (!commentsViewBehaviour) {
                    contentView.next(new im.getsocial.sdk.core.UI.content.Activity(getContext(), activity, false));
                }
            }
        });

        LinearLayout.LayoutParams params;

        // Horizontal header row: a fixed-size avatar on the left and a weighted text column taking
        // the remaining width.
        LinearLayout top = new LinearLayout(context);
        top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        top.setOrientation(HORIZONTAL);
        addView(top);

        // Avatar
        params = new LinearLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(36), GetSocial.getConfiguration().scaleHardcodedValue(36));
        params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10),
                GetSocial.getConfiguration().scaleHardcodedValue(10));

        avatar = new AvatarView(getContext());
        avatar.setBitmap(DEFAULT_AVATAR);
        avatar.setLayoutParams(params);
        avatar.setContentDescription("User Avatar");
        // Only User and Game owners send an avatar click intent; any other owner type makes the
        // tap do nothing.
        avatar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                if (owner instanceof User) {
                    GetSocial.getInstance().onUserAvatarClickIntent((User) owner);
                } else if (owner instanceof Game) {
                    GetSocial.getInstance().onAppAvatarClickIntent();
                }
            }
        });
        top.addView(avatar);

        // Text
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the text column take whatever width the avatar and its
        // margins leave.
        params.weight = 1;
        params.setMargins(0, GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10), 0);

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setLayoutParams(params);
        textLayout.setOrientation(VERTICAL);
        top.addView(textLayout);

        // Name
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        LinearLayout names = new LinearLayout(getContext());
        names.setLayoutParams(params);
        names.setOrientation(HORIZONTAL);
        textLayout.addView(names);

        // Weighted so a long name is cut to one line, while the badge stays visible to its right.
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        name = new MultiTextView(getContext());
        name.setLayoutParams(params);
        name.setContentDescription("Owner Name");
        name.setMaxLines(1);
        names.addView(name);

        params = new LinearLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(14), GetSocial.getConfiguration().scaleHardcodedValue(14));
        params.leftMargin = GetSocial.getConfiguration().scaleHardcodedValue(5);
        params.gravity = Gravity.CENTER_VERTICAL;
        gameBadge = new ImageView(context);
        gameBadge.setLayoutParams(params);
        gameBadge.setImageBitmap(VERIFIED_ACCOUNT_BADGE);
        // Hidden by default; the owner observer shows it only when the owner is a Game.
        gameBadge.setVisibility(GONE);
        names.addView(gameBadge);

        // Content
        content = new TextView(getContext());
        Utilities.setTextStyle(content, GetSocial.getConfiguration().getTextStyle("content.text-style"));
        // Ellipsizing only matters once setMaxLinesLimit has set a line cap.
        content.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(content);

        time = new TextView(getContext());
        Utilities.setTextStyle(time, GetSocial.getConfiguration().getTextStyle("timestamp.text-style"));
        time.setContentDescription("Time");
        textLayout.addView(time);

        // The left margin of 56 scaled units equals the avatar's 36 plus 10 on each side, so
        // extras line up under the text column.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(56), GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10), 0);
        extrasContainer = new FrameLayout(context);
        extrasContainer.setLayoutParams(params);
        extrasContainer.setVisibility(View.GONE);
        addView(extrasContainer);

        // Image width is the window width minus the content margins and this container's own
        // margins. For example, window 400, content margins 10 and 10, container margins 56 and 10
        // give 400 - 20 - 66 = 314.
        int imageWidth = GetSocial.getInstance().getConfiguration().getDimension("window.width")
                - GetSocial.getConfiguration().getDimension("content.margin-left")
                - GetSocial.getConfiguration().getDimension("content.margin-right")
                - params.leftMargin
                - params.rightMargin;

        // Height follows from the configured aspect ratio and the int cast drops the fraction:
        // with width 314 and ratio 2.0 the height is 157.
        int imageHeight = (int) (imageWidth / GetSocial.getConfiguration().getAspectRatio("activity-image.aspect-ratio"));

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        image = new ImageView(context);
        image.setLayoutParams(imageParams);
        image.setImageBitmap(PLACEHOLDER_ACTIVITY_IMAGE);
        image.setVisibility(GONE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Taps on the image run whatever listener the button currently has, so image and button
        // always act the same way.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                Activity.this.button.performClick();
            }
        });
        extrasContainer.addView(image);
        
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, GetSocial.getConfiguration().scaleHardcodedValue(32));
        // Bottom-right placement makes the button overlay the image's corner when both are shown;
        // the post observer switches it to full width when there is no image.
        buttonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonParams.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(10), 0, GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10));
        button = new AssetButton(context,
                                 "activity-action-button.bg-image-normal",
                                 "activity-action-button.bg-image-normal-insets",
                                 "activity-action-button.bg-image-pressed",
                                 "activity-action-button.bg-image-pressed-insets");
        button.setLayoutParams(buttonParams);
        button.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(8), 0, GetSocial.getConfiguration().scaleHardcodedValue(8), 0);
        button.setMinimumWidth(GetSocial.getConfiguration().scaleHardcodedValue(64));
        // Hidden until a bound post has a button; its click listener is also set only by the post
        // observer.
        button.setVisibility(GONE);
        button.setTextStyle(GetSocial.getConfiguration().getTextStyle("activity-action-button.text-style"));
        button.setTextYOffsets(
                GetSocial.getConfiguration().getDimension("load-more-button.text-y-offset-normal"),
                GetSocial.getConfiguration().getDimension("load-more-button.text-y-offset-pressed"));
        extrasContainer.addView(button);

        // Bottom
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout bottom = new RelativeLayout(getContext());
        bottom.setLayoutParams(params);
        // The same 56-unit indent as the extras, so the likes, comments and like controls start
        // under the text column.
        bottom.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(56), 0, 0, 0);
        addView(bottom);

        // Likes
        RelativeLayout.LayoutParams likesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likesParams.setMargins(0, 0, GetSocial.getConfiguration().scaleHardcodedValue(4), 0);
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        likes = new Likes(context);
        // The view's hash code serves as its id so the comments view below can be placed to its
        // right by that id.
        likes.setId(likes.hashCode());
        likes.setLayoutParams(likesParams);
        likes.setContentDescription("Likes");
        // Opens a screen listing the users who liked this post, or shows a no-connection error
        // while offline.
        likes.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (!Internet.isConnected())  {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    CoreEntityList list = new CoreEntityList(getContext());
                    list.setGuid(activity.getGuid());
                    list.setListType(GetCoreEntityList.EntityListType.LIKERS, false);
                    // Title is the count plus a singular or plural label: 1 gives "1 " plus
                    // ViewLikeLink, 3 gives "3 " plus ViewLikesLink.
                    list.setTitle(
                        likes.getNumberOfLikes() + " " + (likes.getNumberOfLikes() == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink)
                    );
                    contentView.next(list);
                }
            }
        });
        bottom.addView(likes);

        // Comments
        RelativeLayout.LayoutParams commentsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Must use the same value given to likes.setId above, otherwise the rule finds no anchor.
        commentsParams.addRule(RelativeLayout.RIGHT_OF, likes.hashCode());
        comments = new Comments(getContext());
        comments.setLayoutParams(commentsParams);
        comments.setContentDescription("Comments");
        // Opens the post's detail screen with the flag set to true, unlike the row click, which
        // passes false.
        comments.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    contentView.next(new im.getsocial.sdk.core.UI.content.Activity(getContext(), activity, true));
                }
            }
        });
        bottom.addView(comments);

        // Like
        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(32), GetSocial.getConfiguration().scaleHardcodedValue(32));
        likeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        likeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        likeParams.setMargins(0, 0, GetSocial.getConfiguration().scaleHardcodedValue(3), 0);
        like = new Like(getContext());
        like.setLayoutParams(likeParams);
        like.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(7),GetSocial.getConfiguration().scaleHardcodedValue(7),GetSocial.getConfiguration().scaleHardcodedValue(7),GetSocial.getConfiguration().scaleHardcodedValue(7));
        like.setContentDescription("Activity Like");
        like.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (!Internet.isConnected()) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else {
                    // Only asks the post resource to toggle; the heart itself changes when the
                    // like status observer is notified.
                    activity.toggleLike(getContext());
                }
            }
        });
        bottom.addView(like);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getConfiguration().getDimension("divider.height"));
        // Default indent matches the bottom row; setCommentsViewBehaviour can make it full width.
        params.leftMargin = GetSocial.getConfiguration().scaleHardcodedValue(56);
        divider = new View(getContext());
        divider.setLayoutParams(params);
        divider.setBackgroundColor(GetSocial.getConfiguration().getColor("divider.bg-color"));
        addView(divider);

        // Load More
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GetSocial.getConfiguration().scaleHardcodedValue(48));
        params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10), GetSocial.getConfiguration().scaleHardcodedValue(10),
                GetSocial.getConfiguration().scaleHardcodedValue(10));
        loadMore = new AssetButton(getContext(),
                "load-more-button.bg-image-normal",
                "load-more-button.bg-image-normal-insets",
                "load-more-button.bg-image-pressed",
                "load-more-button.bg-image-pressed-insets");
        loadMore.setLayoutParams(params);
        loadMore.setText(Localisation.getStrings().CommentsMoreCommentsButton);
        loadMore.setTextStyle(GetSocial.getConfiguration().getTextStyle("load-more-button.text-style"));
        loadMore.setTextYOffsets(
                GetSocial.getConfiguration().getDimension("load-more-button.text-y-offset-normal"),
                GetSocial.getConfiguration().getDimension("load-more-button.text-y-offset-pressed"));
        loadMore.setVisibility(View.GONE);
        // This view does not load comments; it only fires LOAD_MORE_COMMENTS on the event bus for
        // whatever screen listens there.
        loadMore.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Bus.getInstance().fireEvent(Event.Type.LOAD_MORE_COMMENTS);
            }
        });
        this.addView(loadMore);
    }

    /**
     * Switches the row between list mode and detail mode and sets the divider's left margin to 0
     * for full width or to 56 scaled units.
     */
    public void setCommentsViewBehaviour(boolean commentsViewBehaviour, boolean dividerIsFullWidth)
    {
        this.commentsViewBehaviour = commentsViewBehaviour;
        LayoutParams lp = (LayoutParams) divider.getLayoutParams();
        lp.leftMargin = GetSocial.getConfiguration().scaleHardcodedValue(dividerIsFullWidth ? 0 : 56);
        divider.setLayoutParams(lp);
        // In detail mode the comments are shown below the post, so the counter that opens them is
        // hidden.
        comments.setVisibility(commentsViewBehaviour ? View.GONE : View.VISIBLE);
    }

    public boolean getCommentsViewBehaviour()
    {
        return commentsViewBehaviour;
    }

    /**
     * Limited rows show at most 3 lines of text; the unlimited case uses a cap of 100.
     */
    public void setMaxLinesLimit(boolean limited)
    {
        content.setMaxLines(limited ? 3 : 100);
    }

    /**
     * Only toggles visibility; clicking is already wired to the event bus in the constructor.
     */
    public void showMoreCommentsBar(boolean show)
    {
        loadMore.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Sets the resource to bind the UI with
     * @param activity Activity resource to bind to
     */
    public void setResource(final im.getsocial.sdk.core.resources.entities.Activity activity)
    {
        // Rebinding the same instance, compared by reference, does nothing, so observers are never
        // added twice.
        if (activity != this.activity) {
            // Detaches every observer from the previous post's resources so updates to an old post
            // cannot overwrite this row; commentsSummary may be null, so it is checked.
            if (this.activity != null) {
                this.activity.removeResourceChangedObserver(activityChangedObserver);
                owner.removeResourceChangedObserver(ownerBasicChangedObserver);
                likesSummary.removeResourceChangedObserver(likesSummaryChangedObserver);
                likeStatus.removeResourceChangedObserver(likeStatusChangedObserver);
                if (commentsSummary != null) {
                    commentsSummary.removeResourceChangedObserver(commentsSummaryChangedObserver);
                }
            }

            // Fields are assigned before the observers run, because each observer reads these
            // fields and not its argument.
            this.activity = activity;
            owner = activity.getOwner();
            likesSummary = activity.getLikesSummary();
            likeStatus = activity.getLikeStatus();
            commentsSummary = activity.getCommentsSummary();

            activity.addResourceChangedObserver(activityChangedObserver);
            owner.addResourceChangedObserver(ownerBasicChangedObserver);
            likesSummary.addResourceChangedObserver(likesSummaryChangedObserver);
            likeStatus.addResourceChangedObserver(likeStatusChangedObserver);

            // Populates the UI at once from the current data, without waiting for a change
            // notification.
            activityChangedObserver.callOnResourceChanged();
            ownerBasicChangedObserver.callOnResourceChanged();
            likesSummaryChangedObserver.callOnResourceChanged();
            likeStatusChangedObserver.callOnResourceChanged();

            // A post may have no comments summary; then the comment counter keeps its previous
            // value.
            if (commentsSummary != null) {
                commentsSummary.addResourceChangedObserver(commentsSummaryChangedObserver);
                commentsSummaryChangedObserver.callOnResourceChanged();
            }
        }
    }

    /**
     * Removes only the row and comment-counter listeners; avatar, likes, like and the action
     * button keep theirs.
     */
    public void disableClick()
    {
        comments.setOnClickListener(null);
        setOnClickListener(null);
    }

    /**
     * Refreshes everything taken from the post itself: time, text, image, and the action button's
     * text, layout and click behaviour.
     */
    private ResourceChangedObserver activityChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            // The date is multiplied by 1000L to get milliseconds; the long literal keeps the
            // product in long range.
            time.setText(Utilities.getRelativeTime(activity.getDate() * 1000L, System.currentTimeMillis()));

            content.setVisibility(activity.hasText() ? View.VISIBLE : View.GONE);
            if (activity.hasText()) {
                content.setText(activity.getText());
            }

            // The extras container shows if there is an image, a button or both, and collapses
            // when there is neither.
            extrasContainer.setVisibility(activity.hasImageUrl() || activity.hasButton() ? View.VISIBLE : View.GONE);

            // Image work is posted to the image view's message queue, so it runs later on the UI
            // thread and reads the post as it is at that time.
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.setVisibility(activity.hasImageUrl() ? View.VISIBLE : View.GONE);
                    // The placeholder is set before each download, so an image from a previously
                    // bound post is never left in view.
                    if (activity.hasImageUrl()) {
                        image.setImageBitmap(PLACEHOLDER_ACTIVITY_IMAGE);
                        // The thumbnail variant is fetched by adding "_thumbnail" to the post's
                        // image URL.
                        GetImage getImage = new GetImage(activity.getImageUrl() + "_thumbnail");
                        OperationObserver getImageObserver = new OperationObserver(true) {
                            @Override
                            protected void onSuccess(OperationBase operation) {
                                // The tag holds the observer of the newest request; older requests
                                // that finish late fail this check and are dropped.
                                if (image.getTag() == this) {
                                    image.setImageBitmap(((GetImage) operation).bitmap);
                                }
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                            }
                        };
                        getImage.setObserver(getImageObserver);
                        // Set before sending, so even a request that completes at once passes the
                        // tag check.
                        image.setTag(getImageObserver);

                        OperationHandler.getInstance().sendOperation(getImage);
                    }
                }
            });

            // The click listener is replaced on every refresh so it always reads the currently
            // bound post.
            button.setVisibility(activity.hasButton() ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // With an action, the host app's listener, if set, gets the action and a
                    // "user_activity_action_click" event is tracked with the action and post id.
                    if (activity.hasAction()) {
                        GetSocial.OnActivityActionClickListener clickListener = GetSocial.getInstance().getOnActivityActionClickListener();

                        if (clickListener != null) {
                            clickListener.onActivityActionClick(activity.getAction());
                        }

                        Map<String, Object> props = new HashMap<>();
                        props.put("action", activity.getAction());
                        props.put("activity_id", activity.getGuid());
                        Analytics.getInstance().track("user_activity_action_click", props);
                    } else {
                        // Without an action the tap acts like a tap on the whole row, which opens
                        // the post unless in detail mode or clicks were disabled.
                        performClick();
                    }
                }
            });
            // Layout is adjusted only when a button is shown; a hidden button keeps its last
            // layout params.
            if (activity.hasButton()) {
                FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) button.getLayoutParams();

                // Over an image the button wraps its text in the bottom-right corner with 10-unit
                // margins.
                if (activity.hasImageUrl()) {
                    buttonParams.width = LayoutParams.WRAP_CONTENT;
                    buttonParams.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(10),
                            0,
                            GetSocial.getConfiguration().scaleHardcodedValue(10),
                            GetSocial.getConfiguration().scaleHardcodedValue(10));
                } else {
                    // Without an image the button alone fills the container's width with no
                    // margins.
                    buttonParams.width = LayoutParams.MATCH_PARENT;
                    buttonParams.setMargins(0, 0, 0, 0);
                }

                button.setLayoutParams(buttonParams);
                button.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(8), 0, GetSocial.getConfiguration().scaleHardcodedValue(8), 0);
                // The post's button text is looked up through Localisation before it is shown.
                button.setText(Localisation.getLocalisedString(activity.getButtonText()));
            }
        }
    };

    /**
     * Refreshes the owner's name, the Game badge and the avatar; it starts a new avatar download
     * on every change.
     */
    private ResourceChangedObserver ownerBasicChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged()
        {
            String nameStr = owner.getDisplayName();
            final String imageUrl = owner.getAvatar();

            // Only Game owners get the verified badge; any other owner type hides it.
            if (owner instanceof Game) {
                gameBadge.setVisibility(VISIBLE);
            } else {
                gameBadge.setVisibility(GONE);
            }

            name.clear();
            name.addText(nameStr, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));

            // Resets to the default avatar first so the previous owner's picture does not stay
            // while the new one loads.
            avatar.setBitmap(DEFAULT_AVATAR);

            // Asks for the image at the avatar view's current width and height.
            GetImage getImage = new GetImage(imageUrl, avatar.getWidth(), avatar.getHeight());
            OperationObserver getImageObserver = new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation)
                {
                    // The same tag check as the post image: only the newest request may set the
                    // bitmap, and round-square drawing is turned on only when that succeeds.
                    if (avatar.getTag() == this) {
                        avatar.setRoundSquare(true);
                        avatar.setBitmap(((GetImage) operation).bitmap);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation)
                {
                    // On failure only a debug log is written; the default avatar stays.
                    Log.d("Avatar download error for " + imageUrl);
                }
            };
            getImage.setObserver(getImageObserver);
            avatar.setTag(getImageObserver);

            OperationHandler.getInstance().sendOperation(getImage);
        }
    };

    /**
     * The likes counter is hidden when the count is 0 and shown with the number otherwise.
     */
    private ResourceChangedObserver likesSummaryChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged()
        {
            likes.setNumberOfLikes(likesSummary.getNumberOfLikes());
            likes.setVisibility(likesSummary.getNumberOfLikes() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Mirrors the liked state onto the heart; it runs after every toggle made through the like
     * button.
     */
    private ResourceChangedObserver likeStatusChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            like.setLiked(likeStatus.isLiked());
        }
    };

    /**
     * Updates the comment counter from the comments summary.
     */
    private ResourceChangedObserver commentsSummaryChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged()
        {
            // Checks for null again because setResource may bind a post that has no comments
            // summary.
            if (commentsSummary != null) {
                comments.setCommentsCount(commentsSummary.getNumberOfComments());
            }
        }
    };
}
