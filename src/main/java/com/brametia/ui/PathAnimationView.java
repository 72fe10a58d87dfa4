/*
 * Draws a line figure that grows one straight segment at a time. setearTamaño lays out eight box
 * positions from the view size, and animatePath extends the current segment every 5 ms until
 * remainingSegments segments are finished. Each box takes five segments in a fixed cycle: right,
 * down, left, up, then a diagonal from top-left to bottom-right, so a box is a square with a
 * diagonal. All progress lives in fields, so a later animatePath call resumes at the segment where
 * the previous run stopped. setearTamaño must run after the view has a size and before
 * animatePath, because it fills waypoints, speed and segmentLength.
 */
package com.brametia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.brametia.free.R;

public final class PathAnimationView extends View {
    /**
     * One-based: the current box starts at waypoints[waypointIndex - 1].
     */
    private int waypointIndex;
    /**
     * Segments still to draw in this run; the caller sets it before animatePath, and it drops by
     * one per finished segment.
     */
    public int remainingSegments;
    /**
     * Current segment: onDraw draws from (startX, startY) to (endX, endY), and the runnable moves
     * only the end point.
     */
    private float startX;
    private float endX;
    private float startY;
    private float endY;
    Paint paint;
    Point[] waypoints;
    private Path path;
    private Handler handler;
    /**
     * Pixels already drawn of the current segment, stepped by speed and compared to segmentLength.
     */
    private int stepProgress;
    /**
     * Current side: 1 right, 2 down, 3 left, 4 up, 5 diagonal down-right. It cycles 1 to 5 and
     * back to 1, and each return to 1 moves to the next box.
     */
    private int direction;
    /**
     * Segments finished over the whole figure; drawing stops at 30, or at 40 in extended mode.
     */
    private int progress;
    private int speed;
    private int segmentLength;
    private int halfHeight;
    private int margin;
    private int gap;
    private int rightX;
    private int leftX;
    private int stepX;
    private int stepY;
    /**
     * True when the saved Puntos is 40: all eight boxes are then used, 8 × 5 = 40 segments.
     * Otherwise waypoints[3] and waypoints[7] are skipped, leaving 6 × 5 = 30.
     */
    private boolean extendedMode;

    public PathAnimationView(Context context) {
        super(context);
        this.remainingSegments = 0;
        this.progress = 0;
        this.stepProgress = 0;
        this.handler = new Handler();
        this.path = new Path();
        this.waypoints = new Point[8];
        this.waypointIndex = 1;
        this.direction = 1;
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeWidth(getResources().getInteger(R.integer.grosor));
        this.paint.setStyle(Paint.Style.STROKE);
        this.extendedMode = getContext().getSharedPreferences("DatosOpciones", Context.MODE_PRIVATE).getInt("Puntos", 0) == 40;
    }

    /**
     * Gets p% of number.
     *
     * @param p Percentage.
     * @param num Number per percentage
     * @return p% of num.
     */
    private static int percentOf(float p, int num) {
        // Rounds to the nearest int, e.g. percentOf(5.65f, 200) = round(11.3) = 11.
        return Math.round(num * p / 100.0f);
    }

