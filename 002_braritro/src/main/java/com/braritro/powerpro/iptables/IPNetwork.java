/*
 * Models an inclusive range of IPv4 addresses stored as long values, with a mask and prefix length
 * derived from the range's width, and provides static range arithmetic (intersection, merging,
 * subtraction). A range is built from explicit begin/end values, from another range, from a
 * FlowNetwork, or from an "address/mask" string; the last two align begin to the network boundary
 * and set end to the network's last address. Every setter recomputes the mask fields, so they
 * always follow the current begin and end. Ordering is by begin, then end, and mergeIntervals
 * depends on that order when it sorts before sweeping.
 */
package com.braritro.powerpro.iptables;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.lan.mserver.FlowNetwork;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class IPNetwork implements Serializable, Comparable<IPNetwork> {

    private static final long serialVersionUID = 1L;
    private long begin;
    private long end; // inclusive
    /**
     * Derived from begin and end by calcualateMaskFields; neither mask field is ever set
     * independently of the range.
     */
    private long networkMask;
    private int maskBits;

    /**
     * Uses contains in both directions. The result's begin is whichever range's begin lies inside
     * the other range, and its end is whichever end does. For example, [10,20] and [15,30] give
     * begin 15 (inside the first range) and end 20 (the first range's end, which lies inside the
     * second), so the result is [15,20].
     */
    public static IPNetwork intersect(final IPNetwork interval1, final IPNetwork interval2) {
        // no intersection found yet
        long resultBegin = Long.MAX_VALUE;
        long resultEnd = Long.MIN_VALUE;

        // first check if interval1 (i1) contains or is in interval2 (i2)
		if (interval1.contains(interval2.getBegin())) {
            resultBegin = interval2.getBegin();
        } else if (interval2.contains(interval1.getBegin())) {
            resultBegin = interval1.getBegin();
        }
        // then, check which of the ends lies inside the other interval
        if (interval1.contains(interval2.getEnd())) {
            resultEnd = interval2.getEnd();
        } else if (interval2.contains(interval1.getEnd())) {
            resultEnd = interval1.getEnd();
        }

        // Only the begin sentinel decides whether there is no intersection; in that case the
        // method returns null rather than an empty range.
        if (resultBegin == Long.MAX_VALUE) {
            return null;
        }
        return new IPNetwork(resultBegin, resultEnd);
    }

    /**
     * Merges intervals if they are intersected or touch each other.
     *
     * @return A collection of intervals sorted by begin
     */
    public static List<IPNetwork> mergeIntervals(Collection<IPNetwork> intervals) {

        List<IPNetwork> result = new ArrayList<>();
        if (!intervals.isEmpty()) {
            // Each pass sorts a copy, sweeps it once and feeds the result into the next pass.
            // Passes repeat until one pass extends nothing.
            while (true) {
                if (intervals.size() <= 1) {
                    result.clear();
                    result.addAll(intervals);
                    break;
                }
                List<IPNetwork> intervalsList = new ArrayList<>(intervals);
                Collections.sort(intervalsList);
                result.clear();

                // borrow an interval and modify
                IPNetwork temp = new IPNetwork(intervalsList.iterator().next());
                boolean changed = false;
                for (IPNetwork interval : intervalsList) {
                    // Example: [1,5], [4,9], [12,15]. temp [1,5] contains 4 but not 9, so temp
                    // becomes [1,9]. 12 lies outside temp, so [1,9] is emitted and temp becomes
                    // [12,15]. The second pass changes nothing and stops.
                    if (temp.contains(interval.getBegin())) {
                        if (!temp.contains(interval.getEnd())) {
                            temp.setEnd(interval.getEnd());
                            changed = true;
                        }
                    } else if (temp.contains(interval.getEnd())) {
                        temp.setBegin(interval.getBegin());
                        changed = true;
                    } else {
                        // Detected separate interval
                        result.add(temp);
                        temp = new IPNetwork(interval);
                    }
                }
                result.add(temp);
                // changed is only set when an existing range was widened. Emitting a separate
                // range does not count as a change, so a pass with no overlaps ends the loop.
                if (!changed) {
                    break;
                }
                // List changed during iteration. Repeat.
                intervals = new ArrayList<>(result);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Example: [10,100] minus [40,60] yields [10,40] and [60,100]. Each remaining piece runs up
     * to, or starts from, the subtracted range's boundary address.
     */
    public static Collection<IPNetwork> subtract(final IPNetwork interval1, final IPNetwork interval2) {
        List<IPNetwork> result = new ArrayList<>();

        // Only a second interval fully inside the first is subtracted; a disjoint one leaves the
        // first whole. Partial overlaps return an empty collection.
        if (interval1.contains(interval2.getBegin()) && interval1.contains(interval2.getEnd())) { //Second interval is inside the first
            if (interval1.getBegin() < interval2.getBegin()) { //Before the second interval included.
                result.add(new IPNetwork(interval1.getBegin(), interval2.getBegin()));
            }
            if (interval1.getEnd() > interval2.getEnd()) { //After the second interval included.
                result.add(new IPNetwork(interval2.getEnd(), interval1.getEnd()));
            }
        } else if (interval2.getEnd() < interval1.getBegin() || interval2.getBegin() > interval1.getEnd()) { //No overlap
            result.add(new IPNetwork(interval1));
        }

        return result;
    }

    /**
     * IPNetwork from begin and end IP addresses.
     *
     * @param end   inclusive
     */
    public IPNetwork(long begin, long end) {
        setInterval(begin, end);
    }

    public IPNetwork(IPNetwork interval) {
        setInterval(interval);
    }

    public IPNetwork(FlowNetwork network) throws InvalidIPFormatException {
        begin = IPUtils.ipStringToLong(network.getNetworkAddress());
        // Shifting the 32-bit all-ones value left and truncating back to 32 bits builds the mask.
        // For a /24 this gives 0xFFFFFF00. Because Java shifts a long by up to 63 places, a /0
        // shifts by 32 and yields mask 0.
        networkMask = (0xFFFFFFFFL << (32 - network.getMaskBits())) & 0xFFFFFFFFL;
        begin &= networkMask;
        end = begin | (networkMask ^ 0xFFFFFFFFL);
        calcualateMaskFields();
    }

    public IPNetwork(String routeNet) throws InvalidIPFormatException {
        String[] networkParts = routeNet.split("/");
        begin = IPUtils.ipStringToLong(networkParts[0]);
        if (networkParts[1].contains(".")) {
            if (!IPUtils.isValidNetMask(networkParts[1])) {
                throw new InvalidIPFormatException(networkParts[1]);
            }
            networkMask = IPUtils.ipStringToLong(networkParts[1]);
        } else {
            int maskBits = Integer.parseInt(networkParts[1]);
            networkMask = (0xFFFFFFFFL << (32 - maskBits)) & 0xFFFFFFFFL;
        }
        begin &= networkMask;
        end = begin | (networkMask ^ 0xFFFFFFFFL);
        calcualateMaskFields();
    }

    private void calcualateMaskFields() {
        maskBits = 0;
        long tmp = (end - begin);
        // Counts the bits needed for end - begin. A width that is not of the form 2^n - 1 rounds
        // up; width 300 needs 9 bits, giving a /23.
        while (tmp > 0) {
            tmp /= 2;
            maskBits++;
        }
        // This mask is truncated to 32 bits, like the constructors. getInverseMask then
        // yields the host bits.
        networkMask = (0xFFFFFFFFL << maskBits) & 0xFFFFFFFFL;
        maskBits = 32 - maskBits;
    }

    @Override
    public int compareTo(IPNetwork o) {
        int result = new Long(begin).compareTo(o.begin);
        if (result == 0) {
            result = new Long(end).compareTo(o.end);
        }
        return result;
    }

    public boolean contains(long value) {
        // A begin or end of 0 is treated as unbounded on that side. For example, a range with
        // begin 0 also contains negative values, and a range with end 0 contains everything from
        // its begin upward.
        return value >= (begin != 0 ? begin : Long.MIN_VALUE) && value <= (end != 0 ? end : Long.MAX_VALUE);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IPNetwork) {
            IPNetwork other = (IPNetwork) obj;
            // Only begin and end are compared, because the mask fields are always derived from
            // them.
            return this.begin == other.begin && this.end == other.end;
        }
        return false;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public long getInverseMask() {
        // Yields the host bits, for example 0xFF for a /24.
        return 0xFFFFFFFFL ^ networkMask;
    }

    public int getMaskBits() {
        return maskBits;
    }

    public long getNetworkMask() {
        return networkMask;
    }

    @Override
    public int hashCode() {
        return (int) begin * 17 + (int) end * 17;
    }

    public void setBegin(long begin) {
        // Each setter recomputes the mask fields immediately, so mergeIntervals' in-place widening
        // keeps them consistent.
        this.begin = begin;
        calcualateMaskFields();
    }

    public void setEnd(long end) {
        this.end = end;
        calcualateMaskFields();
    }

    public void setInterval(long begin, long end) {
        this.begin = begin;
        this.end = end;
        calcualateMaskFields();
    }

    public void setInterval(IPNetwork interval) {
        setInterval(interval.getBegin(), interval.getEnd());
    }

    @Override
    public String toString() {
        return IPUtils.ipLongToString(begin) + " - " + IPUtils.ipLongToString(end);
    }

}
