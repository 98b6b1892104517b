/*
 * Plays a looping hint that shows, picture by picture, how to pick the SD card and set it as the
 * root, with a hand icon tapping each spot. It runs until "got it" is tapped or the dialog goes
 * away. After the first layout gives the animation view its width, the cycle runs: not-selected,
 * select, selected, set-as-root, then a fade out and fade in that leads back to not-selected. Each
 * step keeps its AnimatorSet in one shared field and, when the set ends, schedules the next step.
 * On dismissal that set is stopped and the views are nulled, and the released flag makes any step
 * still pending return early.
 */
package guard.av.dialog;

import static guard.av.utilities.DisplayUtils.dpToPx;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.views.AnimatedDialogView;

public class SdCardHintFragment extends DialogFragment {
  private AnimatedDialogView animationView;
  private AnimatorSet animatorSet;
  /**
   * These four holders are shared by every step: a press shrinks the hand to 90% and then restores
   * full size.
   */
  PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
  PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
  PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
  PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
  private ImageView handLeftView;
  private TextView gotItButton;
  /**
   * Set on dismissal and never cleared. Each step checks it first, because a Handler callback
   * posted before dismissal can still fire after the views are nulled.
   */
  private boolean released;
  private View rootView;
  /**
   * Width of the animation view, filled in by the first layout pass. Hand positions are measured
   * back from this right edge.
   */
  private int viewWidth;
  private int viewHeight;

  private void releaseViews() {
    released = true;
    animationView = null;
    handLeftView = null;
    gotItButton = null;
    rootView = null;
    animatorSet = null;
  }

  public static SdCardHintFragment newInstance() {
    SdCardHintFragment sdCardHintFragment = new SdCardHintFragment();
    return sdCardHintFragment;
  }

  /**
   * Second step, showing select_sdcard. The hand waits 1100 ms, fades in over 180 ms, presses for
   * 100 + 100 ms and fades out over 180 ms, so it finishes 1660 ms after start. The end listener
   * then hides it and waits another 1000 ms before the next step.
   */
  private void showSelectSdcardStep() {
    if (released) {
      return;
    }
    animationView.setAlpha(1);
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.select_sdcard);
    handLeftView.setVisibility(View.VISIBLE);
    // Subtracting a dp distance from viewWidth keeps the hand at the same place relative to the
    // picture's right edge, whatever the width.
    handLeftView.setTranslationX(viewWidth - dpToPx(150));
    handLeftView.setTranslationY(dpToPx(55));

