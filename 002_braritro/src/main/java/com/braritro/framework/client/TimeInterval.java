/*
 * Represents a time span as two epoch-millisecond longs plus an empty flag, where Long.MIN_VALUE
 * and Long.MAX_VALUE stand for an open begin or end when built from null Dates or Longs. The
 * static helpers combine intervals: mergeIntervals sweeps a sorted copy and grows a running
 * interval while members overlap it, intersect clips a pair using contains, and subtract builds on
 * intersect to return the pieces left over. The sweep relies on compareTo, which orders by the
 * empty flag, then begin, then end. Instances are mutable, so the helpers build new intervals
 * rather than altering their inputs.
 */
package com.braritro.framework.client;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Basic class to implement a comparable time range starting at beginDate and
 * ending at endDate.
 */
public class TimeInterval implements Serializable, Comparable<TimeInterval> {


    private static final long serialVersionUID = -5783970542789348339L;

    /**
     * Shared formatter, used only by toString for finite bounds.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Merges a set of intervals and returns a list of non overlapping intervals.
     * The returned list contains sorted values.
     */
    public static List<TimeInterval> mergeIntervals(Collection<? extends TimeInterval> collection) {
        List<TimeInterval> result = new ArrayList<TimeInterval>();

        // Each pass sweeps the previous pass's result until a pass changes nothing, for example
        // [1,5],[4,8],[10,12] gives [1,8],[10,12] on the first pass and stops after an unchanged
        // second pass.
        while (true) {
            // Zero or one interval needs no merging and is returned in a new list holding the same
            // instances.
            if (collection.size() <= 1) {
                result.clear();
                result.addAll(collection);
                break;
            }
            List<TimeInterval> list = new ArrayList<TimeInterval>(collection);
            Collections.sort(list);
            result.clear();
            TimeInterval temp = new TimeInterval(list.iterator().next());
            boolean changed = false;
            for (TimeInterval i : list) {
                // The first element is its own copy, so it is contained and changes nothing;
                // contains is inclusive, so touching intervals such as [1,5] and [5,9] merge into
                // [1,9].
                if (temp.contains(i.getBegin())) {
                    if (!temp.contains(i.getEnd())) {
                        temp.setEnd(i.getEnd());
                        changed = true;
                    }
                } else {
                    // Extends the running interval backwards when the member starts outside it but
                    // ends inside it.
                    if (temp.contains(i.getEnd())) {
                        temp.setBegin(i.getBegin());
                        changed = true;
                    } else {
                        // The member lies wholly outside, so the running interval is finished and
                        // a new run starts from a copy of the member.
                        result.add(temp);
                        temp = new TimeInterval(i);
                    }
                }
            }
            result.add(temp);


            if (!changed) {
                break;
            }

            collection = new ArrayList<TimeInterval>(result);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Intersects the time intervals with the given time interval and returns
     * the intersection as a result. The returned list contains sorted values.
     */
    public static List<TimeInterval> intersect(List<? extends TimeInterval> intervals, TimeInterval interval) {
        List<TimeInterval> result = new ArrayList<TimeInterval>();
        for (TimeInterval i : intervals) {
            TimeInterval intersection = intersect(i, interval);
            // Drops empty results and zero-length ones, such as intervals that only touch at a
            // single point.
            if (!intersection.isEmpty() && (!intersection.isZeroSize())) {
                result.add(intersection);
            }
        }
        return mergeIntervals(result);
    }

    /**
     * Intersects the time interval a with the given time interval b and returns
     * the intersection as a result.
     */
    public static TimeInterval intersect(TimeInterval a, TimeInterval b) {
        // The sentinels mark that no bound was found; if begin stays MAX_VALUE the two do not
        // overlap. Example: a=[10,20], b=[15,30] gives begin 15 from b and end 20 from a, so
        // [15,20].
        long begin = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        if (a.contains(b.getBegin())) {
            begin = b.getBegin();
        } else {
            if (b.contains(a.getBegin())) {
                begin = a.getBegin();
            }
        }
        if (a.contains(b.getEnd())) {
            end = b.getEnd();
        } else {
            if (b.contains(a.getEnd())) {
                end = a.getEnd();
            }
        }
        if (begin == Long.MAX_VALUE) {
            return new TimeInterval();
        } else {
            return new TimeInterval(begin, end);
        }
    }

    /**
     * Subtracts the TimeInterval a with the given TimeInterval b returns the
     * set difference of a - b of intersection as a result.
     */
    public static List<TimeInterval> subtract(TimeInterval a, TimeInterval b) {
        List<TimeInterval> result = new ArrayList<TimeInterval>();
        TimeInterval intersection = intersect(a, b);
        if (intersection.isEmpty()) {
            result.add(new TimeInterval(a));
            return result;
        } else {
            // b lies fully inside a, so up to two pieces remain on either side, for example
            // a=[0,10], b=[3,5] gives [0,3] and [5,10]; zero-length pieces are skipped.
            if (b.equals(intersection)) {
                // With b inside a and of the same size, b covers a entirely and nothing remains.
                if (a.size() != b.size()) {
                    TimeInterval temp = new TimeInterval(a.getBegin(), b.getBegin());
                    if (!temp.isZeroSize()) {
                        result.add(temp);
                    }
                    temp = new TimeInterval(b.getEnd(), a.getEnd());
                    if (!temp.isZeroSize()) {
                        result.add(temp);
                    }
                }
            } else {
                // Partial overlap: if the overlap starts at a's begin, the tail after it remains,
                // otherwise the head before it. Example: a=[0,10], b=[5,20] gives overlap [5,10]
                // and leaves [0,5]; when a lies inside b the tail has zero length and the result
                // is empty.
                if (a.getBegin() == intersection.getBegin()) {
                    TimeInterval temp = new TimeInterval(intersection.getEnd(), a.getEnd());
                    if (!temp.isZeroSize()) {
                        result.add(temp);
                    }
                } else {
                    result.add(new TimeInterval(a.getBegin(), intersection.getBegin()));
                }
            }
        }
        return result;
    }

    private long begin;
    private long end;
    /**
     * Separates "no interval" from the unbounded interval, because the no-argument constructor
     * also stores the MIN/MAX bounds; every setter, resize and move clears it.
     */
    private boolean empty = false;

    public TimeInterval(Date begin, Date end) {
        // A null Date means an open bound, stored as the matching sentinel.
        this.begin = begin != null ? begin.getTime() : Long.MIN_VALUE;
        this.end = end != null ? end.getTime() : Long.MAX_VALUE;
    }

    public TimeInterval(TimeInterval timeInterval) {
        this.begin = timeInterval.getBegin();
        this.end = timeInterval.getEnd();
        this.empty = timeInterval.isEmpty();
    }

    public TimeInterval(Long begin, Long end) {
        this.begin = begin != null ? begin.longValue() : Long.MIN_VALUE;
        this.end = end != null ? end.longValue() : Long.MAX_VALUE;
    }

    public TimeInterval() {
        this((Long) null, (Long) null);
        empty = true;
    }

    public TimeInterval(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setInterval(TimeInterval a) {
        begin = a.getBegin();
        end = a.getEnd();
        empty = a.isEmpty();
    }

    public Date getBeginDate() {
        // Maps the open-bound sentinel back to null, mirroring the Date constructor.
        return begin != Long.MIN_VALUE ? new Date(begin) : null;
    }

    public Date getEndDate() {
        return end != Long.MAX_VALUE ? new Date(end) : null;
    }

    @Override
    public int hashCode() {
        int hash = 37;
        // Mixes the empty flag with the low 32 bits of each bound.
        hash += Boolean.valueOf(empty).hashCode() * 17;
        hash += (int) begin * 17;
        hash += (int) end * 17;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof TimeInterval) {
            TimeInterval temp = (TimeInterval) obj;
            // Compares only the bounds, so an empty interval equals an unbounded non-empty one.
            return ((begin == temp.begin) && (end == temp.end));
        } else {
            return false;
        }
    }

    public boolean includes(TimeInterval toTest) {
        // True when both endpoints of toTest lie inside this one; an empty interval includes
        // nothing.
        return ((!empty) && contains(toTest.getBegin()) && contains(toTest.getEnd()));
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
        empty = false;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
        empty = false;
    }

    public boolean contains(long time) {
        // Inclusive at both ends, and a bound of exactly 0 is treated as open like the sentinels;
        // an empty interval contains no time.
        return ((!empty) && (time >= (begin != 0 ? begin : Long.MIN_VALUE)) && (time <= (end != 0 ? end : Long.MAX_VALUE)));
    }

    public boolean isZeroSize() {
        return (size() == 0l);
    }

    public double size() {
        // Subtracts in double so that MAX_VALUE - MIN_VALUE for an unbounded interval does not
        // overflow a long.
        return empty ? 0 : (double) end - begin;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (empty) {
            return "Empty";
        }
        // An open begin prints as nothing and an open end, or an end of MAX_VALUE - 1, prints as
        // "+".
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

    public int compareTo(TimeInterval o) {
        // Boolean order puts non-empty intervals before empty ones; ties then fall to begin and
        // then to end.
        int result = Boolean.valueOf(empty).compareTo(o.isEmpty());
        if (result != 0) return result;
        result = new Long(begin).compareTo(o.begin);
        if (result != 0) {
            return result;
        }
        return (new Long(end)).compareTo(o.end);
    }

    /**
     * Moves the begin back by beginOffset and the end forward by endOffset.
     */
    public void resizeInterval(long beginOffset, long endOffset) {
        // Positive offsets widen the interval on both sides, and negative ones shrink it.
        begin -= beginOffset;
        end += endOffset;
        empty = false;
    }

    /**
     * Moves the interval to the new begin position.
     */
    public void moveInterval(long newBegin) {
        // The length is read before begin changes, which keeps the interval the same size: begin
        // 100, end 160 moved to 200 gives end 260, begin 200.
        end = newBegin + (long) this.size();
        begin = newBegin;
        empty = false;
    }
}