    private void setSegment(float startX, float endX, float startY, float endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    /**
     * This function attempts to get the next waypoint and animates their progress until it reaches the
     * final one.
     */
    public final void animatePath() {
        Runnable r = new Runnable() {
            @Override public final void run() {
                stepProgress += speed;

                // While still within the segment, extend the line; otherwise move on to the next one.
                if (stepProgress <= segmentLength) {
                    // Redraws first, then steps the end point, so the new length shows on the next
                    // frame.
                    invalidate();

                    switch (direction) {
                        case 1:
                            endX += speed;
                            break;
                        case 2:
                            endY += speed;
                            break;
                        case 3:
                            endX -= speed;
                            break;
                        case 4:
                            endY -= speed;
                            break;
                        case 5:
                            endX += speed;
                            endY += speed;
                            break;
                        default:
                            break;
                    }

                    // The runnable reposts itself every 5 ms until the segment is full. With speed
                    // 11 and segmentLength 70 the line grows six times, to 66 px, and the seventh
                    // step, 77, ends the segment.
                    handler.postDelayed(this, 5);
                } else {
                    // Takes back the step that overshot, so stepProgress stays within
                    // segmentLength.
                    stepProgress -= speed;
                    remainingSegments--;
                    progress++;

                    // Goes straight on only while this run has segments left and the figure isn't
                    // complete.
                    if ((remainingSegments != 0)
                            && (((!extendedMode && progress != 30))
                                || (extendedMode && progress != 40))) {
                        // Reset so that the runnable posted by animatePath passes its stepProgress
                        // < segmentLength check.
                        stepProgress = 0;

                        if (direction != 5) {
                            direction++;
                        } else {
                            direction = 1;
                        }

                        switch (direction) {
                            case 1:
                                // Next box. Without extendedMode, index 4 is bumped to 5, skipping
                                // waypoints[3], and reaching 8 ends the animation before
                                // waypoints[7] is used.
                                waypointIndex++;

                                if (!extendedMode) {
                                    switch (waypointIndex) {
                                        case 4:
                                            waypointIndex += 1;
                                            break;
                                        case 8:
                                            return;
                                        default:
                                            break;
                                    }
                                }

                                // A new box starts as a zero-length segment on its waypoint, which
                                // is its top-left corner.
                                setSegment(waypoints[waypointIndex - 1].x, waypoints[waypointIndex - 1].x,
                                        waypoints[waypointIndex - 1].y, waypoints[waypointIndex - 1].y);
                                break;
                            case 2:
                                // Down from the right end of the top side: start x becomes the old
                                // end x, and both y values are the top, because the side just
                                // drawn was horizontal.
                                setSegment(endX, endX, startY, endY);
                                break;
                            case 3:
                                // Left from the bottom-right corner: after case 2, startX already
                                // equals the end x, and both y values move to the bottom.
                                setSegment(startX, endX, endY, endY);
                                break;
                            case 4:
                                // Up from the bottom-left corner, and then the diagonal from the
                                // top-left corner; both start where the side just drawn ended.
                                setSegment(endX, endX, endY, endY);
                                break;
                            case 5:
                                setSegment(endX, endX, endY, endY);
                                break;
                            default:
                                break;
                        }

                        if (((!extendedMode && waypointIndex < 8)
                            || (extendedMode && waypointIndex <= 8))) {
                            // Schedules the next segment with a fresh runnable.
                            animatePath();
                        }
                    } else {
                        // The run is used up or the figure is complete: stepProgress is reset and
                        // nothing is reposted.
                        stepProgress = 0;

                        // If the figure isn't complete, the next segment is positioned the same
                        // way as above but not started, so the next animatePath call draws it.
                        if ((waypointIndex <= 8)
                                && (((!extendedMode && progress != 30))
                                    || (extendedMode && progress != 40))) {
                            if (direction != 5) {
                                direction++;
                            } else {
                                direction = 1;
                            }

                            switch (direction) {
                                case 1:
                                    waypointIndex++;

                                    if (!extendedMode) {
                                        switch (waypointIndex) {
                                            case 4:
                                                waypointIndex += 1;
                                                break;
                                            case 8:
                                                return;
                                            default:
                                                break;
                                        }
                                    }

                                    setSegment(waypoints[waypointIndex - 1].x, waypoints[waypointIndex - 1].x,
                                            waypoints[waypointIndex - 1].y, waypoints[waypointIndex - 1].y);
                                    break;
                                case 2:
                                    setSegment(endX, endX, startY, endY);
                                    break;
                                case 3:
                                    setSegment(startX, endX, endY, endY);
                                    break;
                                case 4:
                                    setSegment(endX, endX, endY, endY);
                                    break;
                                case 5:
                                    setSegment(endX, endX, endY, endY);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        };

        // Before setearTamaño has run, segmentLength is 0, so nothing is posted.
        if (stepProgress < segmentLength) {
            handler.postDelayed(r, 5);
        }
    }

    @Override protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // path is never reset here, so every draw appends another subpath. Earlier segments stay
        // in it and remain visible.
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }

    /**
     * Initializes points and canvas for animations.
     *
     * @param aliados selects which of the two start columns is used.
     */
    public final void setearTamaño(boolean aliados) {
        // Worked example for a 600 × 400 view: halfHeight 200, margin and gap 10, inner margin 20,
        // segmentLength 70, stepX 30 + 70 = 100, stepY 80 and speed 11.
        halfHeight = getHeight() / 2;

        // Centres the layout horizontally: diff is the width left over beside a halfHeight square,
        // so the start x is margin + diff / 2, which is 210 in the example.
        int diff = getWidth() - halfHeight;
        margin = percentOf(5, halfHeight);
        int margenInternoX = percentOf(10, halfHeight);
        gap = margin;
        segmentLength = percentOf(35f, halfHeight);
        stepX = (int) ((double)margenInternoX * 1.5D) + segmentLength;
        stepY = segmentLength + gap;
        speed = percentOf(5.65F, halfHeight);
        // Only one of leftX and rightX is set; the other keeps its earlier value.
        if (aliados) {
            leftX = margin + diff / 2;
        } else {
            rightX = margin + diff / 2;
        }

        Point p0;
        if (aliados) {
            p0 = new Point(leftX, margin);
        } else {
            p0 = new Point(rightX, margin);
        }

        // Boxes lie in two columns stepX apart. Their rows are at margin and margin + stepY in the
        // top half, and at halfHeight + gap and that plus stepY in the bottom half. In the example
        // the points are (210,10), (310,10), (210,90), (310,90), (210,210), (310,210), (210,290)
        // and (310,290).
        waypoints[0] = p0;
        Point p1 = new Point(p0.x + stepX, p0.y);
        waypoints[1] = p1;
        Point p2 = new Point(p0.x, p1.y + stepY);
        waypoints[2] = p2;
        Point p3 = new Point(p2.x + stepX, p2.y);
        waypoints[3] = p3;
        Point p4 = new Point(p0.x, halfHeight + gap);
        waypoints[4] = p4;
        Point p5 = new Point(p4.x + stepX, p4.y);
        waypoints[5] = p5;
        Point p6 = new Point(p0.x, p5.y + stepY);
        waypoints[6] = p6;
        Point p7 = new Point(p6.x + stepX, p6.y);
        waypoints[7] = p7;

        // The first segment starts with zero length on waypoints[0], so drawing begins at its
        // corner.
        setSegment(waypoints[0].x, waypoints[0].x, waypoints[0].y, waypoints[0].y);
    }
}
