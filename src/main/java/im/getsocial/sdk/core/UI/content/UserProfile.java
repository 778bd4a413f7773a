/*
 * Shows one user's profile screen and keeps it current. Both constructors end in handleEntity: one
 * after fetching the user by guid through GetUser, the other with a User passed in. handleEntity
 * stores the user and its relationship status and calls update. update discards the scrolling
 * content and rebuilds it: an optional invite button, a header showing the avatar over a grayscale
 * copy of it, an upload badge on the viewer's own profile or a follow badge elsewhere, following
 * and followers counts, and a chat block for other users. Three resource observers then refresh
 * views that update created, so update must run before they fire.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.UI.components.InviteButton;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.UI.components.RoundedDrawable;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.EntityChangedObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.observers.QueueableOperationObserver;
import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.operations.GetImage;
import im.getsocial.sdk.core.operations.GetUser;
import im.getsocial.sdk.core.operations.UploadAvatar;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.resources.entities.AuthUser;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * The view is built from code with a context plus a guid or a User, and has no standard view
 * constructor, so lint's ViewConstructor check is silenced.
 */
@SuppressLint("ViewConstructor")
public class UserProfile extends ContentView {

  /**
   * Side length in pixels of the square bitmap cropped from a chosen image and uploaded as the
   * avatar. It is also passed to ImageChooser and to the path decoder as the target size.
   */
  private static final int SCALE_TO = 640;

  /**
   * Set by handleEntity. With the guid constructor it stays null until GetUser succeeds.
   */
  private User user;
  /**
   * Taken from the user in handleEntity. Its observer swaps the follow badge image.
   */
  private RelationshipStatus relationshipStatus;

  /**
   * Both observers are created with the object and reused. update runs each once directly before
   * attaching it to its resource.
   */
  private EntityBasicChangedObserver userChangedObserver = new EntityBasicChangedObserver();
  private RelationshipStatusChangedObserver relationshipStatusChangedObserver = new RelationshipStatusChangedObserver();
  /**
   * Header background holding a grayscale copy of the avatar, filled by updateAvatar.
   */
  private ImageView blurredAvatar;
  private AvatarView avatar;
  /**
   * Spinner over the avatar. It is visible only while an avatar upload is pending.
   */
  private LoadingIndicator progressBar;

  /**
   * Upload badge. It is created only on the viewer's own profile when a storage permission is
   * granted, and otherwise stays null.
   */
  private ImageView uploadAvatar;
  /**
   * Follow badge. It is created only on other users' profiles, which is why
   * RelationshipStatusChangedObserver checks isMyProfile before touching it.
   */
  private ImageView toggleFollowing;
  private TextView following;
  private TextView followers;

  /**
   * Refreshed from Session.getInstance at the start of each update. isMyProfile reads it, so
   * isMyProfile cannot run before the first update.
   */
  private Session session;

  private InviteButton inviteButton;

  /**
   * Badge images read from the SDK configuration when the view is built. The normal image marks
   * not following and the selected image marks following.
   */
  private Bitmap followBitmap = GetSocial.getConfiguration().getBitmap("follow-badge.bg-image-normal");
  private Bitmap followingBitmap = GetSocial.getConfiguration().getBitmap("follow-badge.bg-image-selected");

  public UserProfile(Context context, String guid) {
    super(context);

    // The content stays in its loading state until the request returns.
    setLoading(true);

    GetUser getUser = new GetUser();
    getUser.guid = guid;
    getUser.setObserver(new OperationObserver(true) {
      @Override
      protected void onSuccess(OperationBase operation) {
        setLoading(false);
        // The whole profile is built only once the user has arrived.
        handleEntity(((GetUser) operation).user);
      }

      @Override
      protected void onFailure(OperationBase operation) {
        setLoading(false);
        // On failure the loading state is cleared but no content is built, so only the toast tells
        // the viewer what happened.
        Toast.makeText(getContext(), "An error occured while trying to retrieve the requested user.", Toast.LENGTH_LONG).show();
      }
    });

    OperationHandler.getInstance().sendOperation(getUser);
  }

