/*
 * Shows a list dialog, backed by a ListItemAdapter, inside a full-size touch-catching container
 * that is added to a caller-supplied view group. show builds the DialogBasic through
 * DevCloudDialogFactory from bounds worked out by computeBounds, wires the title and optional
 * footer, attaches it and reports onShow. dismiss, a footer click or a tap outside the dialog
 * removes it through hide and reports onDismiss. Size, padding, gravity, type and footer choice
 * are kept in fields so updateLayout can rebuild the layout coordinator with the same settings.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Factory.DevCloudDialogFactory;
import com.huawei.devcloudmobile.Factory.DialogLayoutCoordinatorFactory;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Dialog.Coordinator.LayoutCoordinator;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudDialog {

    /**
     * Placement passed through to the factories; this class only stores it so updateLayout can
     * reuse it.
     */
    public enum DialogGravity {
        GRAVITY_TOP,
        GRAVITY_MIDDLE,
        GRAVITY_BOTTOM
    }

    /**
     * Host callbacks: onShow runs after the dialog is attached, and onDismiss runs at once for an
     * instant hide or at the end of the fade-out animation otherwise.
     */
    public interface DialogStateListener {
        void onDismiss(boolean fadeOut);

        void onShow();
    }

    private final ViewGroup mContainer;
    /**
     * Non-null exactly while a dialog is attached; isShowing and the guards in this class test it
     * rather than mShowing.
     */
    private DialogBasic mDialogView;
    private final Context mContext;
    private DialogStateListener mStateListener;
    private boolean mShowing;
    private DialogAnimation mAnimation;
    /**
     * Resolved dialog size in pixels, written by computeBounds; a -1 request is stored as the
     * container's actual size, not as -1.
     */
    private int Width = 0;
    private int Height = 0;
    private int Padding;
    private DialogGravity Gravity;
    /**
     * Last fade-out animation, kept so a new show can drop its listener and cancel it before it
     * fires onDismiss late.
     */
    private Animation mCurrentAnim;
    private int Type = 0;
    private boolean FooterVisible;
    private DialogFooter mFooter;
    private TextView mTitle;

    public DevCloudDialog(Context context, ViewGroup containerView, DialogStateListener listener) {

        mContext = context;
        mStateListener = listener;

        // The Background container fills its parent and sits over it; being clickable lets it
        // receive the touches that Background.onTouchEvent turns into tap-outside dismissal.
        mContainer = new Background(mContext);
        containerView.addView(mContainer);
        mContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mDialogView = null;

        mContainer.setClickable(true);
        mContainer.setFocusable(false);
        mShowing = false;
        mAnimation = new DialogAnimation(context);
    }

    public boolean isShowing() {
        return (mDialogView != null);
    }

    /**
     * Does nothing while a dialog is already attached. width and height accept -1 for the
     * container's full size; any other value must fit inside the container, or no dialog is built
     * and only focus moves to the container.
     */
    public void show(ListItemAdapter adapter, DialogGravity gravity, int width, int height,
                     int padding, boolean footerVisible, int type, String title) {
        boolean fadeTranslate = false;

        if (mDialogView != null) {
            return;
        }
        // Detaching the listener before cancelling stops an earlier fade-out from calling
        // onDismiss after this new dialog has shown.
        if (mCurrentAnim != null) {
            mCurrentAnim.setAnimationListener(null);
            mCurrentAnim.cancel();
        }
        Type = type;
        Gravity = gravity;
        FooterVisible = footerVisible;
        // The fade-in is only played when nothing is marked as showing.
        if (!mShowing) {
            fadeTranslate = true;
        }
        hide(false);

        Padding = padding;

        // Bounds come from the container's on-screen rectangle, so the container must already be
        // laid out; before that getGlobalVisibleRect fails and show returns without a dialog.
        DialogLayoutCoordinatorFactory.LayoutCoordinateData data = computeLayoutData(width, height);
        if (data == null) {
            mContainer.requestFocus();
            return;
        }

        mDialogView = DevCloudDialogFactory.createDialog(mContext, data, type, width, height, padding, footerVisible, gravity);

        // The factory's layout must contain views with both ids; the casts and setText fail
        // otherwise.
        mFooter = (DialogFooter) mDialogView.findViewById(R.id.dialog_footer_container);
        mTitle = (TextView) mDialogView.findViewById(R.id.devcloud_dialog_title);

        mTitle.setText(title);

        if (footerVisible) {
            mFooter.setVisibility(View.VISIBLE);
            // The footer acts as a cancel button: clicking it dismisses with the fade-out.
            mFooter.getDialogFooterItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(true);
                }
            });
        } else {
            mFooter.setVisibility(View.GONE);
        }

        mDialogView.setAdapter(adapter);

        if (!mShowing && fadeTranslate) {
            // The fade-in is set on the container, not the dialog; DialogBasic.dismiss clears it
            // again before removal.
            mAnimation.createFadeInAnimation(mContainer);
        }

        // The dialog is added to the container before onShow, and refreshLayout then requests a
        // layout and applies the coordinator's size.
        mDialogView.attachTo(mContainer);
        mStateListener.onShow();
        mDialogView.refreshLayout();
        mShowing = true;

        mContainer.requestFocus();
    }

    public DialogBasic getDialogView() {
        return mDialogView;
    }

    /**
     * Recomputes bounds from the stored size and swaps in a new coordinator built with the stored
     * type, padding, footer flag and gravity. It dereferences mDialogView, so call it only while a
     * dialog is showing; if the stored size no longer fits the container, the current layout is
     * left as it is.
     */
    public void updateLayout() {

        DialogLayoutCoordinatorFactory.LayoutCoordinateData data = computeLayoutData(Width, Height);
        if (data == null) {
            return;
        }

        LayoutCoordinator newCoordinator = DialogLayoutCoordinatorFactory.createCoordinator(mDialogView, data, Type, Width, Height, Padding, FooterVisible, Gravity);
        mDialogView.setLayoutCoordinator(newCoordinator);
        mDialogView.refreshLayout();
    }

    /**
     * Returns true only if a dialog was attached and has been removed; focus is then released from
     * the container.
     */
    public boolean dismiss(boolean fadeOut) {

        boolean dismiss = hide(fadeOut);

        if (dismiss && !isShowing()) {
            mContainer.clearFocus();
        }

        return dismiss;
    }

    /**
     * With fadeOut the listener's onDismiss is deferred to the animation end; without it,
     * onDismiss runs here. Either way the fields are reset at once, so isShowing is false before
     * the fade finishes.
     */
    private boolean hide(boolean fadeOut) {

        boolean dismiss = false;
        if (mDialogView != null) {
            if (fadeOut) {
                mCurrentAnim = mAnimation.createFadeOutAnimation(mDialogView, mStateListener, fadeOut);
            }
            mDialogView.dismiss();

            if (!fadeOut) {
                mStateListener.onDismiss(fadeOut);
            }
            mDialogView = null;
            mShowing = false;
            dismiss = true;
        }
        return dismiss;
    }

    private DialogLayoutCoordinatorFactory.LayoutCoordinateData computeLayoutData(int width, int height) {
        Rect bounds = computeBounds(width, height);
        if (bounds == null) {
            return null;
        }

        DialogLayoutCoordinatorFactory.LayoutCoordinateData data = new DialogLayoutCoordinatorFactory.LayoutCoordinateData(bounds);
        return data;
    }

    /**
     * Checks the requested size against the container's visible rectangle and returns a rectangle
     * of the container's full height, narrowed to the dialog width and centred. For example, a
     * 1080-wide container and sizeX 800 give x = (1080 - 800) / 2 = 140 and a rectangle from 140
     * to 940. A width of 0 is rejected but a height of 0 is accepted.
     */
    private Rect computeBounds(int sizeX, int sizeY) {
        Rect containerSize = new Rect();
        Rect dialogSize = null;

        if (!mContainer.getGlobalVisibleRect(containerSize)) {
            return dialogSize;
        }
        if (sizeX == -1) {
            Width = containerSize.width();
        } else if (sizeX > containerSize.width()) {
            // dialog must not be larger than parent width

            DevCloudLog.debug("DevCloudDialog", "dialog width is larger than screen width");
            return dialogSize;
        } else if (sizeX <= 0) {
            // dialog must not have a negative or zero width

            DevCloudLog.debug("DevCloudDialog", "dialog width should be larger than 0");
            return dialogSize;
        } else {
            Width = sizeX;
        }

        if (sizeY == -1) {
            Height = containerSize.height();
        } else if (sizeY > containerSize.height()) {
            // dialog must not be larger than parent height

            DevCloudLog.debug("DevCloudDialog", "dialog height is larger than screen height");
            return dialogSize;
        } else if (sizeY < 0) {
            // dialog must not have a negative height

            DevCloudLog.debug("DevCloudDialog", "dialog width should be larger than 0");
            return dialogSize;
        } else {
            Height = sizeY;
        }

        int x = (containerSize.width() - Width) / 2;
        containerSize.set(x, 0, containerSize.width() - x, containerSize.height());
        dialogSize = containerSize;

        return dialogSize;
    }

    /**
     * Full-size layer behind the dialog that turns a tap outside the dialog into a faded dismiss.
     */
    private class Background extends FrameLayout {
        public Background(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a dialog the touch is left unconsumed.
            if (mDialogView == null) {
                return false;
            }

            // ACTION_DOWN is consumed so the matching ACTION_UP reaches this view; the UP point,
            // in raw screen coordinates, is then tested against the dialog's global visible
            // rectangle.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mDialogView.isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        dismiss(true);
                    }
                    return true;
            }
            return false;
        }
    }

    public ViewGroup getContainer() {
        return mContainer;
    }


}
