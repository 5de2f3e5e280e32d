/*
 * TimeInterval is a mutable, serializable span of epoch milliseconds with inclusive bounds.
 * Long.MIN_VALUE marks an open begin and Long.MAX_VALUE an open end. The Date and Long
 * constructors map null to these markers, and getBeginDate/getEndDate map them back to null.
 * Instances sort by begin, then end. The static helpers all rest on contains: the pairwise
 * intersect finds an overlap, the list intersect clips each interval and merges the pieces through
 * mergeIntervals, and subtract cuts one interval out of another, leaving zero, one or two pieces.
 */
package com.braritro.framework.client;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class TimeInterval implements Serializable, Comparable<TimeInterval> {
    private static final long serialVersionUID = -5783970542789348339L;
    private long begin;
    private long end;

    public TimeInterval(Date begin, Date end) {
        // A null bound means open on that side; new TimeInterval(null, d) runs from Long.MIN_VALUE
        // to d.getTime().
        this.begin = begin != null ? begin.getTime() : Long.MIN_VALUE;
        this.end = end != null ? end.getTime() : Long.MAX_VALUE;
    }

    public TimeInterval(TimeInterval interval) {
        begin = interval.getBegin();
        end = interval.getEnd();
    }

    public TimeInterval(Long begin, Long end) {
        this.begin = begin != null ? begin.longValue() : Long.MIN_VALUE;
        this.end = end != null ? end.longValue() : Long.MAX_VALUE;
    }

    public TimeInterval() {
        // The cast picks the Long constructor, since a bare null would fit both the Date and Long
        // overloads; the result covers the whole long range.
        this((Long) null, null);
    }

    public TimeInterval(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public void setInterval(TimeInterval interval) {
        begin = interval.getBegin();
        end = interval.getEnd();
    }

    public Date getBeginDate() {
        // The open-begin marker comes back as null, mirroring how the Date constructor takes it.
        return begin != Long.MIN_VALUE ? new Date(begin) : null;
    }

    public Date getEndDate() {
        return end != Long.MAX_VALUE ? new Date(end) : null;
    }

    @Override
    public int hashCode() {
        // Each bound is cut to its low 32 bits before weighting, so intervals that are equal under
        // equals get equal hashes.
        return (int) begin * 17 + (int) end * 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof TimeInterval) {
            TimeInterval other = (TimeInterval) obj;
            return begin == other.begin && end == other.end;
        }
        return false;
    }

    public boolean includes(TimeInterval interval) {
        // Both ends go through contains, so bounds are inclusive and [0,10] includes [0,10].
        return contains(interval.getBegin()) && contains(interval.getEnd());
    }

    public long getEnd() {
        return end;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean contains(long time) {
        // Bounds are inclusive, and a bound equal to 0 is read like an open bound, so [0,10]
        // contains -5.
        return time >= (begin != 0 ? begin : Long.MIN_VALUE) &&
                time <= (end != 0 ? end : Long.MAX_VALUE);
    }

    public boolean isZeroSize() {
        // The difference is taken in double, so MIN_VALUE to MAX_VALUE gives a large finite size
        // instead of a wrapped long.
        return (double) end - (double) begin == 0;
    }

    public double size() {
        return (double) end - (double) begin;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    @Override
    public String toString() {
        // An open begin prints nothing before the separator and an open end prints "+", so the
        // full range prints as " - +".
        StringBuilder sb = new StringBuilder();
        if (begin > Long.MIN_VALUE) {
            sb.append(dateFormat.format(new Date(begin)));
        } else {
            sb.append("");
        }
        sb.append(" - ");
        if (end < Long.MAX_VALUE - 1) {
            sb.append(dateFormat.format(new Date(end)));
        } else {
            sb.append("+");
        }
        return sb.toString();
    }

    /* (non-Javadoc)
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
    @Override
    public int compareTo(TimeInterval o) {
        // Sorting by begin, then end puts [0,5] before [0,8], and both before [1,2].
        int result = new Long(begin).compareTo(o.begin);
        if (result == 0) {
            result = new Long(end).compareTo(o.end);
        }
        return result;
    }

    /**
     * Increases or decreases the interval size at fromLeft and fromRight directions
     *
     * @param fromLeft
     * @param fromRight
     */
    public void resizeInterval(long fromLeft, long fromRight) {
        this.begin -= fromLeft;
        this.end += fromRight;
    }

    public void moveInterval(long newBegin) {
        // End is set first because size() still reads the old begin; [10,20] moved to 100 becomes
        // [100,110].
        this.end = newBegin + (long) this.size();
        this.begin = newBegin;
    }

    /**
     * Объединяет пересекающиеся интервалы
     *
     * @param intervals
     * @return
     */
    public static List<TimeInterval> mergeIntervals(Collection<? extends TimeInterval> intervals) {
        // Each pass sorts a copy of the input and sweeps it with temp. An interval that starts
        // inside temp extends temp's end, one that only ends inside it pulls temp's begin back,
        // and any other interval closes temp and starts a new one. Passes repeat until one changes
        // nothing. Example: [0,5],[3,8],[10,12] gives [0,8],[10,12] on the first pass, and the
        // second pass leaves it unchanged and stops.
        List<TimeInterval> intervalsList;
        List<TimeInterval> result = new ArrayList<TimeInterval>();
        TimeInterval temp;
        while (intervals.size() > 1) {
            intervalsList = new ArrayList<TimeInterval>(intervals);
            Collections.sort(intervalsList);
            result.clear();
            temp = new TimeInterval(intervalsList.iterator().next());
            boolean changed = false;
            for (TimeInterval interval : intervalsList) {
                if (temp.contains(interval.getBegin())) {
                    if (!temp.contains(interval.getEnd())) {
                        temp.setEnd(interval.getEnd());
                        changed = true;
                    }
                } else if (temp.contains(interval.getEnd())) {
                    temp.setBegin(interval.getBegin());
                    changed = true;
                } else {
                    result.add(temp);
                    temp = new TimeInterval(interval);
                }
            }
            result.add(temp);
            if (changed) {
                intervals = new ArrayList<TimeInterval>(result);
            } else {
                break;
            }
        }
        // With a single interval left, that interval object itself is returned, not a copy; an
        // empty input skips the loop and yields an empty list.
        if (intervals.size() == 1) {
            result.clear();
            result.addAll(intervals);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Пересекает каждый интервал списка с заданным и объединяет непустые пересечения
     *
     * @param timeIntervals
     * @param timeInterval
     * @return
     */
    public static List<TimeInterval> intersect(List<? extends TimeInterval> timeIntervals, TimeInterval timeInterval) {
        TimeInterval intersect;
        List<TimeInterval> intersections = new ArrayList<TimeInterval>();
        for (TimeInterval interval1 : timeIntervals) {
            // Zero-length pieces are dropped before merging; [0,5] against [5,9] gives [5,5],
            // which is skipped.
            if ((intersect = intersect(interval1, timeInterval)) != null && !intersect.isZeroSize()) {
                intersections.add(intersect);
            }
        }
        return mergeIntervals(intersections);
    }

    /**
     * Пересечение двух интервалов; null, если они не пересекаются
     *
     * @param timeInterval1
     * @param timeInterval2
     * @return
     */
    public static TimeInterval intersect(TimeInterval timeInterval1, TimeInterval timeInterval2) {
        // The markers stand for "not found". Begin is taken from interval 2 if it lies in interval
        // 1, else from interval 1 if it lies in interval 2, and end likewise. For [0,10] and
        // [5,20], begin is 5 and end is 10, giving [5,10].
        long resultBegin = Long.MAX_VALUE;
        long resultEnd = Long.MIN_VALUE;
        if (timeInterval1.contains(timeInterval2.getBegin())) {
            resultBegin = timeInterval2.getBegin();
        } else if (timeInterval2.contains(timeInterval1.getBegin())) {
            resultBegin = timeInterval1.getBegin();
        }

        if (timeInterval1.contains(timeInterval2.getEnd())) {
            resultEnd = timeInterval2.getEnd();
        } else if (timeInterval2.contains(timeInterval1.getEnd())) {
            resultEnd = timeInterval1.getEnd();
        }

        // Only a missing begin yields null, meaning neither begin lies inside the other interval.
        return resultBegin == Long.MAX_VALUE ? null : new TimeInterval(resultBegin, resultEnd);
    }

    /**
     * Вычитает subtrahend из s
     * @param s интервал - чего
     * @param subtrahend интервал - сколько вычитаем
     * @return
     */
    public static List<TimeInterval> subtract(TimeInterval s, TimeInterval subtrahend) {
        List<TimeInterval> result = new ArrayList<TimeInterval>();
        TimeInterval intersection = TimeInterval.intersect(s, subtrahend);
        if (intersection != null) {
            // The whole of subtrahend falls inside s, so s may split; s [0,10] minus [3,5] gives [0,3]
            // and [5,10].
            if (subtrahend.equals(intersection)) {
                //subtrahend попал целиком, результатом могут стать два интервала - в начале периода и в конце
                if (s.size() != subtrahend.size()) {
                    // Up to two pieces remain, before and after subtrahend; a piece of zero length
                    // arises when subtrahend shares a bound with s and is dropped.
                    TimeInterval ti;
                    ti = new TimeInterval(s.getBegin(), subtrahend.getBegin());
                    if (!ti.isZeroSize()) {
                        result.add(ti);
                    }

                    ti = new TimeInterval(subtrahend.getEnd(), s.getEnd());
                    if (!ti.isZeroSize()) {
                        result.add(ti);
                    }
                }

            } else if (!s.equals(intersection)) {
                // The overlap covers only one side of s. If it starts where s starts, the tail is
                // kept, otherwise the head: s [0,10] minus [5,20] overlaps at [5,10] and leaves
                // [0,5]. If the overlap equals s, nothing remains and the list is empty.
                if (s.getBegin() == intersection.getBegin()) {
                    result.add(new TimeInterval(intersection.getEnd(), s.getEnd()));
                } else {
                    result.add(new TimeInterval(s.getBegin(), intersection.getBegin()));
                }
            }
        } else {
            // Disjoint intervals leave s whole.
            result.add(new TimeInterval(s));
        }
        return result;
    }

    public double getLength() {
        return end - begin;
    }
}
