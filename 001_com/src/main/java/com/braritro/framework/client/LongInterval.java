/*
 * Represents a mutable range of long values, printed as dates by toString, with containment tests,
 * ordering by begin then end, and merge, intersect and subtract operations. The set operations all
 * build on contains, so a begin or end of zero acts as unbounded in them too.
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
 * Defines intervals of long.
 * A begin or end of 0 is treated as unbounded by contains.
 */
public class LongInterval implements Serializable, Comparable<LongInterval> {

    private static final long serialVersionUID = 14429137840324296L;
    private long begin;
    private long end;

    public LongInterval(LongInterval interval) {
        this.begin = interval.getBegin();
        this.end = interval.getEnd();
    }

    /**
     * A null begin or end becomes Long.MIN_VALUE or Long.MAX_VALUE, leaving that side open.
     */
    public LongInterval(Long begin, Long end) {
        this.begin = begin != null ? begin : Long.MIN_VALUE;
        this.end = end != null ? end : Long.MAX_VALUE;
    }

    public LongInterval(long begin, long end) {
        super();
        this.begin = begin;
        this.end = end;
    }

    public void setInterval(LongInterval interval) {
        this.begin = interval.getBegin();
        this.end = interval.getEnd();
    }

    @Override
    public int hashCode() {
        return (int) begin * 17 + (int) end * 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof LongInterval) {
            LongInterval other = (LongInterval) obj;
            return begin == other.begin && end == other.end;
        }
        return false;
    }

    /**
     * True when both endpoints of the given interval lie in this one; since contains is inclusive,
     * an interval includes itself.
     */
    public boolean includes(LongInterval interval) {
        return this.contains(interval.getBegin()) && this.contains(interval.getEnd());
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

    /**
     * Both bounds are inclusive; e.g. [5, 0] contains 100 because an end of zero is read as
     * Long.MAX_VALUE.
     */
    public boolean contains(long time) {
        return (time >= (begin != 0 ? begin : Long.MIN_VALUE) && time <= (end != 0 ? end : Long.MAX_VALUE));
    }

    /**
     * Plain difference of the fields, without the zero-as-unbounded rule of contains.
     */
    public long size() {
        return end - begin;
    }

    private static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (begin > Long.MIN_VALUE) {
            sb.append(dateFormat.format(new Date(begin)));
        } else {
            sb.append("");
        }
        sb.append(" - ");
        if (end < 9223372036854775806L) {
            sb.append(dateFormat.format(new Date(end)));
        } else {
            sb.append("+");
        }
        return sb.toString();
    }

    @Override
    public int compareTo(LongInterval o) {
        // Orders by begin, then by end, so among intervals with the same start the shorter sorts
        // first.
        int result = (new Long(begin)).compareTo(o.begin);
        if (result == 0) {
            result = (new Long(end)).compareTo(o.end);
        }
        return result;
    }

    public void resizeInterval(long fromLeft, long fromRight) {
        begin -= fromLeft;
        end += fromRight;
    }

    /**
     * Keeps the length because size() is read before begin changes; e.g. [10, 15] moved to 20
     * becomes [20, 25].
     */
    public void moveInterval(long newBegin) {
        end = newBegin + size();
        begin = newBegin;
    }

    /**
     * Merges intervals
     *
     * @param intervals intervals to merge
     * @return Refined collection of fully merged intervals
     */
    public static List<LongInterval> mergeIntervals(Collection<? extends LongInterval> intervals) {
        List<LongInterval> result = new ArrayList<LongInterval>();
        // Repeats sort-and-sweep passes until a pass extends nothing; zero or one input interval
        // is returned as given.
        while (true) {
            if (intervals.size() <= 1) {
                result.clear();
                result.addAll(intervals);
                break;
            }
            List<LongInterval> intervalsList = new ArrayList<LongInterval>(intervals);
            Collections.sort(intervalsList);
            result.clear();
            // temp holds the current merged run and starts as a copy of the first sorted interval,
            // so the inputs are never modified.
            LongInterval temp = new LongInterval(intervalsList.iterator().next());
            boolean changed = false;
            for (final LongInterval interval : intervalsList) {
                // Trace: [1,5], [3,8], [10,12] gives temp [1,5]; [3,8] starts inside it, so temp
                // becomes [1,8]; [10,12] lies outside, so [1,8] is emitted and temp restarts at
                // [10,12].
                if (temp.contains(interval.getBegin())) {
                    if (!temp.contains(interval.getEnd())) {
                        temp.setEnd(interval.getEnd());
                        changed = true;
                    }
                    continue;
                } else if (temp.contains(interval.getEnd())) {
                    temp.setBegin(interval.getBegin());
                    changed = true;
                    continue;
                }
                result.add(temp);
                temp = new LongInterval(interval);
            }
            result.add(temp);
            // A pass that changed nothing is stable; otherwise its output is fed into another
            // pass.
            if (!changed) {
                break;
            }
            intervals = new ArrayList<LongInterval>(result);
        }
        Collections.sort(result);
        return result;
    }

    public static LongInterval intersect(LongInterval interval1, LongInterval interval2) {
        // The sentinels mean no endpoint found yet; each bound is taken from whichever interval's
        // endpoint falls inside the other.
        long resultBegin = Long.MAX_VALUE;
        long resultEnd = Long.MIN_VALUE;
        if (interval1.contains(interval2.getBegin())) {
            resultBegin = interval2.getBegin();
        } else if (interval2.contains(interval1.getBegin())) {
            resultBegin = interval1.getBegin();
        }
        if (interval1.contains(interval2.getEnd())) {
            resultEnd = interval2.getEnd();
        } else if (interval2.contains(interval1.getEnd())) {
            resultEnd = interval1.getEnd();
        }
        // Null means no overlap; e.g. [1,5] and [3,8] give [3,5], while [1,2] and [4,6] give null.
        if (resultBegin != Long.MAX_VALUE) {
            return new LongInterval(resultBegin, resultEnd);
        } else {
            return null;
        }
    }

    public static Collection<LongInterval> subtract(LongInterval interval1, LongInterval interval2) {
        List<LongInterval> result = new ArrayList<LongInterval>();
        LongInterval intersection = intersect(interval1, interval2);
        if (intersection != null) {
            // When interval2 lies inside interval1, the pieces on either side remain and empty
            // ones are dropped; e.g. [0,10] minus [3,5] gives [0,3] and [5,10].
            if (interval2.equals(intersection)) {
                if (interval1.size() != interval2.size()) {
                    //two parts
                    LongInterval ti = new LongInterval(interval1.getBegin(), interval2.getBegin());
                    if (ti.size() > 0) {
                        result.add(ti);
                    }
                    ti = new LongInterval(interval2.getEnd(), interval1.getEnd());
                    if (ti.size() > 0) {
                        result.add(ti);
                    }
                }
            } else if (!interval1.equals(intersection)) {
                // On partial overlap the part of interval1 outside the intersection remains; e.g.
                // [1,5] minus [3,8] leaves [1,3].
                if (interval1.getBegin() == intersection.getBegin()) {
                    result.add(new LongInterval(intersection.getEnd(), interval1.getEnd()));
                } else {
                    result.add(new LongInterval(interval1.getBegin(), intersection.getBegin()));
                }
            }
        } else {
            // Disjoint intervals leave interval1 whole.
            result.add(new LongInterval(interval1));
        }
        // An empty list means nothing of interval1 remains, as when it equals interval2 or lies
        // inside it.
        return result;
    }
}