    // Starts invisible so the first animator can fade it in.
    handLeftView.setAlpha(0);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(
        ObjectAnimator.ofFloat(handLeftView, "alpha", 1).setDuration(180),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleDownX, scaleDownY)
            .setDuration(100),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleUpX, scaleUpY).setDuration(100),
        ObjectAnimator.ofFloat(handLeftView, "alpha", 0).setDuration(180));
    animatorSet.setStartDelay(1100);
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            animationView.setMovingStart(0);
            // Clears the offsets and hides the hand so the next step starts from a clean state.
            // Each step then sets its own position.
            handLeftView.setTranslationX(0);
            handLeftView.setTranslationY(0);
            handLeftView.setVisibility(View.GONE);
            // new Handler() uses the current thread's looper, the one delivering these animation
            // callbacks, so the next step runs there 1000 ms later.
            new Handler().postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    showSdcardSelectedStep();
                  }
                },
                1000);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }

  /**
   * Third step, showing sdcard_selected with the hand lower and further left; it leads to the
   * set-as-root step.
   */
  private void showSdcardSelectedStep() {
    if (released) {
      return;
    }
    animationView.setAlpha(1);
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.sdcard_selected);
    handLeftView.setVisibility(View.VISIBLE);
    handLeftView.setTranslationX(viewWidth - dpToPx(300));
    handLeftView.setTranslationY(dpToPx(150));

    handLeftView.setAlpha(0);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(
        ObjectAnimator.ofFloat(handLeftView, "alpha", 1).setDuration(180),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleDownX, scaleDownY)
            .setDuration(100),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleUpX, scaleUpY).setDuration(100),
        ObjectAnimator.ofFloat(handLeftView, "alpha", 0).setDuration(180));
    animatorSet.setStartDelay(1100);
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            animationView.setMovingStart(0);
            animationView.setDrawable(R.drawable.sdcard_selected);
            handLeftView.setTranslationX(0);
            handLeftView.setTranslationY(0);
            handLeftView.setVisibility(View.GONE);
            new Handler().postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    showSetRootStep();
                  }
                },
                1000);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }

  /**
   * Fourth step, showing set_sdcard_as_root. Its end hands over to fadeOutImage instead of another
   * tap step.
   */
  private void showSetRootStep() {
    if (released) {
      return;
    }
    animationView.setAlpha(1);
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.set_sdcard_as_root);
    handLeftView.setVisibility(View.VISIBLE);
    handLeftView.setTranslationX(viewWidth - dpToPx(175));
    handLeftView.setTranslationY(dpToPx(345));

    handLeftView.setAlpha(0);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(
        ObjectAnimator.ofFloat(handLeftView, "alpha", 1).setDuration(180),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleDownX, scaleDownY)
            .setDuration(100),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleUpX, scaleUpY).setDuration(100),
        ObjectAnimator.ofFloat(handLeftView, "alpha", 0).setDuration(180));
    animatorSet.setStartDelay(1100);
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            animationView.setMovingStart(0);
            handLeftView.setTranslationX(0);
            handLeftView.setTranslationY(0);
            handLeftView.setVisibility(View.GONE);
            new Handler().postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    fadeOutImage();
                  }
                },
                1000);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Has to run before the dialog is created. STYLE_NO_TITLE removes the title area, and theme 0
    // keeps the default theme.
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passes false for attach because the DialogFragment places the returned view in its dialog
    // itself.
    rootView = inflater.inflate(R.layout.animated_dialog_layout, container, false);
    gotItButton = rootView.findViewById(R.id.got_it);
    animationView = rootView.findViewById(R.id.animation_view);
    handLeftView = rootView.findViewById(R.id.hand_left);
    // Requires the hosting activity to be a MainActivity. The document tree picker is opened
    // before the hint closes.
    gotItButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            ((MainActivity) getActivity()).openDocumentTree();
            dismiss();
          }
        });
    // The hand positions need viewWidth, so the cycle waits for a layout pass. The listener
    // removes itself, so the cycle is started only once.
    ViewTreeObserver observer = animationView.getViewTreeObserver();
    if (observer.isAlive()) {
      observer.addOnGlobalLayoutListener(
          new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              viewWidth = animationView.getWidth();
              viewHeight = animationView.getHeight();
              showNotSelectedStep();
            }
          });
    }
    return rootView;
  }

  @Override
  public void onPause() {
    // Dismissing on pause ends the loop whenever the screen leaves the foreground, so the hint is
    // not shown again on return.
    dismiss();
    super.onPause();
  }

  /**
   * clearAnimation stops only view Animations; the property animators are stopped through
   * animatorSet in onDismiss.
   */
  public void clearAnimations() {
    animationView.clearAnimation();
    handLeftView.clearAnimation();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Listeners are removed first because end() would otherwise call onAnimationEnd, which posts
    // the next step.
    animatorSet.removeAllListeners();
    animatorSet.end();
    animatorSet.cancel();
    rootView.clearAnimation();
    clearAnimations();
    getActivity();
    // After this, any step posted earlier sees released and returns without touching the nulled
    // views.
    releaseViews();
  }

  /**
   * First step of the cycle, showing sdcard_not_selected near the top-right corner. It is started
   * by the layout listener and again by fadeInImage, and it leads to showSelectSdcardStep.
   */
  void showNotSelectedStep() {
    if (released) {
      return;
    }
    animationView.setAlpha(1);
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.sdcard_not_selected);
    handLeftView.setVisibility(View.VISIBLE);
    handLeftView.setTranslationX(viewWidth - dpToPx(87));
    handLeftView.setTranslationY(dpToPx(11));

    handLeftView.setAlpha(0);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(
        ObjectAnimator.ofFloat(handLeftView, "alpha", 1).setDuration(180),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleDownX, scaleDownY)
            .setDuration(100),
        ObjectAnimator.ofPropertyValuesHolder(handLeftView, scaleUpX, scaleUpY).setDuration(100),
        ObjectAnimator.ofFloat(handLeftView, "alpha", 0).setDuration(180));
    animatorSet.setStartDelay(1100);
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            animationView.setMovingStart(0);
            handLeftView.setTranslationX(0);
            handLeftView.setTranslationY(0);
            handLeftView.setVisibility(View.GONE);
            new Handler().postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    showSelectSdcardStep();
                  }
                },
                1000);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }

  /**
   * Fades the whole picture, still set_sdcard_as_root, to transparent over 1000 ms with no start
   * delay, then calls fadeInImage as soon as the fade ends.
   */
  void fadeOutImage() {
    if (released) {
      return;
    }
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.set_sdcard_as_root);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(ObjectAnimator.ofFloat(animationView, "alpha", 0).setDuration(1000));
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            fadeInImage();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }

  /**
   * Swaps in sdcard_not_selected while the picture is transparent and fades it back over 600 ms,
   * then restarts the cycle at showNotSelectedStep.
   */
  void fadeInImage() {
    if (released) {
      return;
    }
    animationView.setMovingStart(0);
    animationView.setDrawable(R.drawable.sdcard_not_selected);

    AnimatorSet animatorSet = new AnimatorSet();
    this.animatorSet = animatorSet;
    animatorSet.playSequentially(ObjectAnimator.ofFloat(animationView, "alpha", 1).setDuration(600));
    animatorSet.start();
    animatorSet.addListener(
        new AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            showNotSelectedStep();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
  }
}
