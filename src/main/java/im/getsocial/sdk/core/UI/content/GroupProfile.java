/*
 * Builds a screen for creating or editing a group chat: a header with a round avatar over a
 * grayscale copy of the same image, a group name field, an "add participants" row, the participant
 * list and a save button. A chosen image is scaled and centre-cropped to a square, shown in both
 * avatar views, then uploaded, and the URL returned is kept in a field. Participants live in one
 * ResourceFactory that the list adapter also reads. They are added from a pushed list of followed
 * users and removed by a long press, and the adapter is notified after each change. Save checks
 * the name and the participant count before acting.
 */
package im.getsocial.sdk.core.UI.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.AvatarView;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.observers.QueueableOperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.operations.UploadImage;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;
import im.getsocial.sdk.core.util.SimpleStringAdapter;

/**
 * Only the single Context constructor exists, so Android lint's check for the standard view
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class GroupProfile extends ContentView {

    /**
     * Side length in pixels of the square avatar bitmap, and the size passed to ImageChooser.
     */
    private static final int SCALE_TO = 640;

    /**
     * Full-bleed backdrop behind the header; updateAvatar fills it with a grayscale copy of the
     * avatar.
     */
    private ImageView blurredAvatar;
    private AvatarView avatar;
    private LoadingIndicator progressBar;
    /**
     * Stays null unless a storage permission is granted in the constructor.
     */
    private ImageView uploadAvatar;

    private EditText nameInput;
    private TextView save;

    private CoreEntityAdapter coreEntityAdapter;
    /**
     * Shared with coreEntityAdapter, so every add or remove here must be followed by
     * notifyDataSetChanged for the list to update.
     */
    private ResourceFactory<CoreEntity> participants = new ResourceFactory<CoreEntity>(CoreEntity.class);
    private OverscrollingListView userListView;

    /**
     * Never assigned in this class, so it keeps its default of false, and each check of it below
     * takes the edit branch.
     */
    private boolean isNew;

    /**
     * Set only when an avatar upload succeeds; a queued or failed upload leaves the previous
     * value.
     */
    private String url;

    public GroupProfile(Context context) {
        super(context);

        // isNew is read here during construction, before anything in this class could set it.
        setTitle(isNew ? Localisation.getStrings().CreateGroupTitle : Localisation.getStrings().EditGroupTitle);

        // Header
        LinearLayout header = new LinearLayout(getContext());
        // AbsListView.LayoutParams are used because this layout becomes a header view of
        // userListView further down.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(216)));
        header.setOrientation(LinearLayout.VERTICAL);

        // Content
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(216));

        FrameLayout content = new FrameLayout(context);
        content.setLayoutParams(linearLayoutParams);
        content.setBackgroundColor(0xff40439f);
        header.addView(content);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        blurredAvatar = new ImageView(context);
        blurredAvatar.setLayoutParams(frameLayoutParams);
        blurredAvatar.setScaleType(ScaleType.CENTER_CROP);
        content.addView(blurredAvatar);

        frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View darkOverlay = new View(context);
        darkOverlay.setLayoutParams(frameLayoutParams);
        // Same hue as the content background at alpha 0xc0 (about 75%), which tints and dims the
        // grayscale backdrop while still letting it show.
        darkOverlay.setBackgroundColor(0xc040439f);
        content.addView(darkOverlay);

        frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.setMargins(0, scale(32), 0, 0);
        frameLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        FrameLayout avatarLayout = new FrameLayout(context);
        avatarLayout.setLayoutParams(frameLayoutParams);
        content.addView(avatarLayout);

        // The avatar is 108 scaled units square; the loading indicator below is centred over it in
        // the same frame.
        frameLayoutParams = new FrameLayout.LayoutParams(scale(108), scale(108));

        avatar = new AvatarView(context);
        avatar.setLayoutParams(frameLayoutParams);
        avatar.setRound(true);
        avatar.setContentDescription("Avatar");
        avatarLayout.addView(avatar);

        frameLayoutParams = new FrameLayout.LayoutParams(scale(48), scale(48));
        frameLayoutParams.gravity = Gravity.CENTER;

        progressBar = new LoadingIndicator(context);
        progressBar.setLayoutParams(frameLayoutParams);
        progressBar.setVisibility(View.INVISIBLE);
        avatarLayout.addView(progressBar);

        // The upload icon and the click handlers for picking an image are attached only if either
        // storage permission is held; otherwise the avatar is shown but does nothing when tapped.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ||
                context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            frameLayoutParams = new FrameLayout.LayoutParams(scale(32), scale(32));
            frameLayoutParams.gravity = Gravity.CENTER;
            // With centre gravity, these margins shift the 32-unit icon right of and below the
            // frame's centre, so it sits toward the avatar's lower right.
            frameLayoutParams.leftMargin = scale(54);
            frameLayoutParams.topMargin = scale(12);

            uploadAvatar = new ImageView(context);
            uploadAvatar.setLayoutParams(frameLayoutParams);
            uploadAvatar.setContentDescription("Upload Avatar");
            content.addView(uploadAvatar);

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pushes an ImageChooser screen; it reports back through either a file path or
                    // a ready bitmap, and both end in onImageBitmap.
                    next(new ImageChooser(getContext(), SCALE_TO, new ImageChooser.OnImageListener() {
                        @Override
                        public void onImagePath(String path) {
                            // The path is decoded at up to SCALE_TO on each side before the shared
                            // crop logic runs.
                            onImageBitmap(Utilities.getBitmapFromPath(path, SCALE_TO, SCALE_TO, true));
                        }

                        @Override
                        public void onImageBitmap(Bitmap bitmap) {
                            try {
                                // Scales so the shorter side becomes exactly 640; e.g. 1280x960
                                // gives scale 0.6667, then 853x640.
                                float scale = (float) SCALE_TO / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
                                int scaledWidth = (int) (bitmap.getWidth() * scale);
                                int scaledHeight = (int) (bitmap.getHeight() * scale);
                                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                                // Centre crop to 640x640: for the 853x640 example, x = (853 - 640)
                                // / 2 = 106 and y = 0. Any exception here, or in the upload setup,
                                // is caught by the toast below.
                                bitmap = Bitmap.createBitmap(bitmap, (scaledWidth - SCALE_TO) / 2, (scaledHeight - SCALE_TO) / 2, SCALE_TO, SCALE_TO);
                                
                                // The new image is shown right away, before the upload finishes.
                                updateAvatar(bitmap);
                                
                                // The indicator stays visible until the observer reports success,
                                // queuing or failure.
                                progressBar.setVisibility(View.VISIBLE);
                                
                                UploadImage uploadImage = new UploadImage();
                                uploadImage.bitmap = bitmap;
                                uploadImage.setObserver(new QueueableOperationObserver(true) {
                                    @Override
                                    protected void onSuccess(OperationBase operation) {
                                        UploadImage uploadImage = (UploadImage) operation;
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // Only a successful upload stores its URL; the two
                                        // callbacks below just hide the indicator.
                                        url = uploadImage.url;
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
                                // Runs asynchronously; the observer callbacks above reset the
                                // progress bar.
                                operationHandler.sendOperation(uploadImage);
                            } catch (Exception e) {
                                // Covers decoding, scaling or cropping errors and leaves the
                                // avatar and url untouched.
                                Toast.makeText(getContext(), "Something went wrong while processing your image, please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }));
                }
            };

            // The avatar and the small upload icon share the same handler, so tapping either opens
            // the chooser.
            avatar.setOnClickListener(onClickListener);
            uploadAvatar.setOnClickListener(onClickListener);
        }

        LinearLayout contentLinearLayout = new LinearLayout(getContext());
        frameLayoutParams = new FrameLayout.LayoutParams(scale(180), ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.setMargins(0, scale(8), 0, scale(32));
        frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        contentLinearLayout.setLayoutParams(frameLayoutParams);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);

        nameInput = new EditText(context);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameInput.setLayoutParams(layoutParams);
        nameInput.setHint(Localisation.getStrings().GroupNameHint);
        nameInput.setSingleLine();
        nameInput.setGravity(Gravity.CENTER_HORIZONTAL);
        nameInput.setTextColor(0xffffffff);
        // Removes the default EditText underline; a separate white view below draws one instead.
        CompatibilityManager.viewSetBackground(nameInput, null);
        nameInput.setHintTextColor(0xffffffff);
        nameInput.setMinEms(20);
        nameInput.setMinWidth(scale(164));
        nameInput.setContentDescription("Group Name Input");
        // Group names are capped at 16 characters as typed.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        contentLinearLayout.addView(nameInput);

        View underline = new View(getContext());
        frameLayoutParams = new FrameLayout.LayoutParams(scale(174), scale(1));
        // The negative top margin pulls the underline up 16 scaled units so it sits over the
        // bottom of the input's padding.
        frameLayoutParams.setMargins(scale(4), -scale(16), 0, 0);
        frameLayoutParams.gravity = 14;
        underline.setLayoutParams(frameLayoutParams);
        underline.setBackgroundColor(0xffffffff);
        contentLinearLayout.addView(underline);

        content.addView(contentLinearLayout);

        // Add Participant
        LinearLayout btnContainer = new LinearLayout(getContext());
        btnContainer.setGravity(Gravity.CENTER_VERTICAL);
        btnContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnContainer.setBackgroundColor(0xffffffff);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams icoLayoutParams = new LinearLayout.LayoutParams(scale(48), scale(48));
        icoLayoutParams.setMargins(scale(16), scale(12), scale(16), scale(12));

        ImageView ico = new ImageView(context);
        ico.setContentDescription("Add Participants");
        ico.setLayoutParams(icoLayoutParams);

        TextView tvBtnCaption = new TextView(context);
        Utilities.setTextStyle(tvBtnCaption, GetSocial.getConfiguration().getTextStyle("link.text-style"));
        tvBtnCaption.setText(Localisation.getStrings().GroupChatAddParticipants);
        tvBtnCaption.setGravity(Gravity.CENTER_VERTICAL);

        btnContainer.addView(ico);
        btnContainer.addView(tvBtnCaption);

        btnContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreEntityList coreEntityList = new CoreEntityList(getContext());
                coreEntityList.setTitle(Localisation.getStrings().GroupChatAddParticipants);
                // Uses the current session user's guid so the pushed list shows the users they
                // follow.
                coreEntityList.setGuid(session.get(Session.Entity.Type.USER).getGuid());
                coreEntityList.setListType(GetCoreEntityList.EntityListType.FOLLOWING, false);
                coreEntityList.setOnCoreEntitySelectedListener(new CoreEntityList.OnCoreEntitySelectedListener() {
                    @Override
                    public void onCoreEntitySelected(CoreEntity coreEntity) {
                        // The has check skips entities already present, so selecting the same user
                        // twice adds one entry.
                        if (!participants.has(coreEntity)) {
                            participants.add(coreEntity);
                            coreEntityAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                next(coreEntityList);
            }
        });

        ShapeDrawable listDivider = new ShapeDrawable(new RectShape());
        listDivider.getPaint().setColor(0xffbda987);
        listDivider.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        listDivider.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        listDivider.setIntrinsicHeight(scale(4));

        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        linearLayoutParams.weight = 1f;

        // The adapter reads participants directly rather than a copy of it, which is why the
        // listeners here only call notifyDataSetChanged.
        coreEntityAdapter = new CoreEntityAdapter(getContext(), participants);
        // Turns off follow toggling on rows, so a tap on a participant row does not change follow
        // state.
        coreEntityAdapter.setEnableToggleFollow(false);

        // The list takes the remaining height (height 0, weight 1) between the title area and the
        // save button.
        userListView = new OverscrollingListView(context, null, null);
        userListView.setLayoutParams(linearLayoutParams);
        userListView.setCacheColorHint(0x00000000);
        userListView.setDividerHeight(scale(4));
        userListView.setDivider(listDivider);
        // The two headers are added in this order, so list positions 0 and 1 are the header and
        // the add-participants row, and participant rows start at position 2.
        userListView.addHeaderView(header);
        userListView.addHeaderView(btnContainer);
        userListView.setAdapter(coreEntityAdapter);
        userListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list position counts the two header views, so their count is subtracted to
                // index into participants; a press on a header view is left alone.
                if (position < userListView.getHeaderViewsCount()) {
                    return false;
                }
                // E.g. a long press at list position 3 with two headers selects participants index
                // 1.
                final CoreEntity selectedUser = participants.get(position - userListView.getHeaderViewsCount());

                // The session user's own row cannot be removed; returning true consumes the press
                // without showing the dialog.
                if (selectedUser.getGuid().contentEquals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
                    return true;
                }

                // A one-item dialog whose only choice removes the pressed participant.
                new AlertDialog.Builder(getContext()).setAdapter(new SimpleStringAdapter(getContext(), new String[] { Localisation.getStrings().GroupChatRemoveUser }),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is recomputed from the captured position when the
                                // choice is tapped, then the adapter is refreshed.
                                participants.remove(participants.get(position - userListView.getHeaderViewsCount()));
                                coreEntityAdapter.notifyDataSetChanged();
                            }
                        }).create().show();

                return true;
            }
        });

        // With isNew false this refreshes the adapter so it draws whatever participants currently
        // holds.
        if (!isNew) {
            coreEntityAdapter.notifyDataSetChanged();
        }

        // The list is added as a static view, followed by the save button below it.
        addStaticView(userListView);

        // Save Button
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(48));

        save = new TextView(context);
        save.setLayoutParams(linearLayoutParams);
        save.setText(Localisation.getStrings().SaveButton);
        save.setBackgroundColor(0x00000000);
        save.setContentDescription("Save");
        save.setGravity(Gravity.CENTER);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names trim to empty and are rejected with the no-name toast.
                String groupName = nameInput.getText().toString().trim();
                if (groupName.length() == 0) {
                    Toast.makeText(getContext(), Localisation.getStrings().GroupChatNoName, Toast.LENGTH_LONG).show();
                    return;
                }

                // Fewer than two entries in participants stops the save with a toast and leaves
                // the button active.
                if (participants.size() < 2) {
                    Toast.makeText(getContext(), Localisation.getStrings().GroupChatNoParticipants, Toast.LENGTH_LONG).show();
                    return;
                }

                // Clearing the listener after validation passes means further taps on save do
                // nothing.
                save.setOnClickListener(null);

                // When editing, a valid save goes back to the previous screen.
                if (!isNew) {
                    previous();
                }
            }
        });

        addStaticView(save);
    }

    /**
     * Shows the bitmap in the round avatar, then draws a desaturated copy of it into the header
     * backdrop.
     */
    private void updateAvatar(Bitmap bitmap) {
        avatar.setBitmap(bitmap);

        // RGB_565 has no alpha channel, so transparent areas of the source come out opaque in the
        // copy.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(blurredBitmap);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the colour matrix into a grayscale conversion.
        colorMatrix.setSaturation(0);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        // Drawn at the origin onto a bitmap of equal size, so the copy covers the whole canvas
        // with no scaling.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        blurredAvatar.setImageBitmap(blurredBitmap);
    }
}