  public UserProfile(Context context, User user) {
    super(context);
    // The caller's User is shown at once, with no request and no loading state.
    handleEntity(user);
  }

  private void handleEntity(User user) {
    this.user = user;
    // Kept in a field so the follow badge observer reads and observes the same status object.
    this.relationshipStatus = user.getRelationshipStatus();

    setTitle(user.getDisplayName());

    update();

    // Rebuilds the screen whenever the session's USER entity changes, so isMyProfile, the invite
    // button and the badges are evaluated again. Other entity types are ignored.
    Session.addEntityChangedObserver(new EntityChangedObserver(true) {
      @Override
      protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity before, Session.Entity after) {
        if (entityType == Session.Entity.Type.USER) {
          update();
        }
      }
    });
  }

  private void update() {
    Context context = getContext();

    session = Session.getInstance();

    // Every rebuild starts from empty content, so views from a previous call are dropped and the
    // view fields below point to new views.
    scrollingContent.removeAllViews();

    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48));

    // The invite button is configured on every rebuild but added only when the check below passes.
    inviteButton = new InviteButton(context);
    inviteButton.setLayoutParams(linearLayoutParams);
    inviteButton.setSource(PluginUtils.Source.Profile);
    inviteButton.setStyle(2);
    inviteButton.setRemovable(true);
    inviteButton.setContentDescription("Invite Friends");

    // The button is added only when the session holds a user whose properties lack the
    // invite_button_hidden key. With no session user there is no invite button.
    if (session.has(Session.Entity.Type.USER)) {
      AuthUser authUser = (AuthUser) Session.getInstance().get(Session.Entity.Type.USER).getResource();

      if (!authUser.getProperties().has("invite_button_hidden")) {
        addScrollingView(inviteButton);
      }
    }

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(172));

    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.setLayoutParams(linearLayoutParams);
    // A header 172 scaled units high with an opaque base color. On top of it are stacked, in this
    // order, the grayscale avatar, a translucent overlay of the same hue, the avatar and the
    // spinner.
    frameLayout.setBackgroundColor(0xff40439f);

    addScrollingView(frameLayout);

    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    blurredAvatar = new ImageView(context);
    blurredAvatar.setLayoutParams(frameLayoutParams);
    blurredAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

    frameLayout.addView(blurredAvatar);

    frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    View overlay = new View(context);
    overlay.setLayoutParams(frameLayoutParams);
    // An alpha of 0xc0 (192 of 255, about 75 percent) tints the grayscale image under it with the
    // header color while letting part of it show through.
    overlay.setBackgroundColor(0xc040439f);

    frameLayout.addView(overlay);

    frameLayoutParams = new FrameLayout.LayoutParams(scale(108), scale(108));
    frameLayoutParams.gravity = Gravity.CENTER;

    avatar = new AvatarView(context);
    avatar.setLayoutParams(frameLayoutParams);
    avatar.setRound(true);
    avatar.setContentDescription("Avatar");

    frameLayout.addView(avatar);

    frameLayoutParams = new FrameLayout.LayoutParams(scale(48), scale(48));
    frameLayoutParams.gravity = Gravity.CENTER;

    progressBar = new LoadingIndicator(context);
    progressBar.setLayoutParams(frameLayoutParams);
    progressBar.setVisibility(View.INVISIBLE);

    frameLayout.addView(progressBar);

    if (isMyProfile()) {
      // The upload badge and its click handler are added only if read or write external storage is
      // granted. Without either, the viewer's own profile offers no way to change the avatar.
      if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
          || context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

        frameLayoutParams = new FrameLayout.LayoutParams(scale(32), scale(32));
        frameLayoutParams.gravity = Gravity.CENTER;
        // With center gravity the margins push the 32-unit badge off center. Its center sits 54
        // units right of and 38 units below the avatar center, and 54 is the avatar's radius, so
        // the badge sits on the avatar's right edge, below its middle.
        frameLayoutParams.leftMargin = scale(54);
        frameLayoutParams.topMargin = scale(38);

        uploadAvatar = new ImageView(context);
        uploadAvatar.setLayoutParams(frameLayoutParams);

        frameLayout.addView(uploadAvatar);

        View.OnClickListener onClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens an image chooser as the next screen. It reports either a file path or a
            // bitmap.
            next(new ImageChooser(getContext(), SCALE_TO, new ImageChooser.OnImageListener() {
              @Override
              public void onImagePath(String imagePath) {
                // A path is decoded into a bitmap at SCALE_TO and then goes through the same crop
                // and upload steps as a bitmap passed in directly.
                onImageBitmap(Utilities.getBitmapFromPath(imagePath, SCALE_TO, SCALE_TO, true));
              }

              @Override
              public void onImageBitmap(Bitmap bitmap) {
                // Scale the shorter side to SCALE_TO, then crop a centered square
                float factor = ((float) SCALE_TO) / ((float) Math.min(bitmap.getWidth(), bitmap.getHeight()));
                // Example: for a 1280x960 image the factor is 640/960 ≈ 0.667. The image scales to
                // 853x640, and the crop starts at x = (853 - 640) / 2 = 106, y = 0, keeping the
                // middle 640x640.
                int scaledWidth = (int) (((float) bitmap.getWidth()) * factor);
                int scaledHeigth = (int) (((float) bitmap.getHeight()) * factor);
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeigth, true);
                bitmap = Bitmap.createBitmap(bitmap, (scaledWidth - SCALE_TO) / 2, (scaledHeigth - SCALE_TO) / 2, SCALE_TO, SCALE_TO);

                // The new avatar is shown locally before the upload starts, so the screen changes
                // even if the upload is queued or fails.
                updateAvatar(bitmap);

                progressBar.setVisibility(View.VISIBLE);

                UploadAvatar uploadAvatar = new UploadAvatar();
                uploadAvatar.bitmap = bitmap;
                // The spinner is hidden on success, when queued and on failure. Only success
                // stores the returned URL on the user.
                uploadAvatar.setObserver(new QueueableOperationObserver(true) {
                  @Override
                  protected void onSuccess(OperationBase operation) {
                    user.setAvatar(((UploadAvatar) operation).url);
                    progressBar.setVisibility(View.INVISIBLE);
                  }

                  @Override
                  protected void onQueue(OperationBase operation) {
                    progressBar.setVisibility(View.INVISIBLE);
                  }

                  @Override
                  protected void onFailure(OperationBase operation) {
                    progressBar.setVisibility(View.INVISIBLE);
                  }
                });

                operationHandler.sendOperation(uploadAvatar);
              }
            }));
          }
        };

        // Tapping either the avatar or the upload badge opens the chooser.
        avatar.setOnClickListener(onClickListener);
        uploadAvatar.setOnClickListener(onClickListener);
      }
    } else {
      frameLayoutParams = new FrameLayout.LayoutParams(scale(32), scale(32));
      frameLayoutParams.gravity = Gravity.CENTER;
      frameLayoutParams.leftMargin = scale(54);
      frameLayoutParams.topMargin = scale(38);

      toggleFollowing = new ImageView(context);
      toggleFollowing.setLayoutParams(frameLayoutParams);

      frameLayout.addView(toggleFollowing);

      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // On other profiles, tapping the avatar or the badge toggles following. The badge image
          // is changed by the relationship status observer, not here.
          user.toggleFollow(getContext());
        }
      };

      avatar.setOnClickListener(onClickListener);
      toggleFollowing.setOnClickListener(onClickListener);
    }

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(48));
    // A white rounded bar, 48 units high with 8-unit margins, holding the two counts.
    linearLayoutParams.setMargins(scale(8), scale(8), scale(8), scale(8));

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setLayoutParams(linearLayoutParams);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

    CompatibilityManager.viewSetBackground(linearLayout, new RoundedDrawable(0xffffffff, scale(4), RoundedDrawable.ROUND_TYPE.ROUNDED));

    addScrollingView(linearLayout);

    linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    // Zero width with weight 1 on both count containers splits the bar's width equally, less the
    // 1-unit divider between them.
    linearLayoutParams.weight = 1;

    LinearLayout followingContainer = new LinearLayout(context);
    followingContainer.setLayoutParams(linearLayoutParams);
    followingContainer.setOrientation(LinearLayout.VERTICAL);
    followingContainer.setGravity(Gravity.CENTER);

    linearLayout.addView(followingContainer);

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    following = new TextView(context);
    following.setLayoutParams(linearLayoutParams);
    following.setTextSize(14);
    following.setTextColor(0xff323945);
    following.setTypeface(Typeface.DEFAULT_BOLD);
    following.setContentDescription("Following");

    followingContainer.addView(following);

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    TextView textView = new TextView(context);
    textView.setLayoutParams(linearLayoutParams);
    textView.setTextSize(14);
    textView.setTextColor(0xff333333);
    textView.setText(Localisation.getStrings().Following);

    // Tapping this block opens the list of users this user follows, titled with the localized
    // Following string.
    followingContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        next(entityList(GetCoreEntityList.EntityListType.FOLLOWING, Localisation.getStrings().Following));
      }
    });

    followingContainer.addView(textView);

    linearLayoutParams = new LinearLayout.LayoutParams(scale(1), LinearLayout.LayoutParams.MATCH_PARENT);

    View view = new View(context);
    view.setLayoutParams(linearLayoutParams);
    // The divider is fully transparent, so it only adds a gap.
    view.setBackgroundColor(0x00000000);

    linearLayout.addView(view);

    linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    linearLayoutParams.weight = 1;

    LinearLayout followersContainer = new LinearLayout(context);
    followersContainer.setLayoutParams(linearLayoutParams);
    followersContainer.setOrientation(LinearLayout.VERTICAL);
    followersContainer.setGravity(Gravity.CENTER);

    linearLayout.addView(followersContainer);

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    followers = new TextView(context);
    followers.setLayoutParams(linearLayoutParams);
    followers.setTextSize(14);
    followers.setTextColor(0xff323945);
    followers.setTypeface(Typeface.DEFAULT_BOLD);
    followers.setContentDescription("Followers");

    followersContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        next(entityList(GetCoreEntityList.EntityListType.FOLLOWERS, Localisation.getStrings().Followers));
      }
    });

    followersContainer.addView(followers);

    linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    textView = new TextView(context);
    textView.setLayoutParams(linearLayoutParams);
    textView.setTextSize(14);
    textView.setTextColor(0xff333333);
    textView.setText(Localisation.getStrings().Followers);

    followersContainer.addView(textView);

    // The chat block and its spacers appear only on other users' profiles.
    if (!isMyProfile()) {
      linearLayoutParams = new LinearLayout.LayoutParams(0, 0);
      linearLayoutParams.weight = 1;

      view = new View(context);
      view.setLayoutParams(linearLayoutParams);

      addScrollingView(view);

      final LinearLayout startChat = new LinearLayout(context);
      startChat.setOrientation(LinearLayout.VERTICAL);
      startChat.setGravity(Gravity.CENTER);
      startChat.setContentDescription("Start Chat");
      startChat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping only makes sure a user is authenticated. If that user turns out to be the
          // profile's user, the title becomes "My profile" and the chat block is hidden.
          Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
              if (session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(user.getGuid())) {
                setTitle("My profile");
                startChat.setVisibility(View.GONE);
              }
            }
          });
        }
      });

      addScrollingView(startChat);

      linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      textView = new TextView(context);
      textView.setLayoutParams(linearLayoutParams);
      textView.setTextColor(0xff323945);
      textView.setTextSize(18);
      textView.setIncludeFontPadding(false);
      textView.setText(Localisation.getStrings().ProfileSendChatMessageButton);

      startChat.addView(textView);

      linearLayoutParams = new LinearLayout.LayoutParams(scale(60), scale(60));
      linearLayoutParams.topMargin = scale(16);

      ImageView imageView = new ImageView(context);
      imageView.setLayoutParams(linearLayoutParams);

      startChat.addView(imageView);

      linearLayoutParams = new LinearLayout.LayoutParams(0, 0);
      linearLayoutParams.weight = 1;

      view = new View(context);
      view.setLayoutParams(linearLayoutParams);

      addScrollingView(view);
    }

    // Each observer runs once right away so the new views show the current avatar, badge and
    // counts. It is then registered for later changes.
    userChangedObserver.onResourceChanged();
    user.addResourceChangedObserver(userChangedObserver);

    relationshipStatusChangedObserver.onResourceChanged();
    relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver);

    relationshipsSummaryChangedObserver.callOnResourceChanged();
    user.getRelationshipsSummary().addResourceChangedObserver(relationshipsSummaryChangedObserver);
  }

  /**
   * Builds a list screen of the given type for this profile's user guid, with the given title.
   */
  private CoreEntityList entityList(GetCoreEntityList.EntityListType type, String title) {
    CoreEntityList list = new CoreEntityList(getContext());
    list.setGuid(user.getGuid());
    list.setListType(type, true);
    list.setTitle(title);
    return list;
  }

  /**
   * Declared after the constructors, but field initializers run before any constructor body, so it
   * already exists when a constructor reaches update.
   */
  private ResourceChangedObserver relationshipsSummaryChangedObserver = new ResourceChangedObserver(true) {
    @Override
    protected void onResourceChanged() {
      // Counts are written as plain decimal strings into the views from the latest update.
      following.setText(String.valueOf(user.getRelationshipsSummary().getNumberOfFollowed()));
      followers.setText(String.valueOf(user.getRelationshipsSummary().getNumberOfFollowers()));
    }
  };

  /**
   * True only when the session holds a user whose guid equals the profile user's guid. It needs
   * both session and user set.
   */
  private boolean isMyProfile() {
    return session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(user.getGuid());
  }

  private void updateAvatar(Bitmap bitmap) {
    avatar.setBitmap(bitmap);
    // A copy the same size as the source, in RGB_565, which has no alpha channel.
    Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(blurredBitmap);
    ColorMatrix colorMatrix = new ColorMatrix();
    // Saturation 0 makes the filter turn every pixel gray, so the header shows a grayscale copy of
    // the avatar.
    colorMatrix.setSaturation(0);
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    blurredAvatar.setImageBitmap(blurredBitmap);
  }

  private class EntityBasicChangedObserver extends ResourceChangedObserver {
    public EntityBasicChangedObserver() {
      super(true);
    }

    @Override
    protected void onResourceChanged() {
      // Requests the user's avatar at the avatar view's current width and height and shows it
      // through updateAvatar. A failed request changes nothing on screen.
      GetImage getImage = new GetImage(user.getAvatar(), avatar.getWidth(), avatar.getHeight());
      getImage.setObserver(new OperationObserver(true) {
        @Override
        protected void onSuccess(OperationBase operation) {
          updateAvatar(((GetImage) operation).bitmap);
        }

        @Override
        protected void onFailure(OperationBase operation) {

        }
      });
      operationHandler.sendOperation(getImage);
    }
  }

  private class RelationshipStatusChangedObserver extends ResourceChangedObserver {
    public RelationshipStatusChangedObserver() {
      super(true);
    }

    @Override
    protected void onResourceChanged() {
      // Guarded because toggleFollowing exists only on other users' profiles.
      if (!isMyProfile()) {
        // The selected image is shown while following, and the normal image otherwise.
        toggleFollowing.setImageBitmap(relationshipStatus.isFollowing() ? followingBitmap : followBitmap);
      }
    }
  }
}
