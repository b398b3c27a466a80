/*
 * A ConstraintLayout subclass that inflates a feedback banner and keeps its title, description,
 * icon, close button, colors and sizing in step with a set of properties. Each property setter
 * stores the value and at once re-renders the affected child views by id, so assigning from code
 * updates the banner immediately. XML attributes are read in init and pushed through those same
 * setters. Rendering the rounded or full-screen background ends by re-running type rendering,
 * because type rendering tints or replaces whatever background drawable is current.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class Feedback @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * When true, renderRounded ignores feedbackRounded and uses the full-screen background with the
   * divider hidden.
   */
  var feedbackFullScreen = false
    set(value) {
      field = value
      renderRounded()
    }

  var feedbackRounded = false
    set(value) {
      field = value
      renderRounded()
    }

  /**
   * When null, setupType falls back to the default icon of the current type; a non-null icon is
   * shown for every type.
   */
  var feedbackIcon: Drawable? = null
    set(value) {
      field = value
      renderType()
    }

  /**
   * An empty string hides the title label instead of showing blank text.
   */
  var feedbackTitle = ""
    set(value) {
      field = value
      renderTitle()
    }

  /**
   * Non-empty text goes through toSpanned rather than being set as plain text; empty hides the
   * label.
   */
  var feedbackDescription = ""
    set(value) {
      field = value
      renderDescription()
    }

  var feedbackCloseable = true
    set(value) {
      field = value
      renderCloseable()
    }

  /**
   * Besides colors and icon, this can replace the background and hide the divider (CLOSED, NEW,
   * CLOSEDBORDERLESS). Only the ADDED branch sets the close icon, description gravity and white
   * text colors.
   */
  var feedbackType: FeedbackType = FeedbackType.ALERT
    set(value) {
      field = value
      renderType()
    }

  var feedbackSize: FeedbackSize = FeedbackSize.LARGE
    set(value) {
      field = value
      renderSize()
    }

  /**
   * Applied by textPosition(), which changes gravity and, for CENTER_ICON, the constraints of
   * title, description and icon.
   */
  var textPosition: TextPosition = TextPosition.START
    set(value) {
      field = value
      textPosition()
    }

  init {
    // Inflating with this as root attaches the layout's children to this view, which the
    // findViewById calls in every render method rely on.
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.feedback, this)

    // The rounded and full-screen flags are read before icon and type because renderRounded
    // replaces the background drawable and renderType tints whatever drawable is current. Setting
    // either flag later from code swaps in a new background, which is then tinted again by
    // rendering the type.
    context.obtainStyledAttributes(attrs, R.styleable.Feedback)
      .apply {
        try {
          feedbackFullScreen = getBoolean(R.styleable.Feedback_feedbackFullScreen, false)
          feedbackRounded = getBoolean(R.styleable.Feedback_feedbackRounded, false)
          // This triggers another renderType with the default ALERT type, which the next lines
          // overwrite.
          feedbackIcon = getDrawable(R.styleable.Feedback_feedbackIcon)
          feedbackTitle = getString(R.styleable.Feedback_feedbackTitle) ?: ""
          feedbackDescription = getString(R.styleable.Feedback_feedbackDescription) ?: ""
          feedbackCloseable = getBoolean(R.styleable.Feedback_feedbackCloseable, true)
          // The integer is an index into FeedbackType's declaration order, so the default 1 is
          // ALERT and 3 is CLOSED. An out-of-range value such as 9 gives null from getOrNull and
          // falls back to ALERT.
          val feedbackTypeAttr: Int = getInt(R.styleable.Feedback_feedbackType, 1)
          feedbackType = FeedbackType.values().getOrNull(feedbackTypeAttr) ?: FeedbackType.ALERT
          // Index into FeedbackSize: 0 is LARGE, 1 is MEDIUM, anything else falls back to LARGE.
          val feedbackSizeAttr: Int = getInt(R.styleable.Feedback_feedbackSize, 0)
          feedbackSize = FeedbackSize.values().getOrNull(feedbackSizeAttr) ?: FeedbackSize.LARGE
          // Index into TextPosition order: 0 START, 1 CENTER, 2 END, 3 CENTER_ICON; other values
          // fall back to START.
          val textPositionAttr: Int = getInt(R.styleable.Feedback_feedbackTextPosition, 0)
          textPosition = TextPosition.values().getOrNull(textPositionAttr) ?: TextPosition.START
        } finally {
          // In finally so the TypedArray is recycled even if a setter throws while rendering.
          recycle()
        }
      }

    // Only the inner layoutFeedback is hidden; the Feedback view itself keeps its own visibility.
    findViewById<ImageView>(R.id.imageFeedbackClose).setOnClickListener {
      findViewById<ConstraintLayout>(R.id.layoutFeedback).visibility = View.GONE
    }
  }

  fun animateLabelTopToBottom(view: View) {
    // Delegates to the animateTopToBottom extension on the given view, which need not be a child
    // of this banner.
    view.animateTopToBottom()
  }

  private fun renderTitle() {
    if (feedbackTitle.isNotEmpty()) {
      findViewById<Label>(R.id.labelFeedbackTitle).visibility = View.VISIBLE
      findViewById<Label>(R.id.labelFeedbackTitle).text = feedbackTitle
    } else {
      findViewById<Label>(R.id.labelFeedbackTitle).visibility = View.GONE
    }
  }

  private fun renderDescription() {
    if (feedbackDescription.isNotEmpty()) {
      findViewById<Label>(R.id.labelFeedbackDescription).visibility = View.VISIBLE
      findViewById<Label>(R.id.labelFeedbackDescription).text = feedbackDescription.toSpanned()
    } else {
      findViewById<Label>(R.id.labelFeedbackDescription).visibility = View.GONE
    }
  }

  private fun renderCloseable() {
    val closeable = findViewById<ImageView>(R.id.imageFeedbackClose)
    if (feedbackCloseable) {
      closeable.visibility = View.VISIBLE
    } else {
      closeable.visibility = View.GONE
    }
  }

  /**
   * Each type maps to a background tint, a divider color and a default icon. CLOSED, NEW and
   * CLOSEDBORDERLESS ignore the first two, because setupType handles them separately.
   */
  private fun renderType() {
    when (feedbackType) {
      FeedbackType.SUCCESS -> setupType(R.color.success_background, R.color.success_bottom, R.drawable.ic_tick_circle)

      FeedbackType.ALERT -> setupType(R.color.alert_box_dialog, R.color.alert, R.drawable.ic_info_circle)

      FeedbackType.ERROR -> setupType(R.color.red_4, R.color.button_continue, R.drawable.ic_close_circle_gray)

      FeedbackType.CLOSED -> setupType(R.color.light_gray, R.color.label_color, R.drawable.ic_new_lock)

      FeedbackType.ADDED -> setupType(R.color.green_success, R.color.green_success, R.drawable.ic_new_tick_circle)

      FeedbackType.NEW -> setupType(R.color.gray_8, R.color.alert, R.drawable.ic_info_circle_filled)

      FeedbackType.CLOSEDBORDERLESS -> setupType(R.color.light_gray, R.color.light_gray, R.drawable.ic_new_lock)
    }
  }

  private fun renderSize() {
    // LARGE gives a 24dp icon with 16sp title and 12sp description; MEDIUM gives 20dp with 12sp
    // and 10sp.
    val imageParams = findViewById<ImageView>(R.id.imageFeedbackIcon).layoutParams
    when (feedbackSize) {
      FeedbackSize.LARGE -> {
        imageParams.width = getPixelFromDp(24)
        imageParams.height = getPixelFromDp(24)

        findViewById<Label>(R.id.labelFeedbackTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        findViewById<Label>(R.id.labelFeedbackDescription).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
      }

      FeedbackSize.MEDIUM -> {
        imageParams.width = getPixelFromDp(20)
        imageParams.height = getPixelFromDp(20)
        findViewById<Label>(R.id.labelFeedbackTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        findViewById<Label>(R.id.labelFeedbackDescription).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
      }
    }

    // Reassigning the params, not just mutating them, makes the icon request a new layout with the
    // changed size.
    findViewById<ImageView>(R.id.imageFeedbackIcon).layoutParams = imageParams
  }

  private fun setupType(
    resBackground: Int,
    resBottom: Int,
    resIcon: Int
  ) {
    // CLOSED and CLOSEDBORDERLESS replace the background drawable outright, so the rounded or
    // full-screen background chosen by renderRounded does not survive for those types.
    when (feedbackType) {
      FeedbackType.CLOSED -> changeBackground()

      FeedbackType.NEW -> multiStore()

      FeedbackType.CLOSEDBORDERLESS -> changeBorderlessBackground()

      else -> {
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views loaded from the same drawable resource.
        findViewById<ConstraintLayout>(
          R.id.layoutFeedback
        ).background.mutate().setTint((ContextCompat.getColor(context, resBackground)))
        findViewById<HorizontalDivider>(R.id.dividerBottom).setBackgroundColor(
          ContextCompat.getColor(context, resBottom)
        )
        if (feedbackType == FeedbackType.ADDED) {
          findViewById<ImageView>(R.id.imageFeedbackClose).setImageDrawable(
            ContextCompat.getDrawable(
              context,
              R.drawable.ic_new_close_circle
            )
          )
          findViewById<Label>(R.id.labelFeedbackDescription).gravity = Gravity.CENTER
          findViewById<Label>(R.id.labelFeedbackDescription).setTextColor(
            ContextCompat.getColor(
              context,
              R.color.white_color
            )
          )
          findViewById<Label>(R.id.labelFeedbackTitle).setTextColor(
            ContextCompat.getColor(
              context,
              R.color.white_color
            )
          )
        }
      }
    }
    // An explicitly set feedbackIcon always wins over the type's default.
    val icon = feedbackIcon ?: ContextCompat.getDrawable(context, resIcon)
    findViewById<ImageView>(R.id.imageFeedbackIcon).setImageDrawable(icon)
  }

  private fun renderRounded() {
    if (feedbackFullScreen) {
      findViewById<ConstraintLayout>(
        R.id.layoutFeedback
      )
        .background = ContextCompat.getDrawable(context, R.drawable.background_full_white)
      // Inside this branch feedbackFullScreen is true, so the divider is always set to GONE here.
      findViewById<HorizontalDivider>(R.id.dividerBottom).visibility =
        if (!feedbackFullScreen) View.VISIBLE else View.GONE
    } else {
      findViewById<ConstraintLayout>(
        R.id.layoutFeedback
      ).background = ContextCompat.getDrawable(
        context,
        if (feedbackRounded) R.drawable.alert_box_rounded_background else R.drawable.alert_box_background
      )
      findViewById<HorizontalDivider>(R.id.dividerBottom).visibility =
        if (!feedbackRounded) View.VISIBLE else View.GONE
      // setPadding takes pixels, so rounded mode adds 8px of bottom padding. The full-screen
      // branch leaves padding as it was.
      findViewById<ConstraintLayout>(R.id.layoutFeedback).setPadding(
        0, 0, 0,
        if (!feedbackRounded) {
          0
        } else {
          8
        }
      )
    }
    // The background was just replaced with a fresh, untinted drawable, so the type is rendered
    // again to re-tint it or swap it.
    renderType()
  }

  private fun changeBackground() {
    findViewById<ConstraintLayout>(R.id.layoutFeedback).background =
      ContextCompat.getDrawable(context, R.drawable.background_info_alert)
    findViewById<HorizontalDivider>(R.id.dividerBottom).visibility = View.GONE
  }

  private fun changeBorderlessBackground() {
    findViewById<ConstraintLayout>(R.id.layoutFeedback).background =
      ContextCompat.getDrawable(context, R.drawable.gray_background)
    findViewById<HorizontalDivider>(R.id.dividerBottom).visibility = View.GONE
  }

  /**
   * NEW keeps whatever background renderRounded set, tints it yellow_1 and hides the divider.
   */
  private fun multiStore() {
    findViewById<HorizontalDivider>(R.id.dividerBottom).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.layoutFeedback).background.mutate().setTint(
      ContextCompat.getColor(
        context, R.color.yellow_1
      )
    )
  }

  /**
   * START, CENTER and END change only gravity, so constraints set earlier by CENTER_ICON stay in
   * place when switching away from it.
   */
  private fun textPosition() {
    when (textPosition) {
      TextPosition.START -> {
        findViewById<Label>(R.id.labelFeedbackTitle).gravity = Gravity.START
        findViewById<Label>(R.id.labelFeedbackDescription).gravity = Gravity.START
      }

      TextPosition.CENTER -> {
        findViewById<Label>(R.id.labelFeedbackTitle).gravity = Gravity.CENTER
        findViewById<Label>(R.id.labelFeedbackDescription).gravity = Gravity.CENTER
      }

      TextPosition.CENTER_ICON -> {
        // WRAP_CONTENT width plus start and end constraints to the parent centers the title
        // horizontally, 8dp below the top.
        val titleParams = findViewById<Label>(R.id.labelFeedbackTitle).layoutParams as LayoutParams
        titleParams.width = LayoutParams.WRAP_CONTENT
        titleParams.topToTop = LayoutParams.PARENT_ID
        titleParams.startToStart = LayoutParams.PARENT_ID
        titleParams.endToEnd = LayoutParams.PARENT_ID
        titleParams.topMargin = findViewById<Label>(R.id.labelFeedbackTitle).getPixelFromDp(8)
        val descriptionParams =
          findViewById<Label>(R.id.labelFeedbackDescription).layoutParams as LayoutParams
        descriptionParams.width = LayoutParams.WRAP_CONTENT
        descriptionParams.startToStart = LayoutParams.PARENT_ID
        descriptionParams.endToEnd = LayoutParams.PARENT_ID
        // Raw pixel padding of 16 on each side, not dp.
        findViewById<Label>(R.id.labelFeedbackDescription).setPadding(16, 0, 16, 0)

        val imageFeedbackIcon = findViewById<ImageView>(R.id.imageFeedbackIcon)
        // The icon is detached from the parent start and pinned to the left of the title,
        // vertically centered on it, so icon and title move together as a centered group.
        val imageParams = imageFeedbackIcon.layoutParams as LayoutParams
        imageParams.startToStart = LayoutParams.UNSET
        imageParams.endToStart = findViewById<Label>(R.id.labelFeedbackTitle).id
        imageParams.topToTop = findViewById<Label>(R.id.labelFeedbackTitle).id
        imageParams.bottomToBottom = findViewById<Label>(R.id.labelFeedbackTitle).id
        imageParams.marginEnd = imageFeedbackIcon.getPixelFromDp(8)
        imageParams.topMargin = 0

        findViewById<Label>(R.id.labelFeedbackTitle).gravity = Gravity.CENTER
        findViewById<Label>(R.id.labelFeedbackDescription).gravity = Gravity.CENTER
      }

      TextPosition.END -> {
        findViewById<Label>(R.id.labelFeedbackTitle).gravity = Gravity.END
        findViewById<Label>(R.id.labelFeedbackDescription).gravity = Gravity.END
      }
    }
  }

  /**
   * Declaration order is the integer mapping read from the feedbackType attribute in init, so
   * reordering entries changes what existing XML values select.
   */
  enum class FeedbackType {
    SUCCESS, ALERT, ERROR, CLOSED, ADDED, NEW, CLOSEDBORDERLESS
  }

  enum class FeedbackSize {
    LARGE, MEDIUM
  }

  enum class TextPosition {
    START, CENTER, END, CENTER_ICON
  }
}
