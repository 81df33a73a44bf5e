/*
 * Draws an optional drawable next to text rendered by CollapsingHelper, and moves, scales and
 * recolours both between two arrangements as a select fraction runs from 0 to 1. onMeasure takes
 * the scaled drawable out of the available size, hands the rest to the helper as text bounds, and
 * under AT_MOST sizes the view to its content. onLayout then computes start and end origins for
 * the drawable and the text and places the label. setSelectFraction recolours the drawable,
 * interpolates the current origins and sizes through applyFraction and moves the label, and draw
 * paints at those interpolated values. state has no setter here and must be non-null before
 * setSelectFraction runs; gestures go to an optional Callback.
 */
package shark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public final class ExpandableLayout extends FrameLayout {

    /**
     * Supplies the drawable, colours, gravity, drawable position, padding, scale and label offsets
     * that every measure, layout and draw step reads. While it is null, measuring falls back to
     * FrameLayout and nothing extra is drawn. setSelectFraction and getLabelPoint dereference it
     * without a check.
     */
    ExpandableState state;
    /**
     * Optional view placed with its bottom-left corner at the point from getLabelPoint and clamped
     * inside this view; it is touched only when non-null.
     */
    TextView labelView;

    /**
     * Draws the text and reports its expanded and collapsed sizes. setSelectFraction gives it 1
     * minus the select fraction, and onLayout turns that value back into the select fraction.
     */
    CollapsingHelper collapsingHelper;
    /**
     * Applied to every lerp in applyFraction, and also handed to the helper by
     * setPositionInterpolator.
     */
    private Interpolator positionInterpolator;

    private Callback callback;
    private GestureDetector mGestureDetector;

    /**
     * Current drawable origin, set by applyFraction; draw translates the canvas here before
     * drawing the drawable.
     */
    private float drawableX = 0.0F;
    private float drawableY = 0.0F;

    /**
     * Current text origin, set by applyFraction; draw translates here before the helper draws.
     */
    private float collapsingX = 0.0F;
    private float collapsingY = 0.0F;

    /**
     * Current drawable size: the unscaled drawable size at fraction 0 and that size times
     * drawableScale at fraction 1.
     */
    private float drawableWidth = 0.0F;
    private float drawableHeight = 0.0F;

    /**
     * Current text size, going from the helper's expanded size to its collapsed size; X gives the
     * text's right edge for the label point.
     */
    private float titleOffsetX = 0.0F;
    private float titleOffsetY = 0.0F;

    /**
     * The next eight fields are written by onLayout and used as endpoints by applyFraction.
     * expandedDrawableX/Y is the drawable origin at fraction 0 and collapsedTextX/Y the text
     * origin at fraction 0.
     */
    private float expandedDrawableX = 0.0F;
    private float expandedDrawableY = 0.0F;
    private float collapsedTextX = 0.0F;
    private float collapsedTextY = 0.0F;

    /**
     * expandedTextX/Y is the drawable origin at fraction 1 and collapsedDrawableX/Y the text
     * origin at fraction 1; getContentViewLeft reads these fraction-1 values.
     */
    private float expandedTextX = 0.0F;
    private float expandedTextY = 0.0F;
    private float collapsedDrawableX = 0.0F;
    private float collapsedDrawableY = 0.0F;

    public ExpandableLayout(@NonNull Context context) {
        super(context);
        // FrameLayout sets willNotDraw by default, and a view with that flag can have draw
        // skipped, so without this the drawable and text would not appear.
        setWillNotDraw(false);
        collapsingHelper = new CollapsingHelper(this, 1.0F);
        mGestureDetector =
                new GestureDetector(
                        getContext(),
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) {
                                // Claiming ACTION_DOWN only when a callback exists lets the view
                                // receive the rest of the gesture it needs to report taps; without
                                // a callback the event passes on to FrameLayout.
                                return callback != null;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                                if (callback != null) {
                                    callback.onLongPress(ExpandableLayout.this);
                                }
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                if (callback != null) {
                                    // Consuming the double tap only when someone handles it; the
                                    // first tap of a double tap has already gone through
                                    // onSingleTapUp and reported onSingleTap.
                                    callback.onDoubleTap(ExpandableLayout.this);
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                if (callback != null) {
                                    callback.onSingleTap(ExpandableLayout.this);
                                }
                                // Returns false even after notifying, so FrameLayout's own
                                // handling in onTouchEvent still runs for this event.
                                return false;
                            }
                        });
    }

    /**
     * Passing null switches off every gesture callback and makes onDown stop claiming touches.
     */
    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setPositionInterpolator(Interpolator interpolator) {
        this.positionInterpolator = interpolator;
        // The helper reads its own copy of the interpolator, so both are updated; the drawable
        // positions keep their old values until the next setSelectFraction or layout.
        CollapsingHelper helper = collapsingHelper;
        helper.positionInterpolator = interpolator;
        helper.recalculate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; FrameLayout only handles events the
        // detector did not report as consumed.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public final void setSelectFraction(float selectFraction) {
        // Out-of-range input is clamped, so 1.3 behaves as 1 and -0.2 as 0.
        selectFraction = MathUtils.constrain(selectFraction, 0.0F, 1.0F);
        ExpandableDrawable drawable = state.drawable;
        if (drawable != null) {
            // Tint colour computed from the normal and selected colours at this fraction; it is
            // used only for a drawable with no separate selected image.
            int color = ArgbEvaluator.blendColors(state.normalColor, state.selectedColor, selectFraction);
            selectFraction = MathUtils.constrain(selectFraction, 0.0F, 1.0F);
            if (drawable.selectedDrawable == null) {
                DrawableUtils.setTint(drawable.normalDrawable, color);
            } else {
                // cross-fade between the normal and the selected drawable
                int alpha = (int) ((1.0F - selectFraction) * 255.0F);
                // Alphas always sum to 255; at fraction 0.25 the normal image gets (int) (0.75 ×
                // 255) = 191 and the selected one 64.
                drawable.normalDrawable.setAlpha(alpha);
                drawable.selectedDrawable.setAlpha(255 - alpha);
            }

            // Asks the drawable to redraw so the new tint or alphas are shown.
            drawable.invalidateSelf();
        }

        applyFraction(selectFraction);
        // The helper runs the other way round, so select 0 means expansion 1 and select 1 means
        // expansion 0.
        collapsingHelper.setExpansionFraction(1.0F - selectFraction);
        // Moves the already laid-out label by offsets, without a new layout pass, using the same
        // clamping rules as onLayout.
        if (labelView != null) {
            Point labelPoint = getLabelPoint();
            int left = labelPoint.x;
            int top = labelPoint.y;
            // Keeps the label inside the right edge: with width 200, label width 40 and anchor x
            // 180, left becomes 160.
            if (labelPoint.x + labelView.getMeasuredWidth() > getMeasuredWidth()) {
                left = getMeasuredWidth() - labelView.getMeasuredWidth();
            }
            // The anchor y is the label's bottom; if the label would rise above 0, its bottom is
            // set to its own height so that its top sits at 0.
            if (labelPoint.y - labelView.getMeasuredHeight() < 0) {
                top = labelView.getMeasuredHeight();
            }
            ViewCompat.offsetLeftAndRight(labelView, left - labelView.getLeft());
            // top holds the target bottom edge, so the offset is measured against getBottom.
            ViewCompat.offsetTopAndBottom(labelView, top - labelView.getBottom());
        }
    }

    /**
     * Turns a select fraction into the current drawable origin and size and the current text
     * origin and size, interpolating between the endpoints onLayout computed. A drawable 24 wide
     * with drawableScale 1.5 goes from 24 at fraction 0 to 36 at fraction 1. It reads state
     * without a check.
     */
    private void applyFraction(float fraction) {
        drawableX =
                CollapsingHelper.lerp(expandedDrawableX, expandedTextX, fraction, positionInterpolator);
        drawableY =
                CollapsingHelper.lerp(expandedDrawableY, expandedTextY, fraction, positionInterpolator);
        int drawableWidth = state.getDrawableWidth();
        int drawableHeight = state.getDrawableHeight();
        float expandScale = state.drawableScale;
        this.drawableWidth =
                CollapsingHelper.lerp(
                        drawableWidth, drawableWidth * expandScale, fraction, positionInterpolator);
        this.drawableHeight =
                CollapsingHelper.lerp(
                        drawableHeight,
                        drawableHeight * expandScale,
                        fraction,
                        positionInterpolator);
        // Text origin moves from its fraction-0 spot (collapsedText) to its fraction-1 spot
        // (collapsedDrawable).
        collapsingX =
                CollapsingHelper.lerp(collapsedTextX, collapsedDrawableX, fraction, positionInterpolator);
        collapsingY =
                CollapsingHelper.lerp(collapsedTextY, collapsedDrawableY, fraction, positionInterpolator);
        float expandedWidth = this.collapsingHelper.expandedTextWidth;
        float expandedHeight = this.collapsingHelper.expandedTextHeight;
        float collapsedWidth = this.collapsingHelper.collapsedTextWidth;
        float collapsedHeight = this.collapsingHelper.collapsedTextHeight;
        // Reads helper sizes as they stand, so they must already hold the values computed during
        // measure and layout.
        titleOffsetX = CollapsingHelper.lerp(expandedWidth, collapsedWidth, fraction, positionInterpolator);
        titleOffsetY =
                CollapsingHelper.lerp(expandedHeight, collapsedHeight, fraction, positionInterpolator);
    }

    /**
     * Content width of the fraction-1 arrangement: collapsed text width plus the scaled drawable,
     * rounded to the nearest pixel. With text 50.3, drawable 24 × 1.5 = 36 and padding 4, a left
     * drawable gives (int) 90.8 = 90, and a top drawable gives max(36, 50.3) rounded = 50.
     */
    public final int getContentViewWidth() {
        float width;
        if (state == null) {
            width = 0.0F;
        } else {
            width = this.collapsingHelper.collapsedTextWidth;
            if (this.state.drawable == null) {
                return (int) (width + 0.5);
            }

            int direction = this.state.drawablePosition;
            float drawableWidth = this.state.getDrawableWidth() * this.state.drawableScale;
            // Positions 1 and 3 stack drawable and text, so the wider of the two decides; any
            // other position places them side by side and the widths add up.
            if (direction != 3 && direction != 1) {
                return (int) (drawableWidth + width + this.state.drawablePadding + 0.5);
            }

            return (int) (Math.max(drawableWidth, width) + 0.5);
        }

        return (int) width;
    }

    /**
     * Left edge of the content in the fraction-1 arrangement, taken from the endpoints onLayout
     * stored; it returns 0 while state is null.
     */
    public final int getContentViewLeft() {
        if (this.state == null) {
            return 0;
        }
        if (this.state.drawable == null) {
            return (int) (this.collapsedDrawableX + 0.5);
        }

        int direction = this.state.drawablePosition;
        if (direction != 3 && direction != 1) {
            // A left drawable starts the row, so the drawable's origin is used; with any other
            // side position the text comes first.
            if (direction == 0) {
                return (int) (this.expandedTextX + 0.5);
            } else {
                return (int) (this.collapsedDrawableX + 0.5);
            }
        } else {
            // In a stacked layout each part is aligned on its own, so the leftmost of the two
            // origins is returned.
            return (int) Math.min(this.collapsedDrawableX, this.expandedTextX + 0.5);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.state == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Sizes from the specs start as the room available for text and are reduced by the
            // drawable below.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Removes room for the scaled drawable on the axis it sits on: width 200, drawable 24
            // × 1.5 and padding 4 leave 200 − 40 = 160 for text. With ignoreDrawableSize the text
            // gets the full size.
            if (this.state.drawable != null && !this.state.ignoreDrawableSize) {
                float drawableWidth = this.state.getDrawableWidth() * this.state.drawableScale;
                float drawableHeight = this.state.getDrawableHeight() * this.state.drawableScale;
                int direction = this.state.drawablePosition;
                if (direction != 1 && direction != 3) {
                    width = (int) ((float) width - (drawableWidth + (float) this.state.drawablePadding));
                } else {
                    height = (int) ((float) height - (drawableHeight + (float) this.state.drawablePadding));
                }
            }

            // Expanded and collapsed text share the same bounds; calculateBaseOffsets then fills
            // the text sizes read below.
            this.collapsingHelper.setCollapsedBounds(0, 0, width, height);
            this.collapsingHelper.setExpandedBounds(0, 0, width, height);
            this.collapsingHelper.calculateBaseOffsets();
            ExpandableDrawable drawable = this.state.drawable;
            int direction = this.state.drawablePosition;
            int measuredWidth;
            int measuredHeight;
            // Integer.MIN_VALUE equals MeasureSpec.AT_MOST; only wrap-style specs are replaced,
            // while EXACTLY and UNSPECIFIED pass through unchanged.
            if (widthMode == Integer.MIN_VALUE) {
                if (drawable == null) {
                    measuredWidth = (int) this.collapsingHelper.collapsedTextWidth;
                } else if (direction != 3 && direction != 1) {
                    measuredWidth = (int) (this.collapsingHelper.collapsedTextWidth
                            + this.state.drawablePadding
                            + this.state.getDrawableWidth() * this.state.drawableScale);
                } else {
                    measuredWidth = (int) Math.max(
                            this.state.getDrawableWidth() * this.state.drawableScale,
                            this.collapsingHelper.collapsedTextWidth);
                }

                // An EXACTLY spec makes FrameLayout take this content size as the measured width.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }

            if (heightMode == Integer.MIN_VALUE) {
                if (drawable == null) {
                    measuredHeight = (int) this.collapsingHelper.collapsedTextHeight;
                } else if (direction != 0 && direction != 2) {
                    measuredHeight = (int) (this.collapsingHelper.collapsedTextHeight
                            + this.state.drawablePadding
                            + this.state.getDrawableHeight() * this.state.drawableScale);
                } else {
                    measuredHeight = (int) Math.max(
                            this.state.getDrawableHeight() * this.state.drawableScale,
                            this.collapsingHelper.collapsedTextHeight);
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            }

            // FrameLayout measures the children and records the final size from the possibly
            // rewritten specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first, so the label placement at the end of this method overrides
        // FrameLayout's.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (this.state != null) {
            // Refreshes the helper's text sizes before they are read as layout inputs.
            this.collapsingHelper.calculateCurrentOffsets();
            ExpandableDrawable drawable = this.state.drawable;
            float expandedTextWidth = this.collapsingHelper.expandedTextWidth;
            float expandedTextHeight = this.collapsingHelper.expandedTextHeight;
            float collapsedTextWidth = this.collapsingHelper.collapsedTextWidth;
            float collapsedTextHeight = this.collapsingHelper.collapsedTextHeight;
            // Without a drawable only the text endpoints matter: fraction-0 text uses the expanded
            // text size, fraction-1 text the collapsed size. With height 40, expanded height 20
            // and collapsed height 16, centring gives 10 and 12.
            if (drawable == null) {
                this.expandedTextY = 0.0F;
                this.expandedTextX = 0.0F;
                this.expandedDrawableY = 0.0F;
                this.expandedDrawableX = 0.0F;
                // The 48 case aligns to the top edge, 80 to the bottom edge, and any other value
                // centres.
                switch (this.state.gravity & 112) {
                    case 48:
                        this.collapsedTextY = 0.0F;
                        this.collapsedDrawableY = 0.0F;
                        break;
                    case 80:
                        this.collapsedTextY = (float) height - expandedTextHeight;
                        this.collapsedDrawableY = (float) height - collapsedTextHeight;
                        break;
                    default:
                        this.collapsedTextY = ((float) height - expandedTextHeight) / 2.0F;
                        this.collapsedDrawableY = ((float) height - collapsedTextHeight) / 2.0F;
                }

                // Case 3 aligns to the left edge, case 5 to the right edge, and any other value
                // centres.
                switch (this.state.gravity & 8388615) {
                    case 3:
                        this.collapsedTextX = 0.0F;
                        this.collapsedDrawableX = 0.0F;
                        break;
                    case 5:
                        this.collapsedTextX = (float) width - expandedTextWidth;
                        this.collapsedDrawableX = (float) width - collapsedTextWidth;
                        break;
                    default:
                        this.collapsedTextX = ((float) width - expandedTextWidth) / 2.0F;
                        this.collapsedDrawableX = ((float) width - collapsedTextWidth) / 2.0F;
                }
            } else {
                float padding = this.state.drawablePadding;
                // drawable position relative to the text: 0 = left, 1 = top, 2 = right, 3 = bottom
                int direction = this.state.drawablePosition;
                float drawableWidth = this.state.getDrawableWidth();
                float drawableHeight = this.state.getDrawableHeight();
                float drawableWidthScaled = this.state.drawableScale * drawableWidth;
                float drawableHeightScaled = this.state.drawableScale * drawableHeight;
                // Fraction-0 totals use the unscaled drawable and expanded text; fraction-1 totals
                // use the scaled drawable and collapsed text. Text 60, padding 4 and drawable 24
                // give an expanded row of 88.
                float expandedTextSpanX = expandedTextWidth + padding;
                float expandedContentWidth = expandedTextSpanX + drawableWidth;
                float expandedTextSpanY = expandedTextHeight + padding;
                float expandedContentHeight = expandedTextSpanY + drawableHeight;
                float collapsedTextSpanX = collapsedTextWidth + padding;
                float collapsedContentWidth = collapsedTextSpanX + drawableWidthScaled;
                float collapsedTextSpanY = collapsedTextHeight + padding;
                float collapsedContentHeight = collapsedTextSpanY + drawableHeightScaled;
                // Side-by-side layout: each part is aligned vertically on its own, then the row is
                // placed horizontally.
                if (direction != 1 && direction != 3) {
                    switch (this.state.gravity & 112) {
                        case 48:
                            this.expandedDrawableY = 0.0F;
                            this.collapsedTextY = 0.0F;
                            this.expandedTextY = 0.0F;
                            this.collapsedDrawableY = 0.0F;
                            break;
                        case 80:
                            this.expandedDrawableY = (float) height - drawableHeight;
                            this.collapsedTextY = (float) height - expandedTextHeight;
                            this.expandedTextY = (float) height - drawableHeightScaled;
                            this.collapsedDrawableY = (float) height - collapsedTextHeight;
                            break;
                        default:
                            this.expandedDrawableY = ((float) height - drawableHeight) / 2.0F;
                            this.collapsedTextY = ((float) height - expandedTextHeight) / 2.0F;
                            this.expandedTextY = ((float) height - drawableHeightScaled) / 2.0F;
                            this.collapsedDrawableY = ((float) height - collapsedTextHeight) / 2.0F;
                            break;
                    }

                    switch (this.state.gravity & 8388615) {
                        case 3:
                            // A right drawable follows the text: the text sits at 0 and the
                            // drawable starts after text width plus padding.
                            if (direction == 2) {
                                this.collapsedTextX = 0.0F;
                                this.collapsedDrawableX = 0.0F;
                                this.expandedDrawableX = expandedTextSpanX;
                                this.expandedTextX = collapsedTextSpanX;
                            } else {
                                this.expandedDrawableX = 0.0F;
                                this.expandedTextX = 0.0F;
                                this.collapsedTextX = drawableWidth + padding;
                                this.collapsedDrawableX = drawableWidthScaled + padding;
                            }
                            break;
                        case 5:
                            if (direction == 2) {
                                // Right alignment with a right drawable ends the row at the
                                // drawable's right edge.
                                this.collapsedTextX = (float) width - expandedContentWidth;
                                this.collapsedDrawableX = (float) width - collapsedContentWidth;
                                this.expandedDrawableX = (float) width - drawableWidth;
                                this.expandedTextX = (float) width - drawableWidthScaled;
                            } else {
                                // Left or other side positions end the row at the text's right
                                // edge, with the drawable placed in front of it.
                                this.expandedDrawableX = (float) width - expandedContentWidth;
                                this.expandedTextX = (float) width - collapsedContentWidth;
                                this.collapsedTextX = (float) width - expandedTextWidth;
                                this.collapsedDrawableX = (float) width - collapsedTextWidth;
                            }
                            break;
                        default:
                            // Centred values here are all overwritten by the block below, which
                            // adds the overflow handling.
                            if (direction == 2) {
                                this.collapsedTextX = ((float) width - expandedContentWidth) / 2.0F;
                                this.collapsedDrawableX = ((float) width - collapsedContentWidth) / 2.0F;
                                this.expandedDrawableX = this.collapsedTextX + expandedTextWidth + padding;
                                this.expandedTextX = this.collapsedDrawableX + collapsedTextWidth + padding;
                            } else {
                                this.expandedDrawableX = ((float) width - expandedContentWidth) / 2.0F;
                                this.expandedTextX = ((float) width - collapsedContentWidth) / 2.0F;
                                this.collapsedTextX = this.expandedDrawableX + drawableWidth + padding;
                                this.collapsedDrawableX = this.expandedTextX + drawableWidthScaled + padding;
                            }
                    }

                    // With centre gravity, centres the row when it fits: width 100 and content 88 put a left drawable
                    // at 6 and the text at 6 + 24 + 4 = 34. When the row is too wide, a left
                    // drawable goes negative so the row ends at the right edge. With a right
                    // drawable the text starts at 0 and the drawable may pass the right edge.
                    boolean centred = (this.state.gravity & 8388615) != 3
                            && (this.state.gravity & 8388615) != 5;
                    if (centred && direction == 0) {
                        if (expandedContentWidth >= (float) width) {
                            this.expandedDrawableX = (float) width - expandedContentWidth;
                        } else {
                            this.expandedDrawableX = ((float) width - expandedContentWidth) / 2.0F;
                        }

                        this.collapsedTextX = this.expandedDrawableX + drawableWidth + padding;
                        if (collapsedContentWidth >= (float) width) {
                            this.expandedTextX = (float) width - collapsedContentWidth;
                        } else {
                            this.expandedTextX = ((float) width - collapsedContentWidth) / 2.0F;
                        }

                        this.collapsedDrawableX = this.expandedTextX + drawableWidthScaled + padding;
                    } else if (centred) {
                        if (expandedContentWidth >= (float) width) {
                            this.collapsedTextX = 0.0F;
                        } else {
                            this.collapsedTextX = ((float) width - expandedContentWidth) / 2.0F;
                        }

                        this.expandedDrawableX = this.collapsedTextX + expandedTextWidth + padding;
                        if (collapsedContentWidth >= (float) width) {
                            this.collapsedDrawableX = 0.0F;
                        } else {
                            this.collapsedDrawableX = ((float) width - collapsedContentWidth) / 2.0F;
                        }

                        this.expandedTextX = this.collapsedDrawableX + collapsedTextWidth + padding;
                    }
                } else {
                    // Stacked layout: each part is aligned horizontally on its own, then the
                    // column is placed vertically.
                    switch (this.state.gravity & 8388615) {
                        case 3:
                            this.expandedDrawableX = 0.0F;
                            this.collapsedTextX = 0.0F;
                            this.expandedTextX = 0.0F;
                            this.collapsedDrawableX = 0.0F;
                            break;
                        case 5:
                            this.expandedDrawableX = (float) width - drawableWidth;
                            this.collapsedTextX = (float) width - expandedTextWidth;
                            this.expandedTextX = (float) width - drawableWidthScaled;
                            this.collapsedDrawableX = (float) width - collapsedTextWidth;
                            break;
                        default:
                            this.expandedDrawableX = ((float) width - drawableWidth) / 2.0F;
                            this.collapsedTextX = ((float) width - expandedTextWidth) / 2.0F;
                            this.expandedTextX = ((float) width - drawableWidthScaled) / 2.0F;
                            this.collapsedDrawableX = ((float) width - collapsedTextWidth) / 2.0F;
                    }

                    switch (this.state.gravity & 112) {
                        case 48:
                            // A top drawable starts the column and the text begins at drawable
                            // height plus padding; the other branch puts the text first.
                            if (direction == 1) {
                                this.expandedDrawableY = 0.0F;
                                this.expandedTextY = 0.0F;
                                this.collapsedTextY = drawableHeight + padding;
                                this.collapsedDrawableY = drawableHeightScaled + padding;
                            } else {
                                this.collapsedTextY = 0.0F;
                                this.collapsedDrawableY = 0.0F;
                                this.expandedDrawableY = expandedTextSpanY;
                                this.expandedTextY = collapsedTextSpanY;
                            }
                            break;
                        case 80:
                            if (direction == 1) {
                                // Bottom alignment with a top drawable ends the column at the
                                // text's bottom, with the drawable placed above it.
                                this.collapsedTextY = (float) height - expandedTextHeight;
                                this.collapsedDrawableY = (float) height - collapsedTextHeight;
                                this.expandedDrawableY = this.collapsedTextY - padding - drawableHeight;
                                this.expandedTextY = this.collapsedDrawableY - padding - drawableHeightScaled;
                            } else {
                                this.expandedDrawableY = (float) height - drawableHeight;
                                this.expandedTextY = (float) height - drawableHeightScaled;
                                this.collapsedTextY = this.expandedDrawableY - padding - expandedTextHeight;
                                this.collapsedDrawableY = this.expandedTextY - padding - collapsedTextHeight;
                            }
                            break;
                        default:
                            if (direction == 1) {
                                // Centres the column when it fits: height 100 and content 24 + 4 +
                                // 20 = 48 put the drawable at 26 and the text at 54. Too tall a
                                // column starts negative so that it ends at the bottom edge.
                                if (expandedContentHeight >= (float) height) {
                                    this.expandedDrawableY = (float) height - expandedContentHeight;
                                } else {
                                    this.expandedDrawableY = ((float) height - expandedContentHeight) / 2.0F;
                                }

                                this.collapsedTextY = this.expandedDrawableY + padding + drawableHeight;
                                if (collapsedContentHeight >= (float) height) {
                                    this.expandedTextY = (float) height - collapsedContentHeight;
                                } else {
                                    this.expandedTextY = ((float) height - collapsedContentHeight) / 2.0F;
                                }

                                this.collapsedDrawableY = this.expandedTextY + padding + drawableHeightScaled;
                            } else {
                                // With the text on top, too tall a column starts at 0 and may run
                                // past the bottom edge.
                                if (expandedContentHeight >= (float) height) {
                                    this.collapsedTextY = 0.0F;
                                } else {
                                    this.collapsedTextY = ((float) height - expandedContentHeight) / 2.0F;
                                }

                                this.expandedDrawableY = this.collapsedTextY + padding + expandedTextHeight;
                                if (collapsedContentHeight >= (float) height) {
                                    this.collapsedDrawableY = 0.0F;
                                } else {
                                    this.collapsedDrawableY = ((float) height - collapsedContentHeight) / 2.0F;
                                }

                                this.expandedTextY = this.collapsedDrawableY + padding + collapsedTextHeight;
                            }
                    }
                }
            }

            // Recomputes the current origins and sizes from the new endpoints; otherwise draw
            // would use stale values until the next setSelectFraction.
            this.applyFraction(1.0F - this.collapsingHelper.expansionFraction);
        }

        // Anchors the label at its bottom-left corner and keeps it inside the right and top edges,
        // as setSelectFraction does.
        if (labelView != null && state != null) {
            Point labelPoint = getLabelPoint();
            int labelLeft = labelPoint.x;
            int labelBottom = labelPoint.y;
            if (labelPoint.x + labelView.getMeasuredWidth() > width) {
                labelLeft = width - labelView.getMeasuredWidth();
            }

            if (labelPoint.y - labelView.getMeasuredHeight() < 0) {
                labelBottom = labelView.getMeasuredHeight();
            }

            labelView.layout(
                    labelLeft,
                    labelBottom - labelView.getMeasuredHeight(),
                    labelView.getMeasuredWidth() + labelLeft,
                    labelBottom);
        }
    }

    /**
     * Returns the top-right corner of the current drawable for positions 1 and 2, otherwise the
     * top-right corner of the current text, shifted by the state's label offsets. Float
     * coordinates are cast toward zero, so 12.9 becomes 12.
     */
    private Point getLabelPoint() {
        ExpandableDrawable drawable = state.drawable;
        int direction = state.drawablePosition;
        int labelPointX;
        int labelPointY;
        if (drawable != null && direction != 3 && direction != 0) {
            labelPointX = (int) (drawableX + drawableWidth);
            labelPointY = (int) drawableY;
        } else {
            labelPointX = (int) (collapsingX + titleOffsetX);
            labelPointY = (int) collapsingY;
        }

        Point labelPoint = new Point(labelPointX, labelPointY);
        labelPoint.offset(state.labelOffsetX, state.labelOffsetY);
        return labelPoint;
    }

    /**
     * Each translation is saved and restored so the drawable and text offsets do not add up. Since
     * super.draw runs afterwards, the background and children paint over both.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (this.state != null) {
            ExpandableDrawable drawable = this.state.drawable;
            if (drawable != null) {
                canvas.save();
                canvas.translate(this.drawableX, this.drawableY);
                // Bounds take the interpolated size, truncated to whole pixels, with the origin
                // handled by the translation.
                drawable.setBounds(0, 0, (int) this.drawableWidth, (int) this.drawableHeight);
                drawable.draw(canvas);
                canvas.restore();
            }

            canvas.save();
            canvas.translate(this.collapsingX, this.collapsingY);
            this.collapsingHelper.draw(canvas);
            canvas.restore();
        }

        super.draw(canvas);
    }


    /**
     * Receives gestures detected on the layout, and each callback gets the layout itself.
     */
    public interface Callback {

        void onSingleTap(ExpandableLayout layout);

        void onDoubleTap(ExpandableLayout layout);

        void onLongPress(ExpandableLayout layout);
    }
}
